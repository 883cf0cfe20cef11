package com.mivaria.operate.extension.fab;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mivaria.operate.dll.DLLHelper;
import com.mivaria.operate.im.KeyboardMonitor;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.AlWebView;

/**
 * Puts the floating ball on the game, opens the tools page from it, and hides it while the
 * keyboard is up.
 */
public class FabController {

    private static final FabController INSTANCE = new FabController();

    AssistBallView ball;
    private KeyboardMonitor keyboardMonitor;

    public static FabController getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity) {
        // The earlier ball and its monitor go first, so at most one ball is on screen.
        remove();
        ball = AssistBallView.builder(activity).build();
        ball.setOnClickListener(v -> openTools(activity));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(ball, params);
        keyboardMonitor = new KeyboardMonitor(activity.getWindow(), false);
        // Hides the ball while the keyboard is up and shows it again when the keyboard goes.
        keyboardMonitor.start((visible, deltaHeight) -> ball.setVisibility(visible ? View.GONE : View.VISIBLE));
    }

    public void remove() {
        // keyboardMonitor is set whenever ball is, so the release below runs only after show.
        if (ball == null) {
            return;
        }
        // The monitor is released first, so no visibility change lands on a ball that is being
        // removed.
        keyboardMonitor.release();
        ((ViewGroup) ball.getParent()).removeView(ball);
        // Cleared so that updateContent and a second remove do nothing.
        ball = null;
    }

    /**
     * Customer-service news on the ball: {@code hide} clears it, an empty text shows the red dot,
     * any other text the bubble.
     */
    public void updateContent(boolean hide, String text) {
        if (ball != null) {
            ball.updateContent(hide, text);
        }
    }

    /** The tools page from the config, full screen over the game, with the tools' bridge. */
    void openTools(Activity activity) {
        // Each tap on the ball builds a new web view and a new dialog.
        AlWebView webView = new AlWebView(activity);
        // The page reaches the bridge as window.DLLHelper.
        webView.addJavascriptInterface(new DLLHelper(webView), DLLHelper.NAME);
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(webView);
        // The config must already be loaded when the ball is tapped; toolsUrl is read from it at
        // that moment.
        webView.loadUrl(OperateProvider.getInstance().getConfig().toolsUrl);
        dialog.show();
    }
}
