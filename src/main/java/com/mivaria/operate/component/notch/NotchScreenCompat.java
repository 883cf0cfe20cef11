package com.mivaria.operate.component.notch;

import android.content.Context;

import com.mivaria.operate.support.AlContext;

/**
 * The notch allowance: a game that says it draws into a notched screen's cutout
 * ({@code TheeOptions.compatNotch}) has the status bar's height allowed for.
 */
public class NotchScreenCompat {

    public static boolean hasNotch() {
        // Reads AlContext's options rather than TheeOptions.
        return AlContext.options().compatNotchScreen;
    }

    public static int statusHeight(Context context) {
        // Looks up the platform's dimen by name; the result is 0 when the device defines none.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
