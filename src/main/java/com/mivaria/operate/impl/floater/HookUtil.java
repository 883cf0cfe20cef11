/*
 * Installs Pine method hooks on GLSurfaceView so that a surface view's GL rendering thread
 * outlives a detach from its window, for every engine type except Unity. The detach hook stashes
 * the view's private GL thread field before the framework code runs. Afterward it writes the field
 * back and clears the detached flag, and the attach hook clears that flag again. Both hooks locate
 * the framework class through findGLSurfaceClass, so subclasses of GLSurfaceView are handled. A
 * single shared instance is created lazily by getInstance.
 */
package com.mivaria.operate.impl.floater;

import android.opengl.GLSurfaceView;

import com.mivaria.operate.support.AlLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import top.canyie.pine.Pine;
import top.canyie.pine.PineConfig;
import top.canyie.pine.callback.MethodHook;

public class HookUtil {
    /**
     * Shared instance, created on the first getInstance call and returned by every later call.
     */
    public static HookUtil instance;

    public HookUtil() {
    }

    public static HookUtil getInstance() {
        if(instance == null) {
            instance = new HookUtil();
        }

        return instance;
    }

    public void hookGLSurfaceView(FloaterConfig config) {
        // A null config or a Unity engine type installs no hooks at all.
        if(config != null && config.getEngineType() != FloaterConfig.EngineType.UNITY) {
            PineConfig.debug = true;
            PineConfig.debuggable = true;
            try {
                // keep the GL thread alive while the surface view is detached, and restore it afterwards
                Pine.hook(GLSurfaceView.class.getDeclaredMethod("onDetachedFromWindow"), new MethodHook() {
                    // Holds the GL thread of the last detached view. One hook object serves every
                    // GLSurfaceView instance, so this value is shared between views and
                    // overwritten by each detach.
                    public Object savedGLThread = null;

                    @Override
                    public void afterCall(Pine.CallFrame callFrame) throws Throwable {
                        super.afterCall(callFrame);
                        // A null value means the before-hook failed or the view had no GL thread
                        // yet, and the view is then left as the framework detached it.
                        if(this.savedGLThread != null) {
                            Class<?> glSurfaceClass = findGLSurfaceClass(callFrame.thisObject.getClass());
                            Field glThreadField = glSurfaceClass.getDeclaredField("mGLThread");
                            glThreadField.setAccessible(true);
                            glThreadField.set(callFrame.thisObject, this.savedGLThread);
                            Field detachedField = glSurfaceClass.getDeclaredField("mDetached");
                            detachedField.setAccessible(true);
                            // Clearing mDetached after the framework set it means a later attach
                            // does not treat the view as freshly detached, so no new GL thread is
                            // started over the restored one.
                            detachedField.set(callFrame.thisObject, false);
                        } else {
                            AlLog.e("[GT] floater glThread is null, so floater can not show!!!");
                        }

                    }

                    @Override
                    public void beforeCall(Pine.CallFrame callFrame) throws Throwable {
                        super.beforeCall(callFrame);

                        try {
                            Field glThreadField = findGLSurfaceClass(callFrame.thisObject.getClass()).getDeclaredField("mGLThread");
                            glThreadField.setAccessible(true);
                            this.savedGLThread = glThreadField.get(callFrame.thisObject);
                            // With the field null while the original method runs, the framework's
                            // detach code finds no thread to stop.
                            glThreadField.set(callFrame.thisObject, null);
                        } catch (Throwable ex) {
                            ExceptionHandlerDelegate.handleException(ex);
                        }
                    }
                });
                Pine.hook(GLSurfaceView.class.getDeclaredMethod("onAttachedToWindow"), new MethodHook() {
                    @Override
                    public void afterCall(Pine.CallFrame callFrame) throws Throwable {
                        super.afterCall(callFrame);

                        try {
                            Field detachedField = findGLSurfaceClass(callFrame.thisObject.getClass()).getDeclaredField("mDetached");
                            detachedField.setAccessible(true);
                            // Runs after the framework's own attach logic, so the flag ends up
                            // false whatever that logic left in it.
                            detachedField.set(callFrame.thisObject, false);
                        } catch (Throwable ex) {
                            ExceptionHandlerDelegate.handleException(ex);
                        }
                    }

                    @Override
                    public void beforeCall(Pine.CallFrame callFrame) throws Throwable {
                        super.beforeCall(callFrame);
                    }
                });
            } catch (NoSuchMethodException ex) {
                ExceptionHandlerDelegate.handleException(ex);
            }
        }
    }

    // walks up the class hierarchy until GLSurfaceView is found
    public final Class<?> findGLSurfaceClass(Class<?> clazz) {
        AlLog.e("[GT] floater now class: " + clazz.getName());
        if("android.opengl.GLSurfaceView".equals(clazz.getName())) {
            return clazz;
        }

        // Returns null when no class in the chain below Object is named
        // android.opengl.GLSurfaceView.
        while(clazz.getSuperclass() != null) {
            if("android.opengl.GLSurfaceView".equals(clazz.getName())) {
                return clazz;
            }

            clazz = clazz.getSuperclass();
        }

        return null;
    }

    /**
     * After the hooked method returns, calls the stored method on the same receiver with the
     * single argument true.
     */
    static class UnityMethodHook extends MethodHook {
        final HookUtil owner;
        final Method unityMethod;

        UnityMethodHook(HookUtil owner, Method method) {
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
            // Any exception from this reflective call propagates out of afterCall, since nothing
            // here catches it.
            this.unityMethod.invoke(callFrame.thisObject, true);
        }
    }
}
