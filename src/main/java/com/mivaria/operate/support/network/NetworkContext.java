package com.mivaria.operate.support.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What every request carries: the user agent and the headers, and the middlewares run on each answer.
 */
public class NetworkContext {

    static String userAgent;
    /**
     * Never null: setHeaders turns null into an empty map, so send() can loop over it without a
     * check.
     */
    static Map<String, String> headers = new HashMap<>();
    /**
     * Run in the order they were added; additions should be done before requests start, since the
     * list is read on the request thread.
     */
    static final List<AfterMiddleware> afterMiddlewares = new ArrayList<>();

    public static void setUserAgent(String agent) {
        userAgent = agent;
    }

    public static void setHeaders(Map<String, String> map) {
        headers = map == null ? new HashMap<>() : map;
    }

    public static void addAfterMiddleware(AfterMiddleware middleware) {
        afterMiddlewares.add(middleware);
    }
}
