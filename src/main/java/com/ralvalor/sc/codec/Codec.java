/*
 * Contract for turning a Msg into message-body bytes and back, implemented by JsonCodec and
 * MsgPackCodec and chosen through CodecFactory.
 */
package com.ralvalor.sc.codec;

import com.ralvalor.sc.model.Msg;

import java.io.IOException;

/**
 * 消息序列化插件
 */
public interface Codec {
	byte[] serialize(Msg msg) throws IOException;

	Msg deSerialize(byte[] body) throws IOException;
}
