/*
 * Holds the result of an SDK call: its code, message and optional data.
 */
package com.mivaria.operate.support;

/**
 * The outcome of an SDK call: code 0 is success; a transport failure carries {@link #TRANSPORT_ERROR}.
 */
public class AlResult<T> {

    /**
     * Request uses this code when no parsable answer came back, for example on a refused
     * connection or a malformed JSON body.
     */
    public static final int TRANSPORT_ERROR = -101;

    private final int code;
    private final String message;
    private final T data;

    public AlResult(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * Any other code fails, including the -1 that Response gives when the code is missing.
     */
    public boolean success() {
        return code == 0;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public T data() {
        return data;
    }

    @Override
    public String toString() {
        return "AlResult{code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
