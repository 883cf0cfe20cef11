package com.mivaria.operate.im.port.api;

/**
 * The IM connection's state.
 */
public enum State {
    /**
     * ImConnection goes OFFLINE to CONNECTING to ONLINE, then back to OFFLINE.
     */
    OFFLINE, CONNECTING, ONLINE
}
