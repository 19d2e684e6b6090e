/*
 * Broker consumer bound to one connection string, with a channel supplied by the Connnector
 * superclass. run starts basicConsume on MQSetting.Queue with this object as the consumer. The
 * broker then calls handleDelivery, which forwards the body, delivery tag, channel and AUTO_ACK to
 * the ReceivedAction. When AUTO_ACK is false, the action must ack the message itself. Shutdown
 * signals go to the action, while cancel and consume-ok callbacks are only logged.
 */
package com.ralvalor.sc.client.consumer;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.ShutdownSignalException;
import com.ralvalor.sc.client.core.Connnector;
import com.ralvalor.sc.client.core.MQSetting;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * 消息接收封装
 *
 */
public class Receiver extends Connnector implements Runnable, Consumer  {
	/** 传输数据时是否自动确认,如果为false 需要在 ReceivedAction中方法处理中自行确认*/
	private boolean AUTO_ACK = false;
	private static Logger logger= Logger.getLogger(Receiver.class);
	private static final int THREAD_COUNT = 5;	
	private ReceivedAction action;
	/**
	 * Key under which MQReceiverManager tracks this receiver; it is used to deregister when
	 * consuming fails.
	 */
	private String conStr ;

	/**
	 * Leaves AUTO_ACK false, so the action is responsible for acking each message.
	 */
	public Receiver(String conStrs, ReceivedAction act) throws Exception{
		super(conStrs, THREAD_COUNT);
		action = act;
		conStr = conStrs;
	}
	
	public Receiver(String conStrs, ReceivedAction act, boolean AutoAck) throws Exception{
		super(conStrs, THREAD_COUNT);
		action = act;
		conStr = conStrs;
		AUTO_ACK = AutoAck;
	}
	
	
	@Override
	public void handleCancel(String consumerTag) throws IOException {
		logger.debug("handleCancel == >" + consumerTag);
	}

	@Override
	public void handleCancelOk(String consumerTag) {
		logger.debug("handleCancelOk == >" + consumerTag);	
	}

	@Override
	public void handleConsumeOk(String consumerTag) {
		logger.debug("handleConsumeOk == >" + consumerTag);	
	}

	@Override
	public void handleDelivery(String consumerTag, Envelope env, AMQP.BasicProperties props, byte[] body)throws IOException {
		// The tag identifies the message on this channel only, which is why the same channel is
		// passed along for the ack.
		long deliveryTag = env.getDeliveryTag();
	
		// 调用接口处理实现
		action.delivery(body, deliveryTag, channel, AUTO_ACK);
	}

	@Override
	public void handleRecoverOk(String consumerTag) {
		logger.debug("handleRecoverOk == >" + consumerTag);	
	}

	@Override
	public void handleShutdownSignal(String ConsumerTag, ShutdownSignalException exception) {
		action.handleShutdownSingal(ConsumerTag, exception);
	}

	@Override
	public void run() {
		try {
			// basicConsume registers the consumer and returns; deliveries then arrive through
			// handleDelivery on the client's own threads.
			channel.basicConsume(MQSetting.Queue , AUTO_ACK, this);
		} catch (IOException e) {
			logger.error(e);
			// Deregistering makes ExistsReceiver return false, so addReceiver can try this
			// connection string again.
			MQReceiverManager.getInstance().removeReceiver(conStr);
		}
	}
}
