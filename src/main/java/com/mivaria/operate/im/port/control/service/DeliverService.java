/*
 * Keeps the IM connection open while the service runs. Each start makes sure ImProvider has a
 * context and then opens the shared connection, and onDestroy closes it.
 */
package com.mivaria.operate.im.port.control.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mivaria.operate.im.port.model.provider.ImProvider;

/**
 * The daemon, in its own process: keeps the IM connection open.
 */
public class DeliverService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ImProvider.context() == null) {
            ImProvider.init(getApplicationContext());
        }
        ImProvider.connection().open();
        // START_STICKY asks the system to recreate the service after it is killed. A repeated open
        // returns early while its reader thread is alive.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        ImProvider.connection().close();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
