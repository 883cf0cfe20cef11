package com.mivaria.operate.extension.ics;

/**
 * Customer service: its messages reach the player on the floating ball.
 */
public class CustomerProvider {

    private static final CustomerProvider INSTANCE = new CustomerProvider();

    public static CustomerProvider getInstance() {
        return INSTANCE;
    }

    public void start() {
    }
}
