/*
 * Immutable error code and message; toString of code 3 with a null message gives ZRError{code=3,
 * message=null}.
 */
package com.sytevo.lantian.vhaiw;

/**
 * SDK 错误: 错误码和错误信息
 */
public class ZRError {
    private final int code;
    private final String message;

    public ZRError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ZRError{code=" + code + ", message=" + message + "}";
    }
}
