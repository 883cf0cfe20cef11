/*
 * Gives static access to the app context set by init, and looks up resource ids by name at run
 * time. The lookups search the app's own package and work only after init has run.
 */
package com.mivaria.operate.support;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Resources by name, looked up in the app's own package, and the one holder of the app context
 * that the support library reads.
 */
public class Res {

    private static Context context;

    public static void init(Context context) {
        // Keeps the application context when there is one, so an Activity passed in is not held
        // for the life of the process.
        Res.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context context() {
        return context;
    }

    /**
     * getIdentifier returns 0 when no resource has that name and type.
     */
    private static int id(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int string(String name) {
        return id(name, "string");
    }

    public static int anim(String name) {
        return id(name, "anim");
    }

    public static int style(String name) {
        return id(name, "style");
    }

    /**
     * The public overload for view ids; the private two-argument form does the lookup.
     */
    public static int id(String name) {
        return id(name, "id");
    }

    public static int layout(String name) {
        return id(name, "layout");
    }

    public static int color(String name) {
        return id(name, "color");
    }

    public static int dimen(String name) {
        return id(name, "dimen");
    }

    public static int drawable(String name) {
        return id(name, "drawable");
    }

    public static String getString(int id) {
        return context.getString(id);
    }

    public static int getColor(int id) {
        return context.getResources().getColor(id, null);
    }

    public static Drawable getDrawable(int id) {
        return context.getResources().getDrawable(id, null);
    }

    /**
     * Measured in pixels, from the current display metrics.
     */
    public static int screenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
