package com.mivaria.operate.im.port.model.remote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mivaria.operate.im.port.api.State;
import com.mivaria.operate.im.port.control.service.DeliverService;
import com.mivaria.operate.support.AlLog;

import java.util.ArrayList;

/**
 * Starts and stops the IM services and tells the app, by broadcast, what the daemon sees.
 */
public class ServiceHelper {

    /**
     * Every broadcast carries an action extra: state_changed with a state, or push_message with
     * notifies.
     */
    public static final String HOST_ACTION = "com.mivaria.im.action.HOST_MESSAGE";

    /**
     * Starts the service; {@code process} is the suffix of the process it is declared in (null for
     * the app's own), {@code foreground} starts it as a foreground service.
     */
    public static void startService(Context context, Class<?> service, boolean foreground, String process) {
        // process only names the log line; the manifest decides which process runs the service.
        AlLog.d("start %s in process %s", service.getSimpleName(), process == null ? "main" : process);
        Intent intent = new Intent(context, service);
        if (foreground) {
            // startForegroundService needs API 26, and the started service must then call
            // startForeground.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /** Tells the app the connection's state. */
    public static void sendState(Context context, State state) {
        // The state is sent as its enum name, e.g. "ONLINE".
        context.sendBroadcast(host(context, "state_changed").putExtra("state", state.name()));
    }

    /** Hands the app the pushed messages. */
    public static void sendMessages(Context context, ArrayList<Bundle> notifies) {
        context.sendBroadcast(host(context, "push_message").putParcelableArrayListExtra("notifies", notifies));
    }

    /** Stops the daemon's service. */
    public static void stopDaemon(Context context) {
        // Stopping the service runs DeliverService.onDestroy, which closes the connection.
        context.stopService(new Intent(context, DeliverService.class));
    }

    private static Intent host(Context context, String action) {
        // setPackage limits the broadcast to receivers in this app's package.
        return new Intent(HOST_ACTION).setPackage(context.getPackageName()).putExtra("action", action);
    }
}
