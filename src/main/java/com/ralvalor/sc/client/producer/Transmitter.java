/*
 * Lazily created singleton that queues messages for background sending. The first getInstance
 * creates the unbounded sendQueue and submits three SendTask loops to a fixed pool of three
 * threads; those loops poll the queue and send through Sender.
 */
package com.ralvalor.sc.client.producer;

import com.ralvalor.sc.client.core.MQSetting;
import com.ralvalor.sc.model.Msg;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息提交器,目前使用过获取线程池提交消息
 *
 */
public class Transmitter {
	
	private static final int MAX_THREAD_COUNT = 3;
	private static ExecutorService executorService;
	private static volatile Transmitter transmitter = null;
	private static Logger logger = LoggerFactory.getLogger(Transmitter.class);
	public static Queue<Msg> sendQueue ;
	private Transmitter(){
	}
	
	public static Transmitter getInstance(){
		if (transmitter == null) { 
			synchronized (Transmitter.class) {
				if (transmitter == null) {
					// Created before the tasks start because each SendTask polls this field.
					sendQueue  = new ConcurrentLinkedQueue<Msg>();
					executorService = Executors.newFixedThreadPool(MAX_THREAD_COUNT);
					for(int i=0;i<MAX_THREAD_COUNT;i++){
						executorService.submit(new SendTask());
					}
					transmitter = new Transmitter();
					logger.info("init Transmitter with Thread Count "+MAX_THREAD_COUNT);
				}
			}
		}
		return transmitter;
	}
	
	
	public int sendMessage(String topic, Msg msg){
		msg.type = topic;
		msg.producer =  MQSetting.Queue; 
		// ConcurrentLinkedQueue.add always returns true, so this returns 1; sending happens later
		// on a SendTask thread.
		return sendQueue.add(msg)?1:-1;
	}
}
