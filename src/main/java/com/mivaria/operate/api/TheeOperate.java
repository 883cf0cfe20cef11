/*
 * init gives Res the application context, keeps the options for getOptions, and then passes the
 * activity, options and listener to Initializer.
 */
package com.mivaria.operate.api;

import android.app.Activity;

import com.mivaria.operate.main.initialize.Initializer;
import com.mivaria.operate.support.Res;

/**
 * The game's entry to the SDK.
 */
public class TheeOperate {

    private static TheeOptions options;

    public static void init(Activity activity, TheeOptions options, TheeListener listener) {
        Res.init(activity.getApplicationContext());
        TheeOperate.options = options;
        Initializer.init(activity, options, listener);
    }

    public static TheeOptions getOptions() {
        return options;
    }
}
