/*
 * Chooses the message codec from a process-wide type name: "msgpack" in any case gives
 * MessagePack, anything else, null included, gives JSON.
 */
package com.ralvalor.sc.codec;

/**
 * 序列化插件工厂: "json"(默认) 或 "msgpack"
 */
public class CodecFactory {
	private static final String MSGPACK = "msgpack";
	/**
	 * Volatile so a type set on one thread is seen by getCodec on others; each getCodec call
	 * builds a new codec.
	 */
	private static volatile String type = "json";

	public static void setCodec(String codecType) {
		type = codecType;
	}

	public static Codec getCodec() {
		return MSGPACK.equalsIgnoreCase(type) ? new MsgPackCodec() : new JsonCodec();
	}

	/**
	 * Always MessagePack, whatever type is set.
	 */
	public static Codec getMsgCodec() {
		return new MsgPackCodec();
	}
}
