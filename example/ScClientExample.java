/*
 * Demonstrates the client API end to end: it loads a configuration file, registers one callback
 * per topic, sends three messages on each of two topics and waits for the callbacks to report
 * them. A shared CountDownLatch started at TOPICS.length * COUNT = 6 ties the callbacks to main:
 * each callback call counts it down, and main exits with status 0 only if it reaches zero within
 * 30 seconds, otherwise with 1.
 */
import com.ralvalor.rcs.sc.client.api.ScClientAPI;
import com.ralvalor.rcs.sc.client.core.consumer.MessageCallback;
import com.ralvalor.rcs.sc.core.bean.Message;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 示例: 读取 example/sc.json, 订阅 order 与 stock 两个主题, 各发送三条消息并打印收到的消息
 */
public class ScClientExample {
    private static final String[] TOPICS = {"order", "stock"};
    private static final int COUNT = 3;

    public static void main(String[] args) throws Exception {
        CountDownLatch received = new CountDownLatch(TOPICS.length * COUNT);
        // Falls back to example/sc.json when no argument is given.
        ScClientAPI.initClient(args.length > 0 ? args[0] : "example/sc.json");
        ScClientAPI.registerMsgCallback(callback(TOPICS[0], received), callback(TOPICS[1], received));

        for (int i = 0; i < COUNT; i++) {
            for (String topic : TOPICS) {
                Message message = new Message();
                message.setTopicId(topic);
                // Contents run "order-0", "stock-0", "order-1" and so on, so each printed line
                // shows which round and topic it came from.
                message.setContent(topic + "-" + i);
                ScClientAPI.sendMessage(null, message);
            }
        }
        // await returns false on timeout; getCount then gives how many deliveries are still
        // missing, e.g. 2 if four of six arrived.
        boolean all = received.await(30, TimeUnit.SECONDS);
        System.out.println(all ? "all messages received" : "missing " + received.getCount() + " messages");
        System.exit(all ? 0 : 1);
    }

    private static MessageCallback<Message> callback(final String topic, final CountDownLatch received) {
        return new MessageCallback<Message>() {
            @Override
            public String getTopicId() {
                return topic;
            }

            @Override
            public boolean process(Message msg) {
                System.out.println("callback " + topic + " received: " + msg.getContent()
                        + " (topic " + msg.getTopicId() + ", producer " + msg.getProducer() + ")");
                received.countDown();
                // Returning true reports the message as handled; since each call counts down, a
                // redelivered message would count twice.
                return true;
            }
        };
    }
}
