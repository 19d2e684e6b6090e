/*
 * Routes decoded messages to user callbacks chosen by topic id, then acknowledges them on the
 * broker channel. The constructor indexes the callbacks by getTopicId() and passes the resulting
 * ids to MQSetting.initChanel. delivery looks up msg.type, converts the message with
 * MessageAdapter and calls process. Unless autoAck is set, it then acks or requeues the message
 * based on that result.
 */
package com.ralvalor.rcs.sc.client.api;

import com.rabbitmq.client.Channel;
import com.ralvalor.rcs.sc.client.core.consumer.MessageCallback;
import com.ralvalor.sc.client.consumer.ReceivedAction;
import com.ralvalor.sc.client.core.MQSetting;
import com.ralvalor.sc.client.extension.MessageAdapter;
import com.ralvalor.sc.model.Msg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * 通过MessageCallback回调方式对外提供API
 * 
 */
@Deprecated
public class CallerAdapter extends ReceivedAction {
    private static Logger logger = Logger.getLogger(CallerAdapter.class);

    /**
     * Holds one callback per topic id: a later callback with the same id replaces an earlier one
     * before the channels are set up.
     */
    private HashMap<String, MessageCallback> actionMap = new HashMap<>();

    public CallerAdapter(MessageCallback[] msgCallbacks) throws Exception {
        for (MessageCallback caller : msgCallbacks) {
            actionMap.put(caller.getTopicId(), caller);
        }

        MQSetting.initChanel(new ArrayList<>(actionMap.keySet()));
    }

    @Override
    public void delivery(Msg msg, long deliveryTag, Channel channel, boolean autoAck) {
        // Starts as true so that a message with no matching callback is still acked and not
        // redelivered.
        boolean flag = true;

        if (actionMap.containsKey(msg.type)) {
            flag = actionMap.get(msg.type).process(MessageAdapter.convertMessage(msg));
            logger.debug("CallerAdapter process msg : " + msg);
        } else {
            logger.error("CallerAdapter process msg but NOT FIND msgCallback !!! ==> " + msg);
        }

        if (!autoAck) {
            try {
                if (flag) {
                    // Acks only this tag, so an earlier message left unacked is not acked with it.
                    channel.basicAck(deliveryTag, false);
                } else {
                    // A false result nacks only this tag, with requeue set to true, so the broker
                    // delivers it again.
                    channel.basicNack(deliveryTag, false, true);
                }
            } catch (IOException e) {
                // A failed ack or nack is only logged, and the message stays unacknowledged.
                logger.error("Ack error ==> " + e);
            }
        }
    }
}
