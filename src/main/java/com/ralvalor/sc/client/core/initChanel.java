/*
 * Declares a durable queue named by MQSetting.Queue and a durable direct exchange, then binds the
 * queue once per topic with that topic as the routing key, so messages published with that topic
 * reach the queue.
 */
package com.ralvalor.sc.client.core;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 初始化Topic
 *
 */
public class initChanel extends Connnector {
	
	private static Logger logger = LoggerFactory.getLogger(initChanel.class);
	
	public initChanel(String conStrs, int threadCount) throws Exception {
		super(conStrs, threadCount);
	}
	
	public void initTopics(List<String> topics) throws Exception {
		channel.queueDeclare(MQSetting.Queue, true, false, false, null);
		channel.exchangeDeclare(MQSetting.EXCHANGE, "direct", true);
		for (String topic : topics) {
			channel.queueBind(MQSetting.Queue, MQSetting.EXCHANGE, topic);
		}
		logger.info("初始化绑定Topics成功");
	}
}
