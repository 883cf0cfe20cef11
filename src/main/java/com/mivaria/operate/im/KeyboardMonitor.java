package com.mivaria.operate.im;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.component.notch.NotchScreenCompat;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.Res;

/**
 * Watches the decor view's visible frame on every global layout and reports the keyboard as shown
 * or hidden when that height moves by more than the threshold.
 */
public class KeyboardMonitor {

    private static final int THRESHOLD_HEIGHT = 200;

    private final View rootView;
    private OnChangedListener onChangedListener;

    private boolean keyboardVisible;
    private int rootViewVisibleHeight;
    private int rootViewMaxVisibleHeight;
    private int deltaHeight;

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    public int getRootViewMaxVisibleHeight() {
        return rootViewMaxVisibleHeight;
    }

    /**
     * Detect a listener to be notified when keyboard slides out or close
     */
    public interface OnChangedListener {
        /**
         * Callback when keyboard slides out or close
         * <p>
         * If keyboard visible This param will be true, else will be false
         *
         * @param visible
         */
        void onKeyboardChanged(boolean visible, int deltaHeight);
    }

    /**
     * The given height becomes the first baseline, so the first layout can report a change at once
     * instead of only recording a height.
     */
    public KeyboardMonitor(Window window, int rootViewVisibleHeight) {
        this(window, false);
        this.rootViewVisibleHeight = rootViewVisibleHeight;
    }

    public KeyboardMonitor(final Window window, final boolean forcePortrait) {
        this.rootView = window.getDecorView();

        AlLog.v("[FAB-KB] keyboard monitor id %s", hashCode());
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);

                int visibleHeight = r.height();
                int screenHeight = Res.screenHeight();

                AlLog.v("[FAB-KB] objectId: %s, hasNotch: %s, statusBarHeight:%s, portrait: %s", KeyboardMonitor.this.hashCode(), NotchScreenCompat.hasNotch(), NotchScreenCompat.statusHeight(window.getContext()), (forcePortrait || TheeOperate.getOptions().isPortrait()));

                int offset = 0;
                if (NotchScreenCompat.hasNotch() && (forcePortrait || TheeOperate.getOptions().isPortrait())) {
                    offset = NotchScreenCompat.statusHeight(window.getContext());
                }
                AlLog.v("[FAB-KB] keyboard monitor: %s, %s, %s, %s", rootViewVisibleHeight, offset, screenHeight, visibleHeight);
                // The first layout, or a baseline taller than the screen, only records a baseline;
                // nothing is reported until a later layout differs from it. On a notched portrait
                // screen the status bar height is allowed for before rejecting the baseline.
                if (rootViewVisibleHeight == 0 || rootViewVisibleHeight - offset > screenHeight) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }

                // An unchanged height is ignored.
                if (rootViewVisibleHeight == visibleHeight) {
                    return;
                }
                // 计算键盘高度
                deltaHeight = rootViewVisibleHeight - visibleHeight;
                // A drop of more than 200 px counts as the keyboard opening, e.g. 1800 to 1100
                // gives a delta of 700; smaller changes are left to the growth check below.
                if (deltaHeight > THRESHOLD_HEIGHT) {
                    // Will not be notified repeatedly when changed listener is null
                    if (onChangedListener != null) {
                        // callback keyboard visible
                        keyboardVisible = true;
                        onChangedListener.onKeyboardChanged(true, deltaHeight);
                    }

                    // The baseline moves to the new height even with no listener, so later layouts
                    // compare against the latest frame.
                    rootViewVisibleHeight = visibleHeight;
                    if (rootViewMaxVisibleHeight < rootViewVisibleHeight) {
                        rootViewMaxVisibleHeight = rootViewVisibleHeight;
                    }
                } else {
                    // Growth of more than 200 px counts as closing; the reported delta is this
                    // growth, not the stored deltaHeight.
                    if ((visibleHeight - rootViewVisibleHeight) > THRESHOLD_HEIGHT) {
                        // Will not be notified repeatedly when changed listener is null
                        if (onChangedListener != null) {
                            // callback keyboard hidden
                            keyboardVisible = false;
                            onChangedListener.onKeyboardChanged(false, visibleHeight - rootViewVisibleHeight);
                        }

                        rootViewVisibleHeight = visibleHeight;
                        if (rootViewMaxVisibleHeight < rootViewVisibleHeight) {
                            rootViewMaxVisibleHeight = rootViewVisibleHeight;
                        }
                    }
                }
            }
        };
    }



    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Only one listener is held; calling this again replaces it and keeps the layout listener
     * registered once.
     */
    public void start(OnChangedListener onChangedListener) {
        this.onChangedListener = onChangedListener;
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Always tells the listener the keyboard is hidden, passing the last opening delta, even when
     * it was never shown.
     */
    public void release() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        if (onChangedListener != null) {
            onChangedListener.onKeyboardChanged(false, deltaHeight);
        }
    }
}
