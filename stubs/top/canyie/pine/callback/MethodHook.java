/*
 * Stand-in for the Pine hooking library's callback (see Pine.java): the code that runs before and
 * after a hooked method; both do nothing by default.
 */
package top.canyie.pine.callback;

import top.canyie.pine.Pine;

public abstract class MethodHook {

    public void beforeCall(Pine.CallFrame callFrame) throws Throwable {
    }

    public void afterCall(Pine.CallFrame callFrame) throws Throwable {
    }
}
