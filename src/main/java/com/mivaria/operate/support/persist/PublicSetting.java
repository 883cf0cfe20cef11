/*
 * Reads and writes ints, booleans and strings in one private SharedPreferences file. Reads go
 * through Res.context(), so Res.init must have run first; writes take the context as an argument.
 */
package com.mivaria.operate.support.persist;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivaria.operate.support.Res;

/**
 * Settings shared by the SDK's parts, kept in the app's SharedPreferences.
 */
public class PublicSetting {

    private static final String NAME = "thee_ope_public_setting";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Throws ClassCastException if the key holds a value of another type.
     */
    public static int get(String key, int defaultValue) {
        return prefs(Res.context()).getInt(key, defaultValue);
    }

    public static boolean get(String key, boolean defaultValue) {
        return prefs(Res.context()).getBoolean(key, defaultValue);
    }

    public static String get(String key, String defaultValue) {
        return prefs(Res.context()).getString(key, defaultValue);
    }

    /**
     * apply writes to disk in the background, but reads see the new value at once.
     */
    public static void set(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void set(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void set(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
