/*
 * One shared instance holds the process's IM listeners. Message listeners accumulate in a list,
 * while only one socket-state listener is kept.
 */
package com.mivaria.operate.im.port.control;

import com.mivaria.operate.im.port.spi.OnMessageReceiverListener;
import com.mivaria.operate.im.port.spi.OnSocketStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's IM listeners.
 */
public class IMContext {

    private static final IMContext INSTANCE = new IMContext();

    /**
     * messageListeners returns this list directly, so callers see the live list and not a copy.
     */
    private final List<OnMessageReceiverListener> messageListeners = new ArrayList<>();
    private OnSocketStateListener socketStateListener;

    public static IMContext getInstance() {
        return INSTANCE;
    }

    public List<OnMessageReceiverListener> messageListeners() {
        return messageListeners;
    }

    public OnSocketStateListener socketStateListener() {
        return socketStateListener;
    }

    public void addMessageListener(OnMessageReceiverListener listener) {
        messageListeners.add(listener);
    }

    /**
     * Replaces any earlier listener, and passing null clears it.
     */
    public void setSocketStateListener(OnSocketStateListener listener) {
        socketStateListener = listener;
    }
}
