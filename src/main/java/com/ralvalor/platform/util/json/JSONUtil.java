/*
 * Reads JSON from a stream into a typed Java object with one shared Jackson ObjectMapper, turning
 * any IOException into the checked JSONException.
 */
package com.ralvalor.platform.util.json;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

/**
 * JSON工具(Jackson)
 */
public final class JSONUtil {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * The TypeReference carries the full generic type, so a result such as a list is built with
     * its element type.
     */
    public static <T> T toJavaBean(InputStream inputStream, TypeReference<T> typeReference) throws JSONException {
        try {
            return MAPPER.readValue(inputStream, typeReference);
        } catch (IOException e) {
            throw new JSONException(e);
        }
    }
}
