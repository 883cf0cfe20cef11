/*
 * Wraps one user-agent string, and toString returns it unchanged.
 */
package com.mivaria.operate.support.network;

public class UserAgent {

    private final String agent;

    public UserAgent(String agent) {
        this.agent = agent;
    }

    @Override
    public String toString() {
        return agent;
    }
}
