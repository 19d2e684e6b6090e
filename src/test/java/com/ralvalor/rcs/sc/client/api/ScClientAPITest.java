/*
 * Integration tests of ScClientAPI against a broker on localhost:5672: one class-level setup loads
 * a temp config file and registers three callbacks, and the tests then send messages and read what
 * the callbacks collected. Every callback appends "topic:content:producer" to one shared blocking
 * queue, and take() waits up to 10 seconds for the next entry. Order is asserted only where a
 * single message is involved; otherwise entries are compared as sets.
 */
package com.ralvalor.rcs.sc.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvalor.rcs.sc.client.core.config.ScClientConfigProxy;
import com.ralvalor.rcs.sc.client.core.consumer.MessageCallback;
import com.ralvalor.rcs.sc.core.bean.Message;
import com.ralvalor.rcs.sc.core.exception.UnrecoverableException;
import com.ralvalor.sc.client.Broker;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScClientAPITest {
    private static final String APP = "test-scclientapi";
    /**
     * Static and shared by all callbacks and tests; an entry one test leaves behind would be read
     * by the next, so each test takes exactly as many entries as it causes.
     */
    private static final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

    @BeforeClass
    public static void initFromConfigFile() throws Exception {
        // Removes the application's queue from a former run so no old messages reach the
        // callbacks.
        Broker.deleteQueue(APP);
        // A first try while no broker can be reached fails; the next one must still start the senders.
        ScClientAPI.initClient(config("\"localhost:1\""));
        // The first address has no broker: the connection goes on to the second.
        ScClientAPI.initClient(config("\"localhost:1\", \"localhost:5672\""));
        // api-refused refuses its first delivery, so refusedMessageIsDeliveredAgain expects that
        // message twice; the other two accept every message.
        ScClientAPI.registerMsgCallback(callback("api-order", 0), callback("api-stock", 0), callback("api-refused", 1));
    }

    @Test
    public void everySentMessageReachesItsTopicsCallback() throws Exception {
        HashSet<String> expected = new HashSet<String>();
        for (int i = 0; i < 6; i++) {
            String topic = i % 2 == 0 ? "api-order" : "api-stock";
            // Even i goes to api-order and odd to api-stock, e.g. i = 3 expects
            // "api-stock:item-3:" followed by APP; the producer part checks that the client stamps
            // its app name on outgoing messages.
            ScClientAPI.sendMessage("server", message(topic, "item-" + i));
            expected.add(topic + ":item-" + i + ":" + APP);
        }
        HashSet<String> got = new HashSet<String>();
        for (int i = 0; i < 6; i++) {
            // Messages on two topics may reach their callbacks in any order, hence the set
            // comparison below.
            got.add(take());
        }
        assertEquals(expected, got);
    }

    @Test
    public void refusedMessageIsDeliveredAgain() throws Exception {
        // Only this test sends to api-refused and its callback refuses the first call only, so two
        // entries arrive: the refused delivery and its redelivery.
        ScClientAPI.sendMessage("server", message("api-refused", "again"));
        assertEquals("api-refused:again:" + APP, take());
        assertEquals("api-refused:again:" + APP, take());
    }

    @Test
    public void badConfigurationIsUnrecoverable() throws Exception {
        try {
            // A blank path fails before any file is read; no cause is checked here.
            ScClientAPI.initClient(" ");
            fail();
        } catch (UnrecoverableException expected) {
        }
        try {
            ScClientAPI.initClient("no-such-sc.json");
            fail();
        } catch (UnrecoverableException expected) {
            // The missing file's FileNotFoundException must be kept as the cause.
            assertTrue(expected.getCause() instanceof FileNotFoundException);
        }
        // Cut-off JSON cannot be parsed, and the literal null parses to no config object; both
        // must end as UnrecoverableException.
        for (String json : Arrays.asList("{\"urls\": ", "null")) {
            try {
                InputStream in = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
                ScClientConfigProxy.initScClientConfig(in);
                fail(json);
            } catch (UnrecoverableException expected) {
            }
        }
    }

    private static String config(String urls) throws Exception {
        // Each call writes a fresh temp file, deleted when the JVM exits, with guest login, the
        // given urls spliced into a JSON array, and APP as the app name.
        File config = File.createTempFile("sc-client", ".json");
        config.deleteOnExit();
        Files.write(config.toPath(), ("{\"username\": \"guest\", \"password\": \"guest\", "
                + "\"urls\": [" + urls + "], \"app\": \"" + APP + "\"}").getBytes(StandardCharsets.UTF_8));
        return config.getPath();
    }

    private static String take() throws InterruptedException {
        // poll returns null after 10 seconds without an entry, which fails the test instead of
        // blocking forever.
        String got = received.poll(10, TimeUnit.SECONDS);
        if (got == null) {
            fail("no message within 10 s");
        }
        return got;
    }

    private static Message message(String topic, String content) {
        Message message = new Message();
        message.setTopicId(topic);
        message.setContent(content);
        return message;
    }

    /** A callback that refuses the first messages it gets, as many as given. */
    private static MessageCallback<Message> callback(final String topic, final int refusals) {
        return new MessageCallback<Message>() {
            // Counts every call, refused or not; guarded by the synchronized process.
            private int calls;

            @Override
            public String getTopicId() {
                return topic;
            }

            @Override
            public synchronized boolean process(Message msg) {
                // Recorded before deciding, so a refused delivery is also seen by the tests.
                received.add(msg.getTopicId() + ":" + msg.getContent() + ":" + msg.getProducer());
                // With refusals = 1 the first call makes calls 1, not above 1, and returns false;
                // the second makes 2 and returns true. With 0 every call returns true.
                return ++calls > refusals;
            }
        };
    }
}
