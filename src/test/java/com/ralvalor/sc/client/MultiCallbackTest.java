/*
 * Tests per-topic callback dispatch two ways: MQSetting's multi-callback mode, where each topic
 * goes to the callback registered for it, and a Receiver around a CallerAdapter whose callback
 * throws on one message. Each test builds its own queue through Broker.init, and callbacks report
 * through a blocking queue polled for up to 10 seconds.
 */
package com.ralvalor.sc.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;
import com.ralvalor.rcs.sc.client.api.CallerAdapter;
import com.ralvalor.rcs.sc.client.core.consumer.MessageCallback;
import com.ralvalor.rcs.sc.core.bean.Message;
import com.ralvalor.sc.client.consumer.Receiver;
import com.ralvalor.sc.client.core.MQSetting;
import com.ralvalor.sc.client.producer.Sender;
import com.ralvalor.sc.codec.CodecFactory;
import com.ralvalor.sc.model.Msg;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class MultiCallbackTest {

	@Test
	public void eachTopicReachesItsOwnCallback() throws Exception {
		// Three topics are bound, but only red and blue get callbacks before the multi-callback
		// action is set.
		Broker.init("test-multicallback", "red", "blue", "green");
		BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		MQSetting.registerMsgCallback(callback("red", received));
		MQSetting.registerMsgCallback(callback("blue", received));
		MQSetting.SetMultiCallbackAction();

		Sender sender = new Sender(Broker.URL);
		sender.sendMessage("red", Broker.msg("r1"));
		sender.sendMessage("blue", Broker.msg("b1"));
		// Red was sent first and is expected first; poll returns null after 10 seconds, which
		// fails the equals.
		assertEquals("red:r1", received.poll(10, TimeUnit.SECONDS));
		assertEquals("blue:b1", received.poll(10, TimeUnit.SECONDS));

		// No callback yet: the message is refused, not acked, and reaches the callback added later.
		sender.sendMessage("green", Broker.msg("g1"));
		sender.close();
		// Gives the green message time to reach the consumer and be refused while it still has no
		// callback.
		Thread.sleep(200);
		MQSetting.registerMsgCallback(callback("green", received));
		// Registering after SetMultiCallbackAction still takes effect, since g1 arrives here.
		assertEquals("green:g1", received.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void messageWhoseCallbackThrowsIsNotAckedWithTheNextOne() throws Exception {
		Broker.init("test-calleradapter", "failing");
		final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		// The MessageCallback array is raw-typed, so the anonymous Message callback fits; the last
		// argument false turns off auto-ack, leaving acks to the adapter.
		Receiver receiver = new Receiver(Broker.URL, new CallerAdapter(new MessageCallback[] {new MessageCallback<Message>() {
			@Override
			public String getTopicId() {
				return "failing";
			}

			@Override
			public boolean process(Message msg) {
				received.add(String.valueOf(msg.getContent()));
				// Only content "bad" throws; any other message returns true.
				if ("bad".equals(msg.getContent())) {
					throw new IllegalStateException("bad");
				}
				return true;
			}
		}}), false);
		// Called directly on this thread; it returns once consuming has started, since the sends
		// below follow it.
		receiver.run();
		Sender sender = new Sender(Broker.URL);
		sender.sendMessage("failing", Broker.msg("bad"));
		sender.sendMessage("failing", Broker.msg("good"));
		sender.close();
		assertEquals("bad", received.poll(10, TimeUnit.SECONDS));
		// Seeing both in send order shows the throw did not stop the consumer from taking the next
		// message.
		assertEquals("good", received.poll(10, TimeUnit.SECONDS));
		// Waits so the ack for good is done before the receiver is closed.
		Thread.sleep(200);
		// Closing the receiver puts back only what it left unacked.
		receiver.close();

		Connection connection = new ConnectionFactory().newConnection();
		// basicGet with auto-ack takes one message off the queue; it must be bad, decoded here
		// with CodecFactory's current codec.
		GetResponse left = connection.createChannel().basicGet("test-calleradapter", true);
		connection.close();
		assertNotNull(left);
		assertEquals("bad", CodecFactory.getCodec().deSerialize(left.getBody()).content);
	}

	private static MessageCallback<Msg> callback(final String topic, final BlockingQueue<String> received) {
		return new MessageCallback<Msg>() {
			@Override
			public String getTopicId() {
				return topic;
			}

			@Override
			public boolean process(Msg msg) {
				// add on a LinkedBlockingQueue returns true, so every message is accepted.
				return received.add(topic + ":" + msg.content);
			}
		};
	}
}
