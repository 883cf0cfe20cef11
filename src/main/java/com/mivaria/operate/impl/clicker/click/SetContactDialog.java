package com.mivaria.operate.impl.clicker.click;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.GameTool;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.impl.support.DLLToast;
import com.mivaria.operate.impl.support.app.AbsDialog;
import com.mivaria.operate.impl.support.app.ConfirmDialog;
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
        setText(Res.id("thee_ope_impl_id_tv_dialog_title"), DLLRes.getString(Res.string("thee_ope_clicker_click_set_title"), new Object[]{number}));
        timeEt = findViewById(Res.id("thee_ope_clicker_time_et"));
        timeEt.setText(String.valueOf(time));
        findViewById(Res.id("thee_ope_impl_id_tv_positive")).setOnClickListener(new SaveTimeListener(this));
        findViewById(Res.id("thee_ope_clicker_confirm_delete")).setOnClickListener(new AskDeleteListener(this));
        setOnShowListener(dialog -> timeEt.post(new ShowKeyboardTask(this, timeEt)));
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
    boolean checkTime() {
        if (enteredTime() != null) {
            return true;
        }
        ActivityExt.toast(DLLRes.getString(Res.string("thee_ope_clicker_click_arg_empty_formatter"),
                new Object[]{DLLRes.getString(Res.string("thee_ope_clicker_click_time"))}));
        return false;
    }

    /** Saves the entered time for the point at this index. */
    void saveTime(int index) {
        GameTool.getInstance().clicker().setTime(index, enteredTime());
    }

    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(timeEt.getWindowToken(), 0);
        }
    }

    static class SaveTimeListener implements View.OnClickListener {
        final SetContactDialog owner;

        SaveTimeListener(SetContactDialog owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            // Runs only when the owner's time check passes. The point's number is passed back
            // one lower, the same offset used for deletion.
            if (this.owner.checkTime()) {
                this.owner.saveTime(this.owner.number - 1);
                this.owner.dismiss();
            }
        }
    }

    /**
     * Opens a delete confirmation for the current click.
     */
    static class AskDeleteListener implements View.OnClickListener {
        final SetContactDialog owner;

        AskDeleteListener(SetContactDialog owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            // The keyboard is hidden before the confirmation is built.
            this.owner.hideKeyboard();
            // Delete is wired to the negative button and cancel to the positive one, and
            // DeleteConfirmDialog colors them to match that swap. The title shows the point's
            // number as it is.
            DeleteConfirmDialog confirmDialog = new DeleteConfirmDialog(this, DLLImplApk.singleton().getProvider().gameActivity(), new AbsDialog.Builder().title(DLLRes.getString(Res.string("thee_ope_clicker_click_set_delete_sure_title"), new Object[]{this.owner.number})).negativeButton(Res.string("thee_ope_clicker_click_set_delete"), new ConfirmDeleteListener(this)).positiveButton(Res.string("thee_ope_impl_action_cancel"), new CancelDeleteListener(this)));
            confirmDialog.show();
        }
    }

    /**
     * Confirmation dialog shown before deleting a click. Only the button text colors differ from a
     * plain ConfirmDialog.
     */
    static class DeleteConfirmDialog extends ConfirmDialog {
        final AskDeleteListener parent;

        DeleteConfirmDialog(AskDeleteListener parent, Activity context, AbsDialog.Builder builder) {
            super(context, builder);
            this.parent = parent;
        }

        @Override
        protected void onViewCreated() {
            // super.onViewCreated() runs first so the button text views exist before they are
            // recolored. The negative (delete) button gets the primary color, and the positive
            // (cancel) button gets the delete text color.
            super.onViewCreated();
            ((TextView)this.findViewById(Res.id("thee_ope_impl_id_tv_negative"))).setTextColor(DLLRes.getColor(Res.color("thee_ope_impl_color_primary")));
            ((TextView)this.findViewById(Res.id("thee_ope_impl_id_tv_positive"))).setTextColor(DLLRes.getColor(Res.color("thee_ope_clicker_delete_text_color")));
        }
    }

    /**
     * Cancel handler: it closes only the confirmation, and the owning SetContactDialog stays open.
     */
    static class CancelDeleteListener implements DialogInterface.OnClickListener {
        final AskDeleteListener parent;

        CancelDeleteListener(AskDeleteListener parent) {
            this.parent = parent;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    static class ConfirmDeleteListener implements DialogInterface.OnClickListener {
        final AskDeleteListener parent;

        ConfirmDeleteListener(AskDeleteListener parent) {
            this.parent = parent;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The index is the point's number minus one, matching SaveTimeListener, while the
            // title in AskDeleteListener shows the unadjusted number.
            GameTool.getInstance().clicker().deleteClick(this.parent.owner.number - 1);
            // The confirmation closes before its owner, and the success toast follows both dismissals.
            dialog.dismiss();
            this.parent.owner.dismiss();
            DLLToast.toast(Res.string("thee_ope_clicker_click_delete_success"));
        }
    }

    static class ShowKeyboardTask implements Runnable {
        final SetContactDialog owner;
        final EditText timeEt;

        ShowKeyboardTask(SetContactDialog owner, EditText et) {
            this.owner = owner;
            this.timeEt = et;
        }

        @Override
        public void run() {
            // Selecting all means the first keystroke replaces the current value instead of appending
            // to it.
            this.timeEt.selectAll();
            this.timeEt.requestFocus();
            // WindowInsetsController exists only from API 30. Older devices rely on InputMethodManager
            // alone.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                this.timeEt.getWindowInsetsController().show(WindowInsets.Type.ime());
            }
            InputMethodManager imm = (InputMethodManager)this.timeEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null) {
                // A null manager skips this step without error.
                imm.showSoftInput(this.timeEt, InputMethodManager.SHOW_FORCED);
            }
        }
    }
}
