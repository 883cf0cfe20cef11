/*
 * Tests the floating ball that sign-in adds to the game's content view: its dot and text states
 * and the width each one gives, its fade and tuck after an idle time, the tap that opens the tools
 * page, and hiding while a keyboard is up. It also drives KeyboardMonitor directly. A keyboard is
 * simulated by shrinking the default display's height and dispatching a global layout. The Config
 * qualifiers fix a 360 by 780 dp screen at xxhdpi, which has three pixels per dp.
 */
package com.mivaria.operate.extension.fab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.mivaria.operate.TestEnv;
import com.mivaria.operate.api.TheeOptions;
import com.mivaria.operate.component.notch.NotchScreenCompat;
import com.mivaria.operate.im.KeyboardMonitor;
import com.mivaria.operate.provider.OperateProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class FabTest {

    /**
     * Must equal the qualifier's height in pixels: 780 dp × 3 = 2340 px.
     */
    static final int SCREEN = 2340;

    /** Shrinks the game window's visible frame from the full screen by this height, as a keyboard does, and lays out. */
    static void keyboard(Activity activity, int height) {
        // A negative height makes the display taller than the screen; the notch case uses this.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(SCREEN - height);
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Before
    public void setUp() throws Exception {
        TestEnv.server();
    }

    static void measure(View view) {
        // A measure spec of 0 is UNSPECIFIED with size 0, so the view reports the width it wants,
        // which depends on its alpha and mode.
        view.measure(0, 0);
    }

    @Test
    public void signInPutsTheBallOnTheGameWithDotBubbleTuckToolsAndKeyboard() throws Exception {
        Activity game = TestEnv.signedIn();
        AssistBallView ball = FabController.getInstance().ball;
        assertTrue(ball instanceof AssistScrollerView);
        assertTrue(ball.getParent() == game.findViewById(android.R.id.content));
        assertEquals(0, ball.getLeft());
        // With no dot or text, the ball sits at the left edge and its width is conf.dimen.size.
        assertEquals(ball.conf.dimen.size, ball.getWidth());

        FabController.getInstance().updateContent(false, "");
        assertTrue(ball.showDot);
        FabController.getInstance().updateContent(false, "New");
        // The width is checked only after the main looper runs, because the new layout is applied
        // there.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ball.showText);
        assertEquals(ball.conf.dimen.width, ball.getWidth());
        FabController.getInstance().updateContent(true, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ball.showDot || ball.showText);
        assertEquals(ball.conf.dimen.size, ball.getWidth());

        // idle: it fades and tucks half into its edge; a touch brings it back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AssistScrollerView.IDLE_MILLIS + 500));
        assertEquals(AssistScrollerView.TUCKED_ALPHA, ball.alpha);
        assertEquals(1f, ball.progress, 0f);
        assertEquals(AssistScrollerView.TUCKED_ROTATION, ball.rotation);
        long now = SystemClock.uptimeMillis();
        // A down event at (10, 10) inside the ball puts it back at full alpha with progress 0.
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(255, ball.alpha);
        assertEquals(0f, ball.progress, 0f);
        assertTrue(ball.isIdle);

        // a tap opens the config's tools page
        WebView page = FabTestAccess.openTools();
        // The tools page loaded is the toolsUrl from the provider's config, and the server's
        // config makes it end in /tools.html.
        assertEquals(OperateProvider.getInstance().getConfig().toolsUrl, shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/tools.html"));

        // the keyboard hides it
        keyboard(game, 700);
        // A 700 px drop hides the ball, and a full-height frame shows it again.
        assertEquals(View.GONE, ball.getVisibility());
        keyboard(game, 0);
        assertEquals(View.VISIBLE, ball.getVisibility());
        FabController.getInstance().remove();
        assertNull(ball.getParent());
    }

    @Test
    public void keyboardMonitorKeepsABaselineAndReportsPastTheThreshold() throws Exception {
        Activity game = TestEnv.signedIn(new TheeOptions("1001", true, true));
        List<String> changes = new ArrayList<>();
        KeyboardMonitor monitor = new KeyboardMonitor(game.getWindow(), false);
        monitor.start((visible, delta) -> changes.add(visible + " " + delta));
        // Each call to keyboard gives one layout. With a 2340 px baseline, a 150 px drop is not
        // reported and a 700 px drop is, so the threshold lies between 150 and 700 px.
        keyboard(game, 0); // the first layout only records the baseline
        keyboard(game, 150); // under the threshold
        assertEquals("[]", changes.toString());
        keyboard(game, 700); // the baseline stayed at the full screen: 700 down
        keyboard(game, 0);
        assertEquals("[true 700, false 700]", changes.toString());
        assertEquals(SCREEN, monitor.getRootViewMaxVisibleHeight());
        monitor.release();
        // Releasing the monitor sends one more report, with visible false, to the listener.
        assertTrue(changes.get(2).startsWith("false "));

        // a given baseline reports at the first layout; one taller than the screen is only recorded
        changes.clear();
        // The layout at 2340 − 700 = 1640 px reports "true 700" against the given baseline of 2340
        // px. The tall monitor keeps its 2840 px baseline and does not count the keyboard as
        // visible.
        KeyboardMonitor given = new KeyboardMonitor(game.getWindow(), SCREEN);
        given.start((visible, delta) -> changes.add(visible + " " + delta));
        KeyboardMonitor tall = new KeyboardMonitor(game.getWindow(), SCREEN + 500);
        tall.start((visible, delta) -> changes.add("tall " + visible));
        keyboard(game, 700);
        assertEquals("[true 700]", changes.toString());
        assertFalse(tall.isKeyboardVisible());
        given.release();
        tall.release();

        // notched portrait: a frame taller than the screen by up to the status bar is a baseline
        changes.clear();
        int status = NotchScreenCompat.statusHeight(game);
        KeyboardMonitor notched = new KeyboardMonitor(game.getWindow(), false);
        notched.start((visible, delta) -> changes.add(visible + " " + delta));
        // The first frame is 2340 + status px and becomes the baseline. The next is 1640 + status
        // px, so the drop is (2340 + status) − (1640 + status) = 700.
        keyboard(game, -status);
        keyboard(game, 700 - status);
        assertEquals("[true 700]", changes.toString());
        notched.release();
    }

    @Test
    public void ballWithTextOnTheRightIsNarrowOnlyAtTuckedAlpha() throws Exception {
        TestEnv.signedIn();
        AssistBallView ball = FabController.getInstance().ball;
        // On the right with text, the measured width depends on alpha: conf.dimen.size at
        // TUCKED_ALPHA, and the wider conf.dimen.width at 255.
        ball.mode = AssistBallView.MODE_RIGHT;
        ball.updateContent(false, "Hi");
        ball.setAlpha(AssistScrollerView.TUCKED_ALPHA);
        measure(ball);
        assertEquals(ball.conf.dimen.size, ball.getMeasuredWidth());
        ball.setAlpha(255);
        measure(ball);
        assertEquals(ball.conf.dimen.width, ball.getMeasuredWidth());
    }
}
