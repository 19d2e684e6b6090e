/*
 * Converts between the external Message bean and the local Msg.
 */
package com.ralvalor.sc.client.extension;

import com.ralvalor.rcs.sc.core.bean.Message;
import com.ralvalor.sc.client.core.MQSetting;
import com.ralvalor.sc.model.Msg;

import java.util.UUID;

/**
 * 将Message 与 本地 Msg 进行转换的适配器
 *
 */
public class MessageAdapter {

	/**
	 * 将本地消息转化成显示消息
	 * @param msg
	 * @return
	 */
	public static Message convertMessage(Msg msg){
		Message message = new Message();
		message.setContent(msg.content);
		message.setMsgId(msg.id);
		message.setProducer(msg.producer);
		message.setTopicId(msg.type);
		return message;
	}
	
	/**
	 * 将显示消息传递成本地消息
	 * @param message
	 * @return
	 */
	public static Msg convertMessage(Message message){
		// Builds a new Msg from a fresh random UUID, the local queue name, the current time, the
		// content and the message id; the cast throws ClassCastException if the content is not a
		// String.
		return new Msg(UUID.randomUUID().toString(), MQSetting.Queue, System.currentTimeMillis(),(String)message.getContent(), message.getMsgId());
	}
}
