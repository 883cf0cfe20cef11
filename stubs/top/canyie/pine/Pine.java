/*
 * Stand-in for the Pine hooking library: no registry serves it, and it patches ART methods, which
 * the JVM lacks. It records each hook (method -> hook) and hooks nothing; a caller may run the
 * recorded hooks around a real call itself.
 */
package top.canyie.pine;

import java.lang.reflect.Member;
import java.util.LinkedHashMap;
import java.util.Map;

import top.canyie.pine.callback.MethodHook;

public final class Pine {

    /** Every hook asked for, by the method it was asked for. */
    public static final Map<Member, MethodHook> hooks = new LinkedHashMap<>();

    public static void hook(Member method, MethodHook callback) {
        hooks.put(method, callback);
    }

    /**
     * The library's frame also carries the method, arguments and result. This one holds only the
     * receiver.
     */
    public static class CallFrame {
        public final Object thisObject;

        public CallFrame(Object thisObject) {
            this.thisObject = thisObject;
        }
    }
}
