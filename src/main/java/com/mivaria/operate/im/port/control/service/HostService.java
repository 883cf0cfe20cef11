package com.mivaria.operate.im.port.control.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mivaria.operate.support.AlLog;

/**
 * The app's side of IM, started when the daemon wakes the app so that its process runs to take
 * the daemon's broadcasts.
 */
public class HostService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AlLog.d("[IM] host woken");
        // Only logs; START_STICKY asks the system to recreate the service, which keeps the process
        // running.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
