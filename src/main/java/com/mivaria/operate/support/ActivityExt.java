/*
 * Shows a short toast through the application context from Res.
 */
package com.mivaria.operate.support;

import android.widget.Toast;

public class ActivityExt {

    public static void toast(String message) {
        Toast.makeText(Res.context(), message, Toast.LENGTH_SHORT).show();
    }
}
