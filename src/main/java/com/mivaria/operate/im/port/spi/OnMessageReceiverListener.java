/*
 * Receives each batch of pushed messages delivered to the app.
 */
package com.mivaria.operate.im.port.spi;

import com.mivaria.operate.im.port.api.PushResult;

import java.util.List;

public interface OnMessageReceiverListener {
    void onMessageReceived(List<PushResult> results);
}
