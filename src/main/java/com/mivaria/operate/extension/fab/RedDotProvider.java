package com.mivaria.operate.extension.fab;

/**
 * Whether the ball's red dot (or bubble) is hidden.
 */
public class RedDotProvider {

    private static final RedDotProvider INSTANCE = new RedDotProvider();

    /**
     * Starts hidden until setHidden(false) is called.
     */
    private boolean hidden = true;

    public static RedDotProvider getInstance() {
        return INSTANCE;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
