/*
 * Runs ExampleGame under Robolectric after writing sdk_ext.properties with the API domain. It then
 * pumps the main looper until the game's listener sets answer or 15 seconds pass.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import java.io.File;
import java.io.FileWriter;

/**
 * Runs the example game under Robolectric against the stand-in server, through sdk_ext.properties
 * as a tester's device would: one started here, or the one at -Dsdk.domain.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        try (FileWriter out = new FileWriter(new File(dir, "sdk_ext.properties"))) {
            String domain = System.getProperty("sdk.domain");
            // The sdk.domain system property wins when it is set; otherwise the base of a
            // StandInServer created here is used. The file is written before the activity is
            // built.
            out.write("sdk_api_domain=" + (domain != null ? domain : new StandInServer(0).base()) + "\n");
        }
        ExampleGame game = Robolectric.buildActivity(ExampleGame.class).setup().get();
        // Each pass idles the main looper so that callbacks posted there run, and the 20 ms sleep
        // gives other threads time to make progress.
        for (long end = System.currentTimeMillis() + 15000; game.answer == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle, a half-second wait and another idle let output posted after answer was set
        // run. A missing answer is only printed; it does not fail the test.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        if (game.answer == null) {
            System.out.println("[example game] no answer");
        }
    }
}
