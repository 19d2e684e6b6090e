/*
 * Encodes a Msg as UTF-8 JSON text with Gson and decodes it back, mapping the public fields by
 * name.
 */
package com.ralvalor.sc.codec;

import com.google.gson.Gson;
import com.ralvalor.sc.model.Msg;

import java.nio.charset.StandardCharsets;

/**
 * JSON序列化(Gson), 解析失败时抛出 JsonSyntaxException
 */
public class JsonCodec implements Codec {
	private Gson gson = new Gson();

	@Override
	public byte[] serialize(Msg msg) {
		return gson.toJson(msg).getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public Msg deSerialize(byte[] body) {
		// The whole body is decoded as UTF-8 before parsing, so text in another encoding would be
		// misread.
		return gson.fromJson(new String(body, StandardCharsets.UTF_8), Msg.class);
	}
}
