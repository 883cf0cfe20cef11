package com.mivaria.operate.impl.clicker.click;

import android.app.Activity;
import android.widget.TextView;

import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.impl.support.app.AbsDialog;
import com.mivaria.operate.impl.support.app.ConfirmDialog;
import com.mivaria.operate.support.Res;

/**
 * Confirmation dialog shown before deleting a click. Only the button text colors differ from a
 * plain ConfirmDialog.
 */
class SetContactDialog$3$1 extends ConfirmDialog {
    final SetContactDialog$3 parent;

    SetContactDialog$3$1(SetContactDialog$3 parent, Activity context, AbsDialog.Builder parameter) {
        super(context, parameter);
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
