/*
 * Reads the server's IM stream on a daemon thread. open starts a reader that posts to the
 * im-stream API, moves from CONNECTING to ONLINE once the response opens, and turns each non-blank
 * line into a Bundle broadcast to the app. close marks the connection closed, disconnects it on
 * another thread and reports OFFLINE. The state and the live connection are volatile because the
 * reader thread and callers of close share them.
 */
package com.mivaria.operate.im.port.model.remote;

import android.content.Context;
import android.os.Bundle;

import com.mivaria.operate.im.port.api.State;
import com.mivaria.operate.provider.ApiProvider;
import com.mivaria.operate.support.AlLog;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The daemon's long-lived request to the server's IM stream: one JSON message a line. Each state
 * change and each message goes to the app.
 */
public class ImConnection {

    private final Context context;
    private volatile State state = State.OFFLINE;
    private volatile HttpURLConnection connection;
    private volatile boolean closed;
    private Thread reader;

    public ImConnection(Context context) {
        this.context = context;
    }

    public State state() {
        return state;
    }

    public synchronized void open() {
        // A second open does nothing while the reader lives and the connection is not closed.
        // After close or a dropped stream, a fresh thread is started.
        if (reader != null && reader.isAlive() && !closed) {
            return;
        }
        closed = false;
        reader = new Thread(this::read, "im-stream");
        // As a daemon thread, the reader never keeps the process's JVM from exiting.
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Closes the connection: it is offline at once, and nothing more is delivered. The socket is
     * let go on a thread of its own, as the JDK's stream waits there for the blocked read.
     */
    public void close() {
        closed = true;
        HttpURLConnection open = connection;
        if (open != null) {
            Thread release = new Thread(open::disconnect, "im-release");
            release.setDaemon(true);
            release.start();
        }
        moveTo(State.OFFLINE);
    }

    private void moveTo(State next) {
        state = next;
        ServiceHelper.sendState(context, next);
    }

    private void read() {
        moveTo(State.CONNECTING);
        try {
            ApiProvider.initialize();
            connection = (HttpURLConnection) new URL(ApiProvider.api("im-stream")).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                moveTo(State.ONLINE);
                // closed is checked before each read and again before delivery, so nothing is
                // delivered after close, not even a line that was already read.
                for (String line; !closed && (line = in.readLine()) != null; ) {
                    if (!closed && !line.trim().isEmpty()) {
                        deliver(new JSONObject(line));
                    }
                }
            }
        } catch (Exception e) {
            AlLog.e("[IM] stream closed: %s", e.getMessage());
        } finally {
            // When closed is set, close has already reported OFFLINE, so the reader does not
            // report it a second time.
            connection = null;
            if (!closed) {
                moveTo(State.OFFLINE);
            }
        }
    }

    private void deliver(JSONObject message) {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = message.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Every value is stored as a string through optString; for example,
            // {"id":7,"content":"hi"} gives id "7" and content "hi".
            bundle.putString(key, message.optString(key));
        }
        ArrayList<Bundle> notifies = new ArrayList<>();
        notifies.add(bundle);
        ServiceHelper.sendMessages(context, notifies);
    }
}
