/*
 * Checks MQReceiverManager's registry of receivers keyed by address: a receiver added for the
 * local broker consumes from its queue until removed, and one added under an address list whose
 * first address has no broker drops out of the registry by itself.
 */
package com.ralvalor.sc.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvalor.sc.client.consumer.MQReceiverManager;
import com.ralvalor.sc.client.core.MQSetting;
import com.ralvalor.sc.client.producer.Sender;

import org.junit.Test;

public class MQReceiverManagerTest {
	private static final String QUEUE = "test-receivermanager";

	@Test
	public void addedReceiverConsumesAndIsRemoved() throws Exception {
		Broker.init(QUEUE, "managed");
		Broker.Collector collector = new Broker.Collector();
		MQReceiverManager manager = MQReceiverManager.getInstance();
		manager.addReceiver(Broker.URL, collector);
		assertTrue(manager.ExistsReceiver(Broker.URL));
		// Waits until the broker lists the new consumer, showing that addReceiver started
		// consuming before anything is sent.
		Broker.awaitConsumers(QUEUE, 1);

		Sender sender = new Sender(Broker.URL);
		sender.sendMessage("managed", Broker.msg("m1"));
		sender.close();
		// take waits up to 10 seconds, so a receiver that never consumed fails here.
		assertEquals("m1", collector.take().content);

		manager.removeReceiver(Broker.URL);
		assertFalse(manager.ExistsReceiver(Broker.URL));
	}

	@Test
	public void receiverThatCannotConsumeRemovesItself() throws Exception {
		// Points MQSetting at a queue name no other test uses, without the initChanel step that
		// Broker.init adds.
		MQSetting.init("guest", "guest", Broker.URL, "test-receivermanager-missing");
		// Two addresses joined by a comma, the first with no broker listening.
		String key = "localhost:1," + Broker.URL;
		MQReceiverManager.getInstance().addReceiver(key, new Broker.Collector());
		// Polls up to 100 times at 100 ms, about 10 seconds, for the receiver to remove itself.
		for (int i = 0; i < 100 && MQReceiverManager.getInstance().ExistsReceiver(key); i++) {
			Thread.sleep(100);
		}
		assertFalse(MQReceiverManager.getInstance().ExistsReceiver(key));
	}
}
