/*
 * Dispatches broadcasts sent with the HOST_MESSAGE intent action on their string "action" extra,
 * after making sure ImProvider holds the application context. "wake_up" starts DeliverService,
 * passing ".TheePushProvider" to ServiceHelper. "state_changed" turns the state name into a State
 * and forwards it to the socket state listener held by IMContext. "push_message" rebuilds
 * PushResult objects from parcelables and hands the list to the message listeners held by
 * IMContext. Every throwable is swallowed.
 */
package com.mivaria.operate.im.port.control.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mivaria.operate.im.port.api.PushResult;
import com.mivaria.operate.im.port.api.State;
import com.mivaria.operate.im.port.control.IMContext;
import com.mivaria.operate.im.port.control.service.DeliverService;
import com.mivaria.operate.im.port.model.provider.ImProvider;
import com.mivaria.operate.im.port.model.remote.ServiceHelper;
import com.mivaria.operate.im.port.spi.OnMessageReceiverListener;
import com.mivaria.operate.im.port.spi.OnSocketStateListener;
import com.mivaria.operate.support.AlLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 主进程与守护进程间的广播通信
 *
 */
public class HostBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 定义与 DAEMON 通信的 BroadcastReceiver
        if (!"com.mivaria.im.action.HOST_MESSAGE".equals(intent.getAction())) {
            return;
        }

        // 处理指定 action 类型的事件
        String action = intent.getStringExtra("action");
        // A missing or empty extra becomes "" so the switch never sees null; "" matches no case.
        if (TextUtils.isEmpty(action)) {
            action = "";
        }
        AlLog.d("host receiver, action = %s", action);

        if (ImProvider.context() == null) {
            ImProvider.init(context.getApplicationContext());
        }

        try {
            switch (action) {
                case "wake_up":
                    // 唤醒守护进程
                    ServiceHelper.startService(ImProvider.context(), DeliverService.class, false, ".TheePushProvider");
                    break;
                case "state_changed":
                    // 连接状态发生变化
                    String stateStr = intent.getStringExtra("state");
                    // A missing state name defaults to OFFLINE; an unknown name makes valueOf
                    // throw, which the catch below drops without notifying anyone.
                    State state = State.OFFLINE;
                    if (!TextUtils.isEmpty(stateStr)) {
                        state = State.valueOf(stateStr);
                    }

                    // With no listener registered, the state change is simply lost.
                    OnSocketStateListener listener = IMContext.getInstance().socketStateListener();
                    if (listener != null) {
                        listener.onStateChanged(state);
                    }
                    break;
                case "push_message":
                    // 通知消息推送给应用
                    List<PushResult> result = new ArrayList<>();
                    // If the extra is absent this is null, and no listener is called and nothing
                    // is logged.
                    ArrayList<Parcelable> parcelables = intent.getParcelableArrayListExtra("notifies");
                    if (parcelables != null) {
                        for (Parcelable parcelable : parcelables) {
                            // Each parcelable fills a fresh PushResult, keeping the broadcast's
                            // order in the list.
                            PushResult pushResult = new PushResult();
                            pushResult.readFrom(parcelable);
                            result.add(pushResult);
                        }

                        // The explicit iterator lets null entries be removed from the listener
                        // collection during the walk. Every listener receives the same list
                        // instance, so changes one listener makes to it are seen by the listeners
                        // after it.
                        for (Iterator<OnMessageReceiverListener> it = IMContext.getInstance().messageListeners().iterator(); it.hasNext(); ) {
                            OnMessageReceiverListener receiver = it.next();
                            if (receiver == null) {
                                it.remove();
                            } else {
                                // If a listener throws, the loop ends and the remaining listeners
                                // are skipped, because the catch sits outside the loop.
                                receiver.onMessageReceived(result);
                            }
                        }

                        AlLog.d("get message = %s", result);
                    }
                    break;
            }
        } catch (Throwable t) {
            // 忽略所有异常
        }
    }
}
