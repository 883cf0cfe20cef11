package com.mivaria.operate.impl.clicker.click;

import android.view.View;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.impl.support.app.AbsDialog;
import com.mivaria.operate.support.Res;

/**
 * Opens a delete confirmation for the current click.
 */
class SetContactDialog$3 implements View.OnClickListener {
    final SetContactDialog owner;

    SetContactDialog$3(SetContactDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // access$300 runs before the confirmation is built.
        SetContactDialog.access$300(this.owner);
        // Delete is wired to the negative button and cancel to the positive one, and
        // SetContactDialog$3$1 colors them to match that swap. The title shows the raw access$100
        // value.
        SetContactDialog$3$1 confirmDialog = new SetContactDialog$3$1(this, DLLImplApk.singleton().getProvider().gameActivity(), new AbsDialog.Builder().title(DLLRes.getString(Res.string("thee_ope_clicker_click_set_delete_sure_title"), new Object[]{SetContactDialog.access$100(this.owner)})).negativeButton(Res.string("thee_ope_clicker_click_set_delete"), new SetContactDialog$3$3(this)).positiveButton(Res.string("thee_ope_impl_action_cancel"), new SetContactDialog$3$2(this)));
        confirmDialog.show();
    }
}
