package com.mivaria.operate.extension.fab;

/** Lets other tests tap the ball as the player does. */
public final class FabTestAccess {
    public static void tapBall() {
        FabController.getInstance().ball.performClick();
    }
}
