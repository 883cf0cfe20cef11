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
        if (ImProvider.b() == null) {
            ImProvider.a(getApplicationContext());
        }
        ImProvider.j().open();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        ImProvider.j().f();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
