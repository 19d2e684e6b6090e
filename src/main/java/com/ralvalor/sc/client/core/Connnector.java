package com.ralvalor.sc.client.core;

import com.rabbitmq.client.Address;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Connnector {
	private static Logger logger = LoggerFactory.getLogger(Connnector.class);
	protected Channel channel;
	protected Connection connection;
	protected String topic;
	protected String conStr;
	private ExecutorService executor;
	/**
	 * Opens one connection and one channel per instance; the connection's consumer work runs on a
	 * fixed pool of threadCount threads, shut down by close, and automatic recovery re-establishes
	 * the connection after network failures.
	 */
	public Connnector(String conStrs,int threadCount) throws Exception {
		ConnectionFactory factory = new ConnectionFactory();
		conStr = conStrs;
		factory.setUsername(MQSetting.username);
		factory.setPassword(MQSetting.pwd);
		factory.setAutomaticRecoveryEnabled(true);
		executor = Executors.newFixedThreadPool(threadCount);
		connection = factory.newConnection(executor, convertAddressArray(conStr));
		channel = connection.createChannel();
	}

	/**
	 * Accepts "host:port" or a comma-separated list such as "a:5672,b:5673", which yields two
	 * addresses tried in order.
	 */
	private Address[] convertAddressArray(String cons){
		ArrayList<Address> addresses = new ArrayList<Address>();
		if(cons.contains(",")){
			String [] con_array = cons.split(",");
			for(String con:con_array){
				addresses.add(convertAddress(con));
			}
		}else{
			addresses.add(convertAddress(cons));
		}
		return addresses.toArray(new Address[addresses.size()]);
	}

	private Address convertAddress(String cons){
		// Each entry must contain a colon followed by a numeric port; otherwise this throws an
		// index or number format exception.
		return new Address(cons.split(":")[0],Integer.parseInt(cons.split(":")[1]));
	}
	public void close() throws IOException{
		// The channel is closed before its owning connection, which is closed even if that fails.
		try {
			channel.close();
		} finally {
			connection.close();
			executor.shutdown();
		}
		logger.debug("MQ连接【"+conStr+"】关闭");
	}
}
