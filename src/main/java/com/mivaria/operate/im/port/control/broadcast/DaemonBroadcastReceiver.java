/*
 * Dispatches broadcasts sent with the DAEMON_MESSAGE intent action on their string "action" extra.
 * Before dispatch it makes sure ImProvider holds the application context. "wake_up" starts
 * HostService, "track_state" reports the current connection state through ServiceHelper, and
 * "release" shuts things down and ends this process. Any throwable from the dispatch is swallowed.
 */
package com.mivaria.operate.im.port.control.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mivaria.operate.im.port.control.service.HostService;
import com.mivaria.operate.im.port.model.provider.ImProvider;
import com.mivaria.operate.im.port.model.remote.ServiceHelper;
import com.mivaria.operate.support.AlLog;

/**
 * 守护进程与主进程间的广播通信
 *
 */
public class DaemonBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 定义与 HOST 通信的 BroadcastReceiver
        if (!"com.mivaria.im.push.action.DAEMON_MESSAGE".equals(intent.getAction())) {
            return;
        }

        // 处理指定 action 类型的事件
        String action = intent.getStringExtra("action");
        // A missing or empty extra becomes "" because a switch on a null String throws; "" matches
        // no case, so nothing happens.
        if (TextUtils.isEmpty(action)) {
            action = "";
        }
        AlLog.d("remote receiver , action = %s", action);

        // Initialised only while ImProvider has no context, so later broadcasts reuse the first
        // one.
        if (ImProvider.context() == null) {
            ImProvider.init(context.getApplicationContext());
        }

        try {
            switch (action) {
                case "wake_up":
                    // 唤醒主进程
                    ServiceHelper.startService(ImProvider.context(), HostService.class, false, null);
                    break;
                case "track_state":
                    // 跟踪状态
                    ServiceHelper.sendState(context, ImProvider.connection().state());
                    break;
                case "release":
                    // 释放后结束当前进程
                    ServiceHelper.stopDaemon(context);
                    ImProvider.connection().close();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;
            }
        } catch (Throwable t) {
            // 忽略所有异常
        }
    }
}
