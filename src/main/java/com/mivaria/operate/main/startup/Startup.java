package com.mivaria.operate.main.startup;

import com.mivaria.operate.provider.ApiProvider;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.ActivityExt;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.network.Request;

import org.json.JSONObject;

/**
 * Signs this device in and tells the user-state listeners.
 */
public class Startup {

    public static void run(boolean relogin) {
        OperateProvider provider = OperateProvider.getInstance();
        AlLog.v("startup, relogin: %s", relogin);
        Request.post().api(ApiProvider.api("sign-in")).body(provider.devBody()).execute(result -> {
            JSONObject data = result.success() ? result.data().data() : null;
            if (data == null) {
                AlLog.e("sign in failed: %s", result);
                ActivityExt.toast(result.message());
                return;
            }
            provider.getUserSession().signIn(data.optString("account"), data.optString("uid"),
                    data.optString("token"), data.optString("nick"));
            provider.dispatchUserState(OperateProvider.TARGET_SIGN_IN, 0, result.message(), data);
        });
    }
}
