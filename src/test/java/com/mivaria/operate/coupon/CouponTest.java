/*
 * Tests the new-coupon dialog that sign-in brings up: its two titles, its grid of coupons, and the
 * exposure events it sends to the server. Each test starts from the server's fresh data and an
 * empty shown-coupon set. A test that needs other coupons edits the server's config JSON in place
 * before calling TestEnv.signedIn, so the SDK reads the edited config when it starts. Events are
 * matched by this game's device id and kept in the order the server got them, so index 0 is the
 * first coupon reported.
 */
package com.mivaria.operate.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.TextView;

import com.mivaria.operate.TestEnv;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.Res;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The set is static and outlives a test; left full, coupons from an earlier test could
        // count as already shown, and the expected exposure counts would not be reached.
        NewCoupon.shownCouponIds.clear();
        // Keeps the one server for the run but restores its data and empties its requests, events
        // and saved state.
        server = TestEnv.server();
    }

    private JSONObject newCoupon() throws Exception {
        // Returns the live object inside server.data, so a put or remove here changes what the
        // next sign-in receives.
        return server.data.getJSONObject("config").getJSONObject("data").getJSONObject("coupon").getJSONObject("new_coupon");
    }

    /** This game's exposure events; a dialog of an earlier test may still be reporting. */
    private List<Map<String, String>> exposures() {
        // Needs a signed-in SDK, because the provider instance is reset by TestEnv.game and
        // rebuilt by init.
        String device = OperateProvider.getInstance().getDeviceId();
        return server.events.stream().filter(e -> "exposure_coupon_dialog".equals(e.get("event")) && device.equals(e.get("device_id"))).collect(Collectors.toList());
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(Res.id(id))).getText().toString();
    }

    @Test
    public void signInShowsTheNewCouponDialogAndReportsEachCouponOnce() throws Exception {
        TestEnv.signedIn();
        // The dialog opens after sign-in by way of the main looper, so await runs the looper until
        // it is the latest dialog.
        TestEnv.await(() -> ShadowDialog.getLatestDialog() instanceof NewCoupon.NewCouponDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Coupons", text(dialog, "thee_ope_id_tv_coupon_dialog_title_left"));
        assertEquals("for you", text(dialog, "thee_ope_id_tv_coupon_dialog_title_right"));
        GridView grid = dialog.findViewById(Res.id("thee_ope_coupon_new_gv_list"));
        // The default data has two coupons, and with two coupons the grid uses two columns.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(2, grid.getNumColumns());
        // Exposures reach the server after the dialog shows, so the test waits for both events
        // before it reads them.
        TestEnv.await(() -> exposures().size() == 2);

        JSONObject first = new JSONObject(exposures().get(0).get("data"));
        assertEquals("c1", first.getString("coupon_id"));
        assertEquals("Welcome coupon", first.getString("coupon_name"));
        assertEquals("5", first.getString("coupon_money"));
        assertEquals("game coupon", first.getString("coupon_type"));
        assertEquals("new coupon dialog", first.getString("coupon_page"));
        // The second default coupon is reported as a universal coupon, and the uid is the one in
        // the server's sign-in data.
        assertEquals("universal coupon", new JSONObject(exposures().get(1).get("data")).getString("coupon_type"));
        assertEquals("10001", exposures().get(0).get("uid"));

        // the close button closes it
        dialog.findViewById(Res.id("thee_ope_id_iv_coupon_close")).performClick();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void fourCouponsGoDenserAndShownPositionsAreNotReportedAgain() throws Exception {
        // Two coupons are added to the default two before sign-in: one of type 2 and one of type
        // 9.
        JSONArray items = newCoupon().getJSONArray("items");
        items.put(new JSONObject().put("id", "c3").put("name", "Big coupon").put("money", "648").put("type", 2));
        items.put(new JSONObject().put("id", "c4").put("name", "Extra").put("money", "1").put("type", 9));
        TestEnv.signedIn();
        TestEnv.await(() -> exposures().size() == 4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(Res.id("thee_ope_coupon_new_gv_list"));
        // With four coupons the grid goes from two columns to three.
        assertEquals(3, grid.getNumColumns());
        // The third event is for the type 2 coupon, reported as "648 coupon"; the fourth is for
        // type 9, which is reported as "universal coupon".
        assertEquals("648 coupon", new JSONObject(exposures().get(2).get("data")).getString("coupon_type"));
        assertEquals("universal coupon", new JSONObject(exposures().get(3).get("data")).getString("coupon_type"));

        // a dialog shown again reports nothing new
        NewCoupon.show();
        // The sleep gives any reporting off the main thread time to finish; await with a true
        // condition then runs the main looper once, so a late event would be counted.
        Thread.sleep(300);
        TestEnv.await(() -> true);
        assertEquals(4, exposures().size());
    }

    @Test
    public void titlesFollowTheExtraObject() throws Exception {
        NewCoupon.NewCouponModel model = new NewCoupon.NewCouponModel();
        // A title array with one entry fills the left title only, and the right title becomes an
        // empty string.
        model.parseJson(new JSONObject().put("items", new JSONArray()).put("extra", new JSONObject().put("title", new JSONArray().put("Only"))));
        assertEquals("Only", model.titleLeft);
        assertEquals("", model.titleRight);

        // With no extra object at all, the dialog still shows, with both titles empty.
        newCoupon().remove("extra");
        TestEnv.signedIn();
        TestEnv.await(() -> ShadowDialog.getLatestDialog() instanceof NewCoupon.NewCouponDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("", text(dialog, "thee_ope_id_tv_coupon_dialog_title_left"));
        assertEquals("", text(dialog, "thee_ope_id_tv_coupon_dialog_title_right"));
    }
}
