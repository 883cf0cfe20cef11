/*
 * Tests the IM push path end to end and the two broadcast receivers one at a time. After sign-in,
 * the SDK asks for DeliverService to start. Robolectric only records that request, so the test
 * builds the service itself; the service then opens a stream to the server, and a message pushed
 * down that stream ends up as text on the ball. Each receiver acts only on intents with its own
 * action string and picks a branch from the "action" extra. The static connection is cleared
 * before each test, so a connection made in one test is not reused in the next.
 */
package com.mivaria.operate.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.mivaria.operate.TestEnv;
import com.mivaria.operate.extension.ics.CustomerProvider;
import com.mivaria.operate.im.port.api.PushResult;
import com.mivaria.operate.im.port.api.State;
import com.mivaria.operate.im.port.control.IMContext;
import com.mivaria.operate.im.port.control.broadcast.DaemonBroadcastReceiver;
import com.mivaria.operate.im.port.control.broadcast.HostBroadcastReceiver;
import com.mivaria.operate.im.port.control.service.DeliverService;
import com.mivaria.operate.im.port.control.service.HostService;
import com.mivaria.operate.im.port.model.provider.ImProvider;
import com.mivaria.operate.im.port.spi.OnMessageReceiverListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ImTest {

    /**
     * Intent actions that the host and daemon receivers accept; an intent with any other action is
     * ignored, as the "other" intents below show.
     */
    static final String HOST = "com.mivaria.im.action.HOST_MESSAGE";
    static final String DAEMON = "com.mivaria.im.push.action.DAEMON_MESSAGE";

    StandInServer server;
    Application app;
    final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestEnv.server();
        app = RuntimeEnvironment.getApplication();
        // Done through reflection because the field is private static.
        ReflectionHelpers.setStaticField(ImProvider.class, "connection", null);
    }

    static Intent host(String action) {
        // The "action" extra picks the receiver's branch, for example state_changed, push_message
        // or wake_up.
        return new Intent(HOST).putExtra("action", action);
    }

    @Test
    public void customerServiceMessageReachesTheBallThroughTheDaemon() throws Exception {
        TestEnv.signedIn(); // CustomerProvider.start() runs in init
        // The listener is set after sign-in but before the service starts, so it hears the
        // connection come up from CONNECTING.
        IMContext.getInstance().setSocketStateListener(state -> heard.add(state.name()));
        // Robolectric records started services instead of running them, so the test takes the
        // recorded intent and runs create and startCommand by hand.
        Intent wake = shadowOf(app).getNextStartedService();
        assertEquals(DeliverService.class.getName(), wake.getComponent().getClassName());
        Robolectric.buildService(DeliverService.class, wake).create().startCommand(0, 1);
        TestEnv.await(() -> server.openStreams() == 1 && heard.contains("ONLINE"));

        server.push("{\"id\":\"m1\",\"type\":\"text\",\"content\":\"New\"}");
        // Read through reflection because the ball's fields are not visible from this package.
        Object ball = ReflectionHelpers.getField(com.mivaria.operate.extension.fab.FabController.getInstance(), "ball");
        TestEnv.await(() -> ReflectionHelpers.getField(ball, "showText"));
        Object conf = ReflectionHelpers.getField(ball, "conf");
        assertEquals("New", ReflectionHelpers.getField(ReflectionHelpers.getField(conf, "res"), "text"));

        // the daemon reports the connection's real state, before and after the server goes
        app.sendBroadcast(new Intent(DAEMON).putExtra("action", "track_state"));
        TestEnv.await(() -> heard.size() >= 3);
        // The track_state request adds a third ONLINE, the connection's state at that moment.
        assertEquals("[CONNECTING, ONLINE, ONLINE]", heard.toString());
        // Closing the connection from the client side must lead to OFFLINE both in the connection
        // and in what the listener hears.
        ImProvider.connection().close();
        TestEnv.await(() -> ImProvider.connection().state() == State.OFFLINE && heard.contains("OFFLINE"));
    }

    @Test
    public void hostReceiverBranches() throws Exception {
        ImProvider.init(app);
        HostBroadcastReceiver receiver = new HostBroadcastReceiver();
        IMContext.getInstance().setSocketStateListener(state -> heard.add(state.name()));
        List<PushResult> got = new ArrayList<>();
        OnMessageReceiverListener listener = got::addAll;
        IMContext.getInstance().messageListeners().clear();
        // A null entry sits in front of the real listener. A push with no notifies leaves the list
        // at two entries, and a real push brings it down to one, so the null entry is dropped
        // during delivery.
        IMContext.getInstance().messageListeners().add(null);
        IMContext.getInstance().messageListeners().add(listener);

        receiver.onReceive(app, new Intent("other").putExtra("action", "state_changed"));
        receiver.onReceive(app, host("state_changed"));
        receiver.onReceive(app, host("state_changed").putExtra("state", "LOST"));
        receiver.onReceive(app, host("state_changed").putExtra("state", "ONLINE"));
        // Of the four broadcasts, only two are heard. The one with the other action is dropped,
        // and of the two with a missing or unknown state, one comes through as OFFLINE.
        assertEquals("[OFFLINE, ONLINE]", heard.toString());

        receiver.onReceive(app, host("push_message"));
        assertTrue(got.isEmpty());
        assertEquals(2, IMContext.getInstance().messageListeners().size());
        ArrayList<Bundle> notifies = new ArrayList<>();
        Bundle message = new Bundle();
        message.putString("id", "m2");
        message.putString("content", "Hi");
        notifies.add(message);
        // Each Bundle's id and content strings become a PushResult for the listener.
        receiver.onReceive(app, host("push_message").putParcelableArrayListExtra("notifies", notifies));
        assertEquals("m2", got.get(0).id);
        assertEquals("Hi", got.get(0).content);
        assertEquals(1, IMContext.getInstance().messageListeners().size());

        receiver.onReceive(app, host("wake_up"));
        assertEquals(DeliverService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // IMContext is a singleton, so the listener is removed and does not reach later tests.
        IMContext.getInstance().messageListeners().clear();
    }

    @Test
    public void daemonReceiverWakesTheHostAndReleasesItself() throws Exception {
        ImProvider.init(app);
        DaemonBroadcastReceiver receiver = new DaemonBroadcastReceiver();
        receiver.onReceive(app, new Intent("other").putExtra("action", "wake_up"));
        // A wake_up with another action starts nothing.
        assertNull(shadowOf(app).getNextStartedService());
        receiver.onReceive(app, new Intent(DAEMON).putExtra("action", "wake_up"));
        assertEquals(HostService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        receiver.onReceive(app, new Intent(DAEMON).putExtra("action", "release"));
        assertEquals(DeliverService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The release branch stops DeliverService and kills the app's own process; ShadowProcess
        // records the kill instead of carrying it out.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
