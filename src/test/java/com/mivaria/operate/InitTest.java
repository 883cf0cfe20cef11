/*
 * Robolectric tests of SDK start-up, each run against a local HTTP server from TestEnv. Each test
 * edits the server's canned replies through server.data and then checks the requests, headers and
 * events it received. TestEnv.answers gathers the answers the game gets from init, such as
 * "true,0,Initialized". The tests cover a normal sign-in, a config failure, the upgrade and
 * maintenance dialogs, environment settings read from a properties file, and a second init call
 * made while one is running.
 */
package com.mivaria.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.api.TheeOptions;
import com.mivaria.operate.main.initialize.Initializer;
import com.mivaria.operate.main.initialize.MaintainDialog;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.Res;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    /**
     * A normal start: the session holds a guest account and a token built from the device id. The
     * first committed event is $AppStart, with the signed-in uid, the device id and app id 1001.
     */
    @Test
    public void initSignsInAndAnswersTheGame() throws Exception {
        StandInServer server = TestEnv.server();
        TestEnv.signedIn();

        assertEquals("true,0,Initialized", TestEnv.answers.get(0));
        OperateProvider.UserSession session = OperateProvider.getInstance().getUserSession();
        String deviceId = OperateProvider.getInstance().getDeviceId();
        assertEquals("guest-" + deviceId, session.getAccountData().getAccount());
        assertEquals("10001", session.getTokenData().getUid());
        assertEquals("token-" + deviceId, session.getTokenData().getToken());
        // Events are posted on Request's background thread, so they arrive after the init answer.
        TestEnv.await(() -> !server.events.isEmpty());
        Map<String, String> event = server.events.get(0);
        assertEquals("$AppStart", event.get("event"));
        assertEquals("10001", event.get("uid"));
        assertEquals(deviceId, event.get("device_id"));
        assertEquals("1001", event.get("app_id"));
        assertTrue(server.requests.containsAll(java.util.Arrays.asList("config", "sign-in", "event")));
        // The config request's User-Agent shows the agents that Options.userAgent appended in
        // order.
        assertTrue(server.headers.get("config").getFirst("User-Agent").startsWith("sampleandroid sampleOperateSDK OneKeyLogin/"));
    }

    @Test
    public void configFailureAnswersElevenToastsAndShowsTheFailureDialog() throws Exception {
        // Port 0 lets the system choose a free port, and closing the socket leaves nothing
        // listening there. The config request is then refused and ends as a transport failure.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Activity activity = TestEnv.game("http://127.0.0.1:" + closedPort);
        TestEnv.start(activity, new TheeOptions("1001", false, false));
        TestEnv.await(() -> !TestEnv.answers.isEmpty());

        String text = Res.getString(Res.string("thee_ope_init_config_error"));
        // The game gets code 11 with the localized config-error text, and the same text is shown
        // as a toast.
        assertEquals("false,11," + text, TestEnv.answers.get(0));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        AlertDialog failure = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(failure.isShowing());
        // A failed start leaves the SDK uninitialized.
        assertFalse(Initializer.isInitialized());
    }

    @Test
    public void upgradeDialogHoldsInitUntilDismissedAndOtherCodesGoOn() throws Exception {
        StandInServer server = TestEnv.server();
        // Turning on upgrade in the config and answering code 0 to upgrade-check makes init show
        // the upgrade dialog.
        server.data.getJSONObject("config").getJSONObject("data").put("upgrade", new JSONObject().put("enabled", true));
        server.data.getJSONObject("upgrade-check").put("code", 0);
        Activity activity = TestEnv.game(server.base());
        TestEnv.start(activity, new TheeOptions("1001", false, false));
        TestEnv.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertEquals("New version 1.2.0", ((TextView) upgrade.findViewById(Res.id("thee_id_tv_dialog_title"))).getText().toString());
        assertEquals("Faster loading and new events.", ((TextView) upgrade.findViewById(Res.id("thee_ope_id_atv_content"))).getText().toString());
        // The pause lets queued work run, so a sign-in that started too early would show up in the
        // checks below.
        Thread.sleep(300);
        TestEnv.await(() -> true);
        assertFalse(server.requests.contains("sign-in"));
        assertTrue(TestEnv.answers.isEmpty());
        // Only the negative button lets init go on to sign in and answer the game.
        upgrade.findViewById(Res.id("thee_id_tv_negative")).performClick();
        TestEnv.await(() -> !TestEnv.answers.isEmpty());
        assertEquals("true,0,Initialized", TestEnv.answers.get(0));

        // any other code than 0 goes straight on
        server.data.getJSONObject("upgrade-check").put("code", 500);
        TestEnv.signedIn();
        assertEquals("true,0,Initialized", TestEnv.answers.get(0));
    }

    @Test
    public void maintenanceDialogShowsTheServersTextAndInitGoesOnWhenClosed() throws Exception {
        StandInServer server = TestEnv.server();
        // Unlike upgrade, maintenance does not hold back sign-in: the wait below needs both the
        // dialog and a sign-in request. The game's answer still waits for the dialog to close.
        server.data.getJSONObject("config").getJSONObject("data").getJSONObject("maintenance").put("active", true);
        Activity activity = TestEnv.game(server.base());
        TestEnv.start(activity, new TheeOptions("1001", false, false));
        TestEnv.await(() -> ShadowDialog.getLatestDialog() instanceof MaintainDialog && server.requests.contains("sign-in"));
        Thread.sleep(300);
        TestEnv.await(() -> true);

        Dialog maintain = ShadowDialog.getLatestDialog();
        assertEquals("The servers are down for maintenance until 10:00.",
                ((TextView) maintain.findViewById(Res.id("thee_ope_id_tv_maintain_dialog_content"))).getText().toString());
        assertTrue(TestEnv.answers.isEmpty());
        maintain.findViewById(Res.id("thee_ope_id_iv_maintain_close")).performClick();
        TestEnv.await(() -> !TestEnv.answers.isEmpty());
        assertEquals("true,0,Initialized", TestEnv.answers.get(0));
    }

    @Test
    public void externalPropertiesSetTheEnvironmentHeaderAndAgent() throws Exception {
        StandInServer server = TestEnv.server();
        Activity activity = TestEnv.game(server.base());
        java.io.File properties = new java.io.File(activity.getExternalFilesDir(null), "sdk_ext.properties");
        // APPEND without CREATE fails on a missing file, so sdk_ext.properties must already exist
        // when TestEnv.game returns.
        java.nio.file.Files.write(properties.toPath(), "sdk_api_env=2\nfcm_environment_key=1\n".getBytes(),
                java.nio.file.StandardOpenOption.APPEND);
        TestEnv.start(activity, new TheeOptions("1001", false, false));
        TestEnv.await(() -> !TestEnv.answers.isEmpty());
        // sdk_api_env=2 selects the test API host named in the current-env header, and
        // fcm_environment_key adds the Environment part to the agent.
        assertEquals("mapi.sampleapi.example/test", server.headers.get("sign-in").getFirst("current-env"));
        assertTrue(server.headers.get("sign-in").getFirst("User-Agent").startsWith("sampleandroid sampleOperateSDK Environment:fcm_ott OneKeyLogin/"));
    }

    @Test
    public void secondInitWhileRunningIsRefused() throws Exception {
        StandInServer server = TestEnv.server();
        Activity activity = TestEnv.game(server.base());
        // The second call is made before the first one has finished.
        TheeOperate.init(activity, new TheeOptions("1001", false, false), (success, code, message) ->
                TestEnv.answers.add("first " + success));
        TheeOperate.init(activity, new TheeOptions("1001", false, false), (success, code, message) ->
                TestEnv.answers.add("second " + success));
        TestEnv.await(() -> !TestEnv.answers.isEmpty());
        // The pause would let a late answer to the second call arrive before the check.
        Thread.sleep(300);
        TestEnv.await(() -> true);
        assertEquals("[first true]", TestEnv.answers.toString());
        // The refused call sends no request, so config is fetched only once.
        assertEquals(1, server.requests.stream().filter("config"::equals).count());
    }
}
