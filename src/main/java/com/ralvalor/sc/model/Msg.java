/*
 * Wire form of a message on the broker, with public fields that both codecs read and write
 * directly; the no-argument constructor lets Gson and Jackson create instances.
 */
package com.ralvalor.sc.model;

/**
 * 在MQ上传输的消息
 */
public class Msg {
	public String id;
	public String producer;
	public long timestamp;
	public String content;
	// 消息主题, 即路由键
	public String type;

	public Msg() {
	}

	public Msg(String id, String producer, long timestamp, String content, String type) {
		this.id = id;
		this.producer = producer;
		this.timestamp = timestamp;
		this.content = content;
		this.type = type;
	}
}
