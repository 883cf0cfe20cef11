package com.mivaria.operate.impl.support;

import com.mivaria.operate.support.Res;

/**
 * The game tools' resources.
 */
public class DLLRes {

    public static String getString(int id) {
        return Res.getString(id);
    }

    public static String getString(int id, Object[] args) {
        return Res.context().getString(id, args);
    }

    public static int getColor(int id) {
        return Res.getColor(id);
    }

    public static int dip2px(float dip) {
        return (int) (dip * Res.context().getResources().getDisplayMetrics().density + 0.5f);
    }
}
