/*
 * Checked wrapper that JSONUtil throws when Jackson cannot read its input, keeping the original
 * exception as the cause.
 */
package com.ralvalor.platform.util.json;

/**
 * JSON转换失败
 */
public class JSONException extends Exception {
    private static final long serialVersionUID = 1L;

    public JSONException(Throwable cause) {
        super(cause);
    }
}
