/*
 * Callback contract: the topic it handles, and whether processing a message succeeded.
 */
package com.ralvalor.rcs.sc.client.core.consumer;

/**
 * 对外提供回调
 * 
 */
public interface MessageCallback<T> {
    String getTopicId();

    boolean process(T msg);
}
