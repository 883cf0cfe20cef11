package com.mivaria.operate.impl.clicker.click;

import android.content.DialogInterface;

import com.mivaria.operate.impl.GameTool;
import com.mivaria.operate.impl.support.DLLToast;
import com.mivaria.operate.support.Res;

class SetContactDialog$3$3 implements DialogInterface.OnClickListener {
    final SetContactDialog$3 parent;

    SetContactDialog$3$3(SetContactDialog$3 parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The index is access$100 minus one, matching SetContactDialog$2, while the title in
        // SetContactDialog$3 shows the unadjusted value.
        GameTool.singleton().clicker().deleteClick(SetContactDialog.access$100(this.parent.owner) - 1);
        // The confirmation closes before its owner, and the success toast follows both dismissals.
        dialog.dismiss();
        this.parent.owner.dismiss();
        DLLToast.toast(Res.string("thee_ope_clicker_click_delete_success"));
    }
}
