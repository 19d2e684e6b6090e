/*
 * Publishes Msg objects to the fixed exchange on a channel in publisher-confirm mode, with one
 * connection per Sender. Each send blocks in waitForConfirms until the broker has confirmed
 * everything published on the channel so far. A send returns 1 when confirmed. When the broker
 * nacks or the connection shuts down, the message is saved to FileQueue, the retry schedule is
 * started and -1 is returned. Any other failure is rethrown wrapped in a plain Exception.
 */
package com.ralvalor.sc.client.producer;

import com.rabbitmq.client.MessageProperties;
import com.rabbitmq.client.ShutdownSignalException;
import com.ralvalor.sc.client.core.Connnector;
import com.ralvalor.sc.client.core.MQSetting;
import com.ralvalor.sc.client.extension.FileQueue;
import com.ralvalor.sc.client.extension.TaskManager;
import com.ralvalor.sc.codec.Codec;
import com.ralvalor.sc.codec.CodecFactory;
import com.ralvalor.sc.model.Msg;

import java.io.IOException;
import java.net.SocketException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 生产者 可在任意时机调用，使用发布确认模式
 */
public class Sender extends Connnector {

	private static Logger logger = LoggerFactory.getLogger(Sender.class);
	private static final int THREAD_COUNT = 10;
	
	private Codec codec = CodecFactory.getCodec();
	/**
	 * 初始化生产者
	 * 
	 * @param conStr
	 *            MQ地址
	 * @throws Exception
	 */
	public Sender(String conStr) throws Exception {
		super(conStr, THREAD_COUNT);
		// Turns on publisher confirms; without them waitForConfirms throws IllegalStateException.
		channel.confirmSelect();
	}

	/**
	 * 生产消息
	 * 
	 * @param topic
	 *            主题,在发送消息之间需要需要先初始化topic。否则消息无法到MQ服务器
	 * @param msg
	 *            发送的消息
	 * @return
	 */
	public int sendMessage(String topic, Msg msg) throws Exception {
		try {
			msg.type = topic;
			msg.producer = MQSetting.Queue;
			channel.basicPublish(MQSetting.EXCHANGE, topic, MessageProperties.PERSISTENT_TEXT_PLAIN,
					convertMsg(msg));

			// False means the broker nacked at least one publish since the last wait.
			if (!channel.waitForConfirms()) {
				logger.error("消息发送失败，持久化存储消息" + msg);
				FileQueue.writeMsg(msg);
				if (!TaskManager.getInstance().isStart()) {
					TaskManager.getInstance().start();
				}
				return -1;
			}
		} catch (ShutdownSignalException | SocketException e) {
			logger.error("消息发送失败，持久化存储消息" + msg);
			e.printStackTrace();
			FileQueue.writeMsg(msg);
			if (!TaskManager.getInstance().isStart()) {
				TaskManager.getInstance().start();
			}
			return -1;
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new Exception("生产消息发生不可恢复异常:" + e.getMessage());
		}
		logger.debug("向服务器【" + topic + "】发出消息 ==> " + msg);
		return 1;
	}

	/**
	 * 发送方法，只负责发送消息
	 * 
	 * @param topic
	 * @param msgs
	 * @return
	 * @throws Exception
	 */
	public int sendMessage(String topic, List<Msg> msgs) throws Exception {
		try {
			for (Msg msg : msgs) {
				msg.type = topic;
				channel.basicPublish(MQSetting.EXCHANGE, topic, MessageProperties.PERSISTENT_TEXT_PLAIN,
						convertMsg(msg));
			}

			// One wait covers the whole batch, so on a nack the entire list is written to
			// FileQueue.
			if (!channel.waitForConfirms()) {
				logger.error("消息发送失败，批量持久化存储消息SIZE : " + msgs.size());
				FileQueue.writeMsg(msgs);

				if (!TaskManager.getInstance().isStart()) {
					TaskManager.getInstance().start();
				}
				return -1;
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new Exception("生产消息发生不可恢复异常:" + e.getMessage());
		}
		logger.debug("向服务器【" + topic + "】发出消息 ==> " + msgs);
		return 1;
	}

	/**
	 * 转化消息到 bytes
	 * 
	 * @param msg
	 * @return
	 * @throws IOException
	 */
	private byte[] convertMsg(Msg msg) throws IOException {
		// Uses the codec fetched from CodecFactory when this Sender was created.
		return codec.serialize(msg);
	}

	/**
	 * 开启事务
	 * 
	 * @throws IOException
	 */
	public void beginTransaction() throws IOException {
		channel.txSelect();
	}

	/**
	 * 提交事务
	 * 
	 * @throws IOException
	 */
	public void commitTransaction() throws IOException {
		channel.txCommit();
	}

	/**
	 * 回滚事务
	 * 
	 * @throws IOException
	 */
	public void rollbackTransaction() throws IOException {
		channel.txRollback();
	}

}
