package com.mivaria.operate.im.port.model.provider;

import android.content.Context;

import com.mivaria.operate.im.port.model.remote.ImConnection;
import com.mivaria.operate.support.Res;

/**
 * The IM module's context in this process (app or daemon) and its connection.
 */
public class ImProvider {

    private static Context context;
    private static ImConnection connection;

    /** Sets the module up; in the daemon's process this also gives the support library its context. */
    public static void init(Context appContext) {
        context = appContext;
        // An existing Res context is kept, so in the app's process this does not overwrite what
        // TheeOperate.init set.
        if (Res.context() == null) {
            Res.init(appContext);
        }
    }

    public static Context context() {
        return context;
    }

    /**
     * Synchronized so every caller gets one connection. init must run first, since the connection
     * keeps the context it is built with.
     */
    public static synchronized ImConnection connection() {
        if (connection == null) {
            connection = new ImConnection(context);
        }
        return connection;
    }
}
