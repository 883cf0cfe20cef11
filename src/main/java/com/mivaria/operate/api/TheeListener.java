package com.mivaria.operate.api;

/**
 * The game's answer from {@link TheeOperate#init}: success, a code (0 on success) and a message.
 */
public interface TheeListener {
    /**
     * The code is 0 on success; branch on success and code rather than on message.
     */
    void onResult(boolean success, int code, String message);
}
