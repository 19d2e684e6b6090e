/*
 * Exercises MQSetting against one queue bound to "raw" and "queued": a single static Collector is
 * registered twice, once plainly and once with the extra true flag, and every test reads from its
 * shared queue. Each test therefore takes exactly the messages it sends so that no entry spills
 * into the next test.
 */
package com.ralvalor.sc.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.ralvalor.sc.client.core.MQSetting;
import com.ralvalor.sc.client.producer.Sender;
import com.ralvalor.sc.client.producer.Transmitter;
import com.ralvalor.sc.model.Msg;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The low-level handler, the two producers and the codec choice, on one queue.
 */
public class MQSettingTest {
	private static final String QUEUE = "test-mqsetting";
	private static final Broker.Collector collector = new Broker.Collector();

	@BeforeClass
	public static void registerHandlers() throws Exception {
		Broker.init(QUEUE, "raw", "queued");
		// Collector acks nothing, so deliveries are auto-acked by the broker.
		MQSetting.setAutoAck(true);
		MQSetting.setThreadSize(3);
		MQSetting.registAction(collector);
		MQSetting.registAction(collector, true);
		// The expected count is 1 + 3: one consumer for the plain registration and, by the thread
		// size of 3, three for the flagged one.
		Broker.awaitConsumers(QUEUE, 1 + 3);
	}

	@Test
	public void senderDeliversRawMsgsToTheHandler() throws Exception {
		Sender sender = new Sender(Broker.URL);
		// sendMessage returns 1 both for one Msg and for a list of two, so the result is per call,
		// not per message.
		assertEquals(1, sender.sendMessage("raw", Broker.msg("one")));
		assertEquals(1, sender.sendMessage("raw", Arrays.asList(Broker.msg("two"), Broker.msg("three"))));
		sender.close();

		HashSet<String> contents = new HashSet<String>();
		for (int i = 0; i < 3; i++) {
			Msg msg = collector.take();
			// Broker.msg leaves type null, so type arrives set to the routing key "raw".
			assertEquals("raw", msg.type);
			contents.add(msg.content);
		}
		assertEquals(new HashSet<String>(Arrays.asList("one", "two", "three")), contents);
	}

	@Test
	public void transmitterSendsFromItsQueue() throws Exception {
		Transmitter.getInstance().sendMessage("queued", Broker.msg("via queue"));
		Msg msg = collector.take();
		assertEquals("queued", msg.type);
		assertEquals("via queue", msg.content);
		// Broker.msg leaves producer null, so the producer must come from QUEUE, the name given to
		// MQSetting.init.
		assertEquals(QUEUE, msg.producer);
	}

	@Test
	public void jsonReceiverDecodesMessagePackBody() throws Exception {
		// The codec is msgpack only while the Sender is built; lastBody's first byte not being '{'
		// shows the body still went out as MessagePack, while the receiver side is back on json
		// and still decodes it.
		MQSetting.setCodec("msgpack");
		Sender sender = new Sender(Broker.URL);
		MQSetting.setCodec("json");
		sender.sendMessage("raw", Broker.msg("packed"));
		sender.close();

		assertEquals("packed", collector.take().content);
		assertNotEquals('{', (char) collector.lastBody.get()[0]);
	}

	@Test
	public void closedConnectionsLeaveNoThreads() throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// After initChanel the live threads are compared with the snapshot taken before; up to 50
		// tries 100 ms apart, about 5 seconds, allow new threads to end.
		MQSetting.initChanel(Arrays.asList("raw"));
		Set<Thread> left = new HashSet<Thread>();
		for (int i = 0; i < 50; i++) {
			left = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
			left.removeAll(before);
			if (left.isEmpty()) {
				break;
			}
			Thread.sleep(100);
		}
		// Any thread started since the snapshot and still alive fails the test and appears in the
		// assertion message.
		assertEquals(new HashSet<Thread>(), left);
	}
}
