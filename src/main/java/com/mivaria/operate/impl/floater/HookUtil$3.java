package com.mivaria.operate.impl.floater;

import java.lang.reflect.Method;

import top.canyie.pine.Pine;
import top.canyie.pine.callback.MethodHook;

class HookUtil$3 extends MethodHook {
    final HookUtil owner;
    final Method unityMethod;

    HookUtil$3(HookUtil owner, Method method) {
        super();
        this.owner = owner;
        this.unityMethod = method;
    }

    @Override
    public void beforeCall(Pine.CallFrame callFrame) throws Throwable {
        super.beforeCall(callFrame);
    }

    @Override
    public void afterCall(Pine.CallFrame callFrame) throws Throwable {
        super.afterCall(callFrame);
        // Each time the hooked method returns, unityMethod is called on the same instance with
        // true. Any exception from that call propagates out of afterCall.
        this.unityMethod.invoke(callFrame.thisObject, Boolean.valueOf(true));
    }
}
