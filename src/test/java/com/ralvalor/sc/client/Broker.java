package com.ralvalor.sc.client;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.ralvalor.sc.client.consumer.ReceivedAction;
import com.ralvalor.sc.client.core.MQSetting;
import com.ralvalor.sc.model.Msg;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Test support: the local broker (guest/guest on localhost:5672), a queue of each test's own that
 * starts empty, and a handler that collects what it receives.
 */
public class Broker {
	public static final String URL = "localhost:5672";

	/** Deletes the durable queue a former run left, then inits MQSetting on it and binds the topics. */
	public static void init(String queue, String... topics) throws Exception {
		deleteQueue(queue);
		MQSetting.init("guest", "guest", URL, queue);
		MQSetting.initChanel(Arrays.asList(topics));
	}

	public static void deleteQueue(String queue) throws Exception {
		Connection connection = new ConnectionFactory().newConnection();
		try {
			connection.createChannel().queueDelete(queue);
		} finally {
			connection.close();
		}
	}

	/** Waits until the queue has the given number of consumers. */
	public static void awaitConsumers(String queue, int count) throws Exception {
		Connection connection = new ConnectionFactory().newConnection();
		try {
			Channel channel = connection.createChannel();
			for (int i = 0; i < 100 && channel.queueDeclarePassive(queue).getConsumerCount() != count; i++) {
				Thread.sleep(100);
			}
			org.junit.Assert.assertEquals(count, channel.queueDeclarePassive(queue).getConsumerCount());
		} finally {
			connection.close();
		}
	}

	public static Msg msg(String content) {
		return new Msg("id-" + content, null, System.currentTimeMillis(), content, null);
	}

	/** Collects each delivery (its clones share what they collect); it acks nothing, so use it with autoAck. */
	public static class Collector extends ReceivedAction {
		public final BlockingQueue<Msg> msgs = new LinkedBlockingQueue<Msg>();
		public final AtomicReference<byte[]> lastBody = new AtomicReference<byte[]>();

		@Override
		public void delivery(byte[] body, long deliveryTag, Channel channel, boolean autoAck) {
			lastBody.set(body);
			super.delivery(body, deliveryTag, channel, autoAck);
		}

		@Override
		public void delivery(Msg msg, long deliveryTag, Channel channel, boolean autoAck) {
			msgs.add(msg);
		}

		public Msg take() throws InterruptedException {
			Msg msg = msgs.poll(10, TimeUnit.SECONDS);
			org.junit.Assert.assertNotNull("no message within 10 s", msg);
			return msg;
		}
	}
}
