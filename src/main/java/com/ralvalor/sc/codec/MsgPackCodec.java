/*
 * Encodes a Msg in binary MessagePack form through Jackson with a MessagePack factory and decodes
 * it back; each instance keeps its own mapper.
 */
package com.ralvalor.sc.codec;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvalor.sc.model.Msg;

import java.io.IOException;

import org.msgpack.jackson.dataformat.MessagePackFactory;

/**
 * MessagePack序列化
 */
public class MsgPackCodec implements Codec {
	/**
	 * Jackson writes Msg's public fields as a map keyed by field name, the same names the JSON
	 * form uses.
	 */
	private ObjectMapper mapper = new ObjectMapper(new MessagePackFactory());

	@Override
	public byte[] serialize(Msg msg) throws IOException {
		return mapper.writeValueAsBytes(msg);
	}

	@Override
	public Msg deSerialize(byte[] body) throws IOException {
		return mapper.readValue(body, Msg.class);
	}
}
