/*
 * Tests the retry path for failed sends: a Sender that cannot send returns -1, stores the message
 * in FileQueue and starts TaskManager, whose RetryTask later resends it and then stops. Before
 * each test the file queue is emptied by reading it, the broker queue is recreated and a new
 * Collector is registered with auto-ack.
 */
package com.ralvalor.sc.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvalor.sc.client.core.MQSetting;
import com.ralvalor.sc.client.extension.FileQueue;
import com.ralvalor.sc.client.extension.RetryTask;
import com.ralvalor.sc.client.extension.TaskManager;
import com.ralvalor.sc.client.producer.Sender;
import com.ralvalor.sc.model.Msg;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class RetryTaskTest {
	private static final String QUEUE = "test-retry";
	private final Broker.Collector collector = new Broker.Collector();

	@Before
	public void emptyQueues() throws Exception {
		// readMsg deletes the file, so messages left by an earlier test are not resent here.
		FileQueue.readMsg();
		Broker.init(QUEUE, "retried");
		MQSetting.setAutoAck(true);
		MQSetting.registAction(collector);
	}

	@Test
	public void failedSendIsKeptAndResentByTheTimer() throws Exception {
		Sender sender = new Sender(Broker.URL);
		sender.close();
		// Sending on a closed Sender returns -1 instead of throwing, and the message goes to the
		// file.
		assertEquals(-1, sender.sendMessage("retried", Broker.msg("late")));
		assertTrue(FileQueue.exists());
		assertTrue(TaskManager.getInstance().isStart());

		// RetryTask runs 15 s after the start
		Msg msg = collector.msgs.poll(30, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("late", msg.content);
		assertEquals("retried", msg.type);
		// The retry read the file, and reading deletes it.
		assertFalse(FileQueue.exists());
		// After the resend the manager is expected to stop by itself; waits up to 5 seconds for
		// isStart to turn false.
		for (int i = 0; i < 50 && TaskManager.getInstance().isStart(); i++) {
			Thread.sleep(100);
		}
		assertFalse(TaskManager.getInstance().isStart());
	}

	@Test
	public void unreachableBrokerWritesTheMessagesBack() throws Exception {
		Msg msg = Broker.msg("kept");
		msg.type = "retried";
		FileQueue.writeMsg(msg);
		// A port with no broker listening makes the retry's send fail.
		MQSetting.url = "localhost:1";
		// run is called directly, not through TaskManager, so it happens once on this thread.
		new RetryTask().run();

		// The failed message was written back to the file, and reading it again removes the file.
		List<Msg> kept = FileQueue.readMsg();
		assertEquals(1, kept.size());
		assertEquals("kept", kept.get(0).content);
		assertFalse(FileQueue.exists());
	}
}
