package com.mivaria.operate.support.network;

import java.util.Map;

/**
 * Sees every answer before it is parsed: the url, the response headers and the body.
 */
public interface AfterMiddleware {
    /**
     * Runs on the request thread, in the order added, and only when the server answered with a
     * success status.
     */
    void handle(String url, Map<String, String> headers, byte[] bytes);
}
