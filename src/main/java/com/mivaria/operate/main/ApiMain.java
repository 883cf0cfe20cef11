package com.mivaria.operate.main;

import android.app.Activity;
import android.app.AlertDialog;

import com.mivaria.operate.support.Res;

public class ApiMain {

    /** The dialog that tells the player the SDK could not start. */
    public static void showFailure(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(Res.string("thee_ope_warning"))
                .setMessage(Res.string("thee_ope_init_config_error"))
                .setPositiveButton(Res.string("thee_action_close"), (dialog, which) -> dialog.dismiss())
                .show();
    }
}
