package com.mivaria.operate.impl.clicker.click;

import android.view.View;

class SetContactDialog$2 implements View.OnClickListener {
    final SetContactDialog owner;

    SetContactDialog$2(SetContactDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Runs only when the owner's access$000 check passes. The access$100 value is passed back
        // one lower, the same offset used for deletion.
        if (SetContactDialog.access$000(this.owner)) {
            SetContactDialog.access$200(this.owner, SetContactDialog.access$100(this.owner) - 1);
            this.owner.dismiss();
        }
    }
}
