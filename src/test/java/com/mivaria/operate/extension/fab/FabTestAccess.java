package com.mivaria.operate.extension.fab;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.shadows.ShadowDialog;

/** Lets other tests tap the ball as the player does. */
public final class FabTestAccess {
    /** Taps the ball and returns the tools page that it opens. */
    public static WebView openTools() {
        FabController.getInstance().ball.performClick();
        // Expects the tools page to be the first child of the latest dialog's content view. Every
        // caller depends on that layout.
        return (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }
}
