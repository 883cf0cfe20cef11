package com.mivaria.operate.impl.clicker.click;

import android.content.DialogInterface;

/**
 * Cancel handler: it closes only the confirmation, and the owning SetContactDialog stays open.
 */
class SetContactDialog$3$2 implements DialogInterface.OnClickListener {
    final SetContactDialog$3 parent;

    SetContactDialog$3$2(SetContactDialog$3 parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
