/*
 * Tests the auto-clicker points that the tools page adds through the JavaScript bridge. Each point
 * is a numbered view on the game's content view and has a click time. Tapping a point opens a
 * dialog where its time can be changed, or where it can be deleted after a confirmation. The
 * remaining points then renumber, and a new point goes to a free slot. Each setUp clears the
 * shared point list, signs in, takes the bridge from the tools page and adds three points.
 */
package com.mivaria.operate.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivaria.operate.TestEnv;
import com.mivaria.operate.dll.DLLHelper;
import com.mivaria.operate.extension.fab.FabTestAccess;
import com.mivaria.operate.impl.clicker.Clicker;
import com.mivaria.operate.impl.clicker.click.SetContactDialog;
import com.mivaria.operate.impl.support.app.ConfirmDialog;
import com.mivaria.operate.support.Res;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ClickerTest {

    Activity game;
    /**
     * GameTool is a singleton, so every test shares this clicker and its point list; setUp empties
     * the list.
     */
    Clicker clicker = GameTool.getInstance().clicker();
    DLLHelper bridge;

    @Before
    public void setUp() throws Exception {
        TestEnv.server();
        clicker.points.clear();
        game = TestEnv.signedIn();
        // Gets the object that the page registered on the tools WebView under DLLHelper.NAME,
        // which is what the page's script calls.
        bridge = (DLLHelper) shadowOf(FabTestAccess.openTools()).getJavascriptInterface(DLLHelper.NAME);
        addClicks(3);
    }

    /** Calls addClick through the bridge as a WebView does, from a thread other than the main one. */
    void addClicks(int n) throws Exception {
        Thread page = new Thread(() -> {
            for (int i = 0; i < n; i++) {
                bridge.invoke("addClick", SpeedupTest.CALLBACKS, null);
            }
        });
        page.start();
        // join makes sure every invoke has returned; running the main looper then does the view
        // work those calls posted to it.
        page.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<Integer> margins() {
        // Sorting the left margins gives the slots in use whatever the order of the list, so tests
        // can compare positions before and after a change.
        return clicker.points.stream().map(p -> ((ViewGroup.MarginLayoutParams) p.view.getLayoutParams()).leftMargin)
                .sorted().collect(Collectors.toList());
    }

    List<String> numbers() {
        return clicker.points.stream().map(p -> p.view.getText().toString()).collect(Collectors.toList());
    }

    /** Taps point n on the game and returns its dialog. */
    Dialog open(int n) {
        // n counts from 1, as the numbers on the points do.
        clicker.points.get(n - 1).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(Res.id(id))).getText().toString();
    }

    @Test
    public void pointsGetTimesAndDeletingOneRenumbersTheRest() throws Exception {
        assertEquals("[1, 2, 3]", numbers().toString());
        assertTrue(clicker.points.get(0).view.getParent() == game.findViewById(android.R.id.content));

        Dialog set = open(2);
        assertTrue(set instanceof SetContactDialog);
        assertEquals("Point 2", text(set, "thee_ope_impl_id_tv_dialog_title"));
        EditText time = set.findViewById(Res.id("thee_ope_clicker_time_et"));
        assertEquals("1000", time.getText().toString());
        assertTrue(time.hasFocus());
        // The default time "1000" is fully selected, four characters, so typing replaces it.
        assertEquals(4, time.getSelectionEnd() - time.getSelectionStart());
        time.setText("250");
        set.findViewById(Res.id("thee_ope_impl_id_tv_positive")).performClick();
        assertFalse(set.isShowing());
        assertEquals(250, clicker.points.get(1).time);

        set = open(1);
        set.findViewById(Res.id("thee_ope_clicker_confirm_delete")).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmDialog);
        assertEquals("Delete point 1?", text(confirm, "thee_ope_impl_id_tv_dialog_title"));
        assertEquals("Delete", text(confirm, "thee_ope_impl_id_tv_negative"));
        // The Delete button is the negative one and is drawn in the primary color.
        assertEquals(Res.getColor(Res.color("thee_ope_impl_color_primary")),
                ((TextView) confirm.findViewById(Res.id("thee_ope_impl_id_tv_negative"))).getCurrentTextColor());
        confirm.findViewById(Res.id("thee_ope_impl_id_tv_negative")).performClick();
        assertFalse(confirm.isShowing());
        // Confirming the delete closes both the confirmation and the point's dialog.
        assertFalse(set.isShowing());
        assertEquals("Point deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("[1, 2]", numbers().toString());
        // The point that had 250 ms is now number 1, so a renumber keeps each point's time.
        assertEquals(250, clicker.points.get(0).time);
        // The content view holds one child besides the points, so a count of 2 shows that the
        // deleted point's view was removed.
        assertEquals(2, ((ViewGroup) game.findViewById(android.R.id.content)).getChildCount() - 1);

        // a point added now takes the freed slot, not one where a point stands
        List<Integer> before = margins();
        addClicks(1);
        assertEquals("[1, 2, 3]", numbers().toString());
        // Three distinct margins, including all earlier ones, show that the new point did not land
        // on a slot that is in use.
        assertEquals(3, margins().stream().distinct().count());
        assertTrue(margins().containsAll(before));
    }

    @Test
    public void emptyTimeKeepsTheDialogAndCancelClosesOnlyTheConfirmation() throws Exception {
        Dialog set = open(3);
        ((EditText) set.findViewById(Res.id("thee_ope_clicker_time_et"))).setText("");
        set.findViewById(Res.id("thee_ope_impl_id_tv_positive")).performClick();
        assertTrue(set.isShowing());
        assertEquals("Enter a click time", ShadowToast.getTextOfLatestToast());
        // An empty time is refused: the dialog stays open and the point keeps 1000 ms.
        assertEquals(1000, clicker.points.get(2).time);

        set.findViewById(Res.id("thee_ope_clicker_confirm_delete")).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // In the confirmation the positive button cancels, so only the confirmation closes and all
        // three points remain.
        confirm.findViewById(Res.id("thee_ope_impl_id_tv_positive")).performClick();
        assertFalse(confirm.isShowing());
        assertTrue(set.isShowing());
        assertEquals("[1, 2, 3]", numbers().toString());
    }
}
