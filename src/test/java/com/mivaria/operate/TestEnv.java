package com.mivaria.operate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.api.TheeOptions;
import com.mivaria.operate.main.initialize.Initializer;
import com.mivaria.operate.provider.OperateProvider;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * What the tests share: one stand-in server for the run (its answers reset for each test), a game
 * activity pointed at it, and a wait that runs the main looper.
 */
public final class TestEnv {

    private static StandInServer server;

    /** The game's answers from TheeOperate.init, as "success,code,message". */
    public static final List<String> answers = new ArrayList<>();

    public static StandInServer server() throws Exception {
        // One server serves the whole run. Later calls only reset what it answers and what it has
        // recorded, so each test starts from the data file.
        if (server == null) {
            server = new StandInServer(0);
        }
        // Every key in the data file overwrites the server's copy, which undoes a test's edits
        // such as extra coupon items. Keys found only in server.data stay.
        JSONObject fresh = new JSONObject(new String(Files.readAllBytes(StandInServer.DATA)));
        for (java.util.Iterator<String> keys = fresh.keys(); keys.hasNext(); ) {
            String key = keys.next();
            server.data.put(key, fresh.get(key));
        }
        // Cleared so that counts such as the number of exposure events start at zero in each test.
        server.requests.clear();
        server.events.clear();
        server.savedState = null;
        return server;
    }

    /** A new game activity, with the SDK's statics back at their start and sdk_ext.properties naming this domain. */
    public static Activity game(String domain) throws Exception {
        // The SDK keeps this state in statics that outlive a test. Without the reset, a second
        // init in the same run would see the previous test's state.
        Initializer.state = Initializer.STATE_IDLE;
        Initializer.listener = null;
        // The provider's private singleton field is nulled by reflection, so the next init does
        // not reuse the last test's provider.
        Field instance = OperateProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        answers.clear();
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // FileWriter truncates the file, so the file only ever names this test's domain.
        try (FileWriter out = new FileWriter(new File(dir, Initializer.PROPERTIES_FILE_NAME))) {
            out.write(Initializer.API_DOMAIN_KEY + "=" + domain + "\n");
        }
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the SDK as a game does, against the server as the test left it, and waits for its answer. */
    public static Activity signedIn() throws Exception {
        return signedIn(new TheeOptions("1001", false, false));
    }

    public static Activity signedIn(TheeOptions options) throws Exception {
        // server() runs only when no server exists yet. Calling it here would reset the data a
        // test has just changed before signing in.
        Activity activity = game((server == null ? server() : server).base());
        start(activity, options);
        await(() -> !answers.isEmpty());
        return activity;
    }

    /** Calls TheeOperate.init on this game as a game does; the answer goes to {@link #answers}. */
    public static void start(Activity activity, TheeOptions options) {
        TheeOperate.init(activity, options, (success, code, message) ->
                answers.add(success + "," + code + "," + message));
    }

    /**
     * Polls for up to 10 s. Each round idles the main looper so posted work runs, then sleeps 10
     * ms so background threads can progress.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        // One last check, so a condition that became true right at the deadline still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
