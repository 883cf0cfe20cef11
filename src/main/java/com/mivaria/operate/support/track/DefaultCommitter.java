/*
 * Sends each event as a form POST through Request. Each post carries the user id and device id
 * from AlContext's containers, the app id and the time in milliseconds.
 */
package com.mivaria.operate.support.track;

import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.network.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts each event, with the user, the device, the app and the time, to the tracker endpoint.
 */
public class DefaultCommitter {

    private final String endpoint;

    public DefaultCommitter(String endpoint) {
        this.endpoint = endpoint;
    }

    public void commit(String event, String data) {
        Map<String, String> body = new HashMap<>();
        body.put("event", event);
        // Null data is sent as an empty field.
        body.put("data", data == null ? "" : data);
        body.put("uid", AlContext.user().id());
        body.put("device_id", AlContext.property().deviceId());
        body.put("app_id", AlContext.options().appId);
        body.put("time", String.valueOf(System.currentTimeMillis()));
        // The result is only logged, and a failed event is not sent again.
        Request.post().api(endpoint).body(body).execute(result ->
                AlLog.v("event %s committed: %s", event, result.code()));
    }
}
