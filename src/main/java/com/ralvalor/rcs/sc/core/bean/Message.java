/*
 * Application-level message that the client API sends and callbacks receive: content of any type,
 * an id, the producer's name and the topic that picks the callback.
 */
package com.ralvalor.rcs.sc.core.bean;

/**
 * 订阅中心消息
 */
public class Message {
    /**
     * Typed as Object so callers can pass any value; the example and tests put Strings here.
     */
    private Object content;
    private String msgId;
    /**
     * Left unset by senders; received messages carry the sending application's name here, as the
     * tests check.
     */
    private String producer;
    private String topicId;

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getProducer() {
        return producer;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
