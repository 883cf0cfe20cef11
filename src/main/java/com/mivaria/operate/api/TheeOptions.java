package com.mivaria.operate.api;

/**
 * What the game tells the SDK about itself.
 */
public class TheeOptions {

    /**
     * All fields are final and set only in the constructor, so an instance never changes after it
     * is made.
     */
    private final String gameId;
    private final boolean portrait;
    private final boolean compatNotch;

    public TheeOptions(String gameId, boolean portrait, boolean compatNotch) {
        this.gameId = gameId;
        this.portrait = portrait;
        this.compatNotch = compatNotch;
    }

    public String getGameId() {
        return gameId;
    }

    public boolean isPortrait() {
        return portrait;
    }

    /**
     * Whether the game draws into a notched screen's cutout, so the SDK allows for the status bar.
     */
    public boolean compatNotch() {
        return compatNotch;
    }

    @Override
    public String toString() {
        // Only for logs; it includes the gameId.
        return "TheeOptions{gameId=" + gameId + ", portrait=" + portrait + ", compatNotch=" + compatNotch + "}";
    }
}
