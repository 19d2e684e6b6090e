package com.ralvalor.sc.client;

import static org.junit.Assert.assertEquals;

import com.ralvalor.rcs.sc.client.core.consumer.MessageCallback;
import com.ralvalor.sc.client.core.MQSetting;
import com.ralvalor.sc.client.producer.Sender;
import com.ralvalor.sc.model.Msg;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class MultiCallbackTest {

	@Test
	public void eachTopicReachesItsOwnCallback() throws Exception {
		Broker.init("test-multicallback", "red", "blue");
		BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		MQSetting.registerMsgCallback(callback("red", received));
		MQSetting.registerMsgCallback(callback("blue", received));
		MQSetting.SetMultiCallbackAction();

		Sender sender = new Sender(Broker.URL);
		sender.sendMessage("red", Broker.msg("r1"));
		sender.sendMessage("blue", Broker.msg("b1"));
		sender.close();

		assertEquals("red:r1", received.poll(10, TimeUnit.SECONDS));
		assertEquals("blue:b1", received.poll(10, TimeUnit.SECONDS));
	}

	private static MessageCallback<Msg> callback(final String topic, final BlockingQueue<String> received) {
		return new MessageCallback<Msg>() {
			@Override
			public String getTopicId() {
				return topic;
			}

			@Override
			public boolean process(Msg msg) {
				return received.add(topic + ":" + msg.content);
			}
		};
	}
}
