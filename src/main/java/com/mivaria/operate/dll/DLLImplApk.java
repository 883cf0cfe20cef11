/*
 * One shared Provider through which the game tools read SDK state. Each call goes straight to
 * OperateProvider or ApiProvider, so every value is read at call time and not kept here.
 */
package com.mivaria.operate.dll;

import android.app.Activity;

import com.mivaria.operate.provider.ApiProvider;
import com.mivaria.operate.provider.OperateProvider;

import java.util.HashMap;

/**
 * What the game tools read from the SDK.
 */
public class DLLImplApk {

    private static final DLLImplApk INSTANCE = new DLLImplApk();
    private final Provider provider = new Provider();

    public static DLLImplApk singleton() {
        return INSTANCE;
    }

    public Provider getProvider() {
        return provider;
    }

    public static class Provider {

        public Activity gameActivity() {
            return OperateProvider.getInstance().getGameActivity();
        }

        /**
         * These read the current session's token data, so a signed-in session must be present.
         */
        public String getUid() {
            return OperateProvider.getInstance().getUserSession().getTokenData().getUid();
        }

        public String getToken() {
            return OperateProvider.getInstance().getUserSession().getTokenData().getToken();
        }

        public HashMap<String, String> devBody() {
            return OperateProvider.getInstance().devBody();
        }

        /**
         * The prefix that GameTool joins tool paths to, as in apiStk() + "tool-config".
         */
        public String apiStk() {
            return ApiProvider.apiStk();
        }
    }
}
