package com.mivaria.operate.impl.clicker.click;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mivaria.operate.impl.GameTool;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.impl.support.app.AbsDialog;
import com.mivaria.operate.support.ActivityExt;
import com.mivaria.operate.support.Res;

/**
 * One auto-clicker point's settings: its time, confirmed with one button, or the point deleted
 * with the other.
 */
public class SetContactDialog extends AbsDialog {

    private final int number;
    private final long time;
    EditText timeEt;

    /** {@code number} is the point's 1-based number as it shows on the game. */
    public SetContactDialog(Activity activity, int number, long time) {
        super(activity, new AbsDialog.Builder());
        builder.width(Res.dimen("thee_ope_impl_dialog_width_normal")).layout(Res.layout("thee_ope_clicker_click_set_dialog"));
        this.number = number;
        this.time = time;
    }

    @Override
    protected void onViewCreated() {
        RV(Res.id("thee_ope_impl_id_tv_dialog_title"), DLLRes.getString(Res.string("thee_ope_clicker_click_set_title"), new Object[]{number}));
        timeEt = findViewById(Res.id("thee_ope_clicker_time_et"));
        timeEt.setText(String.valueOf(time));
        findViewById(Res.id("thee_ope_impl_id_tv_positive")).setOnClickListener(new SetContactDialog$2(this));
        findViewById(Res.id("thee_ope_clicker_confirm_delete")).setOnClickListener(new SetContactDialog$3(this));
        setOnShowListener(dialog -> timeEt.post(new SetContactDialog$4(this, timeEt)));
    }

    private Long enteredTime() {
        try {
            long value = Long.parseLong(timeEt.getText().toString().trim());
            return value > 0 ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Whether the time field holds a valid time (whole milliseconds above 0); else a toast says what is missing. */
    static boolean access$000(SetContactDialog dialog) {
        if (dialog.enteredTime() != null) {
            return true;
        }
        ActivityExt.toast(DLLRes.getString(Res.string("thee_ope_clicker_click_arg_empty_formatter"),
                new Object[]{DLLRes.getString(Res.string("thee_ope_clicker_click_time"))}));
        return false;
    }

    static int access$100(SetContactDialog dialog) {
        return dialog.number;
    }

    /** Saves the entered time for the point at this index. */
    static void access$200(SetContactDialog dialog, int index) {
        GameTool.singleton().clicker().setTime(index, dialog.enteredTime());
    }

    static void access$300(SetContactDialog dialog) {
        InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService("input_method");
        if (imm != null) {
            imm.hideSoftInputFromWindow(dialog.timeEt.getWindowToken(), 0);
        }
    }
}
