package com.mivaria.operate.impl.clicker.click;

import android.os.Build;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class SetContactDialog$4 implements Runnable {
    final SetContactDialog owner;
    final EditText timeEt;

    SetContactDialog$4(SetContactDialog owner, EditText et) {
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
        if(Build.VERSION.SDK_INT >= 30) {
            this.timeEt.getWindowInsetsController().show(WindowInsets.Type.ime());
        }
        InputMethodManager imm = (InputMethodManager)this.timeEt.getContext().getSystemService("input_method");
        if(imm != null) {
            // A flag value of 2 is InputMethodManager.SHOW_FORCED. A null manager skips this step
            // without error.
            imm.showSoftInput(this.timeEt, 2);
        }
    }
}
