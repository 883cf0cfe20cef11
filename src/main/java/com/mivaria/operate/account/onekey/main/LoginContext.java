package com.mivaria.operate.account.onekey.main;

import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.network.UserAgent;

/**
 * The sign-in module's context: the agent it adds to every request.
 */
public class LoginContext {

    private static final LoginContext INSTANCE = new LoginContext();

    public static LoginContext getInstance() {
        return INSTANCE;
    }

    public UserAgent getUserAgent() {
        // A new agent on each call, so it carries the version OperateProvider reports at that
        // moment.
        return new UserAgent("OneKeyLogin/" + OperateProvider.getVersion());
    }
}
