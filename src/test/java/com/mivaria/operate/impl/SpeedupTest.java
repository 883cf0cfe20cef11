/*
 * Drives the speed-up feature end to end under Robolectric: sign in against StandInServer, open
 * the tools WebView from the floating ball, call the page's JavaScript bridge, and read back the
 * callback JS it evaluates. The assertions follow each call into three places: SpeedupNative.rate,
 * the SDK's live SpeedupConfig, and the state posted to tool-speedupSave, which the server merges
 * into the next tool-config. Other tests cover minimal mode's control and guide, restoring saved
 * state at sign-in, failures worded for the page, and the two ways the speed engine starts. setUp
 * resets the game config, GameTool's speedup field and the native rate, since all outlive a single
 * test.
 */
package com.mivaria.operate.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.mivaria.operate.TestEnv;
import com.mivaria.operate.dll.DLLHelper;
import com.mivaria.operate.extension.fab.FabTestAccess;
import com.mivaria.operate.impl.speedup.Speedup;
import com.mivaria.operate.impl.speedup.SpeedupConfig;
import com.mivaria.operate.impl.speedup.SpeedupNative;
import com.mivaria.operate.support.Res;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedupTest {

    /**
     * The bridge answers by evaluating a call to one of these JS function names, for example
     * onSuccess("true", "0", "Rate changed").
     */
    static final String CALLBACKS = "{\"onSuccess\":\"onSuccess\",\"onFailure\":\"onFailure\"}";

    StandInServer server;
    Activity game;
    WebView page;
    DLLHelper bridge;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.server();
        GameTool.getInstance().configManager().gameConfig = new GameTool.GameConfig();
        // Clearing the field by reflection keeps an engine set up by an earlier test from carrying
        // over.
        ReflectionHelpers.setField(GameTool.getInstance(), "speedup", null);
        // rate is a static field and survives between tests; 1 is normal speed.
        SpeedupNative.rate = 1;
    }

    JSONObject speedupJson() throws Exception {
        // The object is the live one inside server.data, so a put here changes what the next
        // tool-config answers and must come before openTools.
        return server.data.getJSONObject("tool-config").getJSONObject("data").getJSONObject("speedupConfig");
    }

    /** Signs in, waits for the tools config and opens the tools page from the ball. */
    void openTools() throws Exception {
        game = TestEnv.signedIn();
        TestEnv.await(() -> GameTool.getInstance().configManager().gameConfig().speedupConfig != null);
        page = FabTestAccess.openTools();
        // The same object the WebView registered under DLLHelper.NAME, so invoking it is what the
        // page's JS would do.
        bridge = (DLLHelper) shadowOf(page).getJavascriptInterface(DLLHelper.NAME);
    }

    /** Calls the bridge as the page does and returns the JS that came back. */
    String call(String method, String rate) throws Exception {
        // Answers arrive asynchronously; the wait compares references with this earlier string, so
        // a new answer counts even when its text is the same.
        String before = shadowOf(page).getLastEvaluatedJavascript();
        bridge.invoke(method, CALLBACKS, rate);
        TestEnv.await(() -> shadowOf(page).getLastEvaluatedJavascript() != null && shadowOf(page).getLastEvaluatedJavascript() != before);
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    SpeedupConfig config() {
        return GameTool.getInstance().configManager().gameConfig().speedupConfig;
    }

    @Test
    public void toolsPageDrivesTheSpeedEngineAndTheServerKeepsTheState() throws Exception {
        speedupJson().put("maxRateFactor", 2.0);
        openTools();
        assertTrue(GameTool.getInstance().speedup().engineInitialized);

        assertEquals("onSuccess(\"true\", \"0\", \"Speed change on\")", call("startSpeedup", "{\"speedupRate\":3,\"isSpeedUp\":true}"));
        // With maxRateFactor 2.0, page rate 3 maps to (3 - 1) * (2.0 * 10 - 1) / 9 + 1 = 2 * 19 /
        // 9 + 1 ≈ 5.222 on the engine.
        assertEquals((3 - 1) * (2.0 * 10 - 1) / 9 + 1, SpeedupNative.rate, 1e-9);
        TestEnv.await(() -> server.savedState != null && "1".equals(server.savedState.get("open")));
        // The server keeps form values as strings, so the double is saved as "3.0".
        assertEquals("3.0", server.savedState.get("rate"));

        assertEquals("onSuccess(\"true\", \"0\", \"Rate changed\")", call("changeSpeedRate", "{\"speedupRate\":0.25,\"isSpeedUp\":false}"));
        // With isSpeedUp false the 0.25 is not put through the formula above, which would give a
        // negative rate; the engine gets 0.3.
        assertEquals(0.3, SpeedupNative.rate, 1e-9);

        // held 30 s at a changed rate: the speedup event goes out with its source
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // idleFor moves Robolectric's main-looper clock past the 30 s hold without real waiting;
        // the event is posted from another thread, hence the wait.
        TestEnv.await(() -> server.events.stream().anyMatch(e -> "speedup".equals(e.get("event"))));
        Map<String, String> event = server.events.stream().filter(e -> "speedup".equals(e.get("event"))).findFirst().get();
        // The event's data field is itself a JSON string, so it is parsed again to read the
        // source.
        assertEquals("float ball", new JSONObject(event.get("data")).getString("source"));

        assertEquals("onSuccess(\"true\", \"0\", \"Speed change off\")", call("stopSpeedup", null));
        // Stopping sets the engine back to exactly 1, hence the zero tolerance.
        assertEquals(1, SpeedupNative.rate, 0);
        TestEnv.await(() -> "0".equals(server.savedState.get("open")));

        // closed: a new rate is saved, not applied
        call("changeSpeedRate", "{\"speedupRate\":5,\"isSpeedUp\":true}");
        assertEquals(1, SpeedupNative.rate, 0);
        TestEnv.await(() -> "5.0".equals(server.savedState.get("rate")));

        // the next tool-config hands the saved state back
        GameTool.getInstance().loadConfig();
        // loadConfig fetches tool-config again, and the server merges the last saved rate and
        // is_speed_up into speedupConfig.
        TestEnv.await(() -> config() != null && config().rate == 5.0 && config().isSpeedUp);
    }

    @Test
    public void minimalModeShowsTheControlAndItsGuideAndTheControlTurnsSpeedOnAndOff() throws Exception {
        openTools();
        bridge.invoke("exitMinimalMode", null, null); // no control yet, and no callbacks to answer
        // Lets any posted work from the unanswered call finish before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onSuccess(\"true\", \"0\", \"Minimal mode on\")", call("enterMinimalMode", null));
        View control = game.findViewById(Res.id("thee_ope_speed_state_ll"));
        View known = game.findViewById(Res.id("thee_ope_speed_guide_bt_known"));
        assertNotNull(control);
        assertNotNull(game.findViewById(Res.id("thee_ope_speed_guide_iv_curve")));
        // Tapping the guide's button removes the guide; with speed off the control shows the pause
        // image.
        known.performClick();
        assertNull(game.findViewById(Res.id("thee_ope_speed_guide_bt_known")));
        assertEquals(Res.drawable("thee_ope_speed_pause"), shadowOf(((android.widget.ImageView) game.findViewById(Res.id("thee_ope_speed_state_iv"))).getDrawable()).getCreatedFromResId());

        // Each tap flips config().open and swaps the image between start and pause; idle runs the
        // posted UI work first.
        control.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(config().open);
        assertEquals(Res.drawable("thee_ope_speed_start"), shadowOf(((android.widget.ImageView) game.findViewById(Res.id("thee_ope_speed_state_iv"))).getDrawable()).getCreatedFromResId());
        control.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(config().open);

        assertEquals("onSuccess(\"true\", \"0\", \"Minimal mode off\")", call("exitMinimalMode", null));
        assertNull(game.findViewById(Res.id("thee_ope_speed_state_ll")));
        TestEnv.await(() -> "0".equals(server.savedState.get("minimal")));
    }

    @Test
    public void savedOpenRateAndMinimalModeComeBackAfterSignIn() throws Exception {
        Map<String, String> saved = new HashMap<>();
        saved.put("open", "1");
        saved.put("rate", "2.0");
        saved.put("minimal", "1");
        saved.put("is_speed_up", "1");
        // Set before sign-in so that the first tool-config already carries it.
        server.savedState = saved;
        game = TestEnv.signedIn();
        // Rate and minimal control both come back from the saved state alone, with no bridge call.
        TestEnv.await(() -> SpeedupNative.rate == 2.0 && game.findViewById(Res.id("thee_ope_speed_state_ll")) != null);
    }

    @Test
    public void failuresSayWhyInWords() throws Exception {
        // An empty firstAddress keeps the engine from starting, so each speed call below fails
        // with the reason.
        speedupJson().put("firstAddress", "");
        openTools();
        assertFalse(GameTool.getInstance().speedup().engineInitialized);
        assertEquals("onFailure(\"false\", \"1\", \"Could not start the speed change: the speed engine is not ready\")",
                call("startSpeedup", "{\"speedupRate\":3,\"isSpeedUp\":true}"));
        assertEquals("onFailure(\"false\", \"1\", \"Could not stop the speed change: the speed engine is not ready\")",
                call("stopSpeedup", null));
        // The minimal-mode failure carries the reason without an action prefix.
        assertEquals("onFailure(\"false\", \"1\", \"the speed engine is not ready\")", call("enterMinimalMode", null));
        for (String method : new String[]{"startSpeedup", "stopSpeedup", "changeSpeedRate"}) {
            bridge.invoke(method, null, null); // no callbacks: the failure answers nothing
        }
        shadowOf(Looper.getMainLooper()).idle();

        // The address is set on the live config and initSpeedEngine is run again, so the engine
        // starts without a new sign-in.
        config().firstAddress = "4096";
        assertTrue(GameTool.getInstance().speedup().initSpeedEngine(game));
        // With the engine ready, a call without the rate argument fails on the rate instead.
        assertEquals("onFailure(\"false\", \"1\", \"Could not start the speed change: the rate is missing\")",
                call("startSpeedup", null));
        assertEquals("onFailure(\"false\", \"1\", \"Could not change the rate: the rate is missing\")",
                call("changeSpeedRate", null));
    }

    @Test
    public void engineStartsByNamesOrByAddresses() throws Exception {
        game = TestEnv.signedIn();
        TestEnv.await(() -> config() != null);
        SpeedupConfig config = new SpeedupConfig();
        // A fresh config replaces the signed-in one, so only the fields set below take part.
        GameTool.getInstance().configManager().gameConfig = new GameTool.GameConfig();
        GameTool.getInstance().configManager().gameConfig.speedupConfig = config;
        // Mode 1 starts the engine by library and symbol names; mode 0 starts it by two addresses.
        config.initType.mode = 1;
        config.initType.libName = "libgame.so";
        config.initType.symbolName = "clock_gettime";
        assertFalse(new Speedup().initSpeedEngine(game)); // mode 1 needs the library name too
        config.libraryName = "libgame.so";
        assertTrue(new Speedup().initSpeedEngine(game));

        config.initType.mode = 0;
        config.libraryName = "libunity.so";
        config.firstAddress = "4096";
        config.secondAddress = "";
        assertFalse(new Speedup().initSpeedEngine(game)); // unity needs both addresses
        config.secondAddress = "8192";
        assertTrue(new Speedup().initSpeedEngine(game));
        config.firstAddress = "0x10";
        assertFalse(new Speedup().initSpeedEngine(game)); // not a decimal address
    }
}
