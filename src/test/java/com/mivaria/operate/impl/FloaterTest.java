/*
 * Checks, under Robolectric, how the floater feature reacts to the floaterConfig that
 * StandInServer hands out in tool-config. A "cocos" engine type records two Pine hooks, while
 * "unity" or a null config records none. Pine here only records hooks, so call() runs a recorded
 * hook around the real GLSurfaceView method by reflection. The test can then read the hook's
 * effect on the view's private mGLThread and mDetached fields. setUp clears the recorded hooks and
 * resets the game config, so nothing from an earlier test counts here.
 */
package com.mivaria.operate.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;

import com.mivaria.operate.TestEnv;
import com.mivaria.operate.impl.floater.HookUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import standin.StandInServer;
import top.canyie.pine.Pine;
import top.canyie.pine.callback.MethodHook;

@RunWith(RobolectricTestRunner.class)
public class FloaterTest {

    public static class GameSurface extends GLSurfaceView {
        public GameSurface() {
            super(RuntimeEnvironment.getApplication());
        }
    }

    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.server();
        // Pine.hooks is static, so hooks recorded by an earlier test would otherwise still be in
        // it.
        Pine.hooks.clear();
        // A fresh GameConfig has a null speedupConfig, which signInWithFloater waits on to know
        // the new tool-config has arrived.
        GameTool.getInstance().configManager().gameConfig = new GameTool.GameConfig();
    }

    void signInWithFloater(Object floater) throws Exception {
        // This edits the answer the server will give, so it must come before signing in;
        // JSONObject.NULL puts an explicit JSON null there.
        server.data.getJSONObject("tool-config").getJSONObject("data").put("floaterConfig", floater);
        TestEnv.signedIn();
        TestEnv.await(() -> GameTool.getInstance().configManager().gameConfig().speedupConfig != null);
    }

    /** Runs a recorded hook around the real method, as ART would. */
    static void call(String name, GLSurfaceView view) throws Throwable {
        // No parameter types are given, so only no-argument methods can be run this way.
        Method method = GLSurfaceView.class.getDeclaredMethod(name);
        // The map is keyed by Member and Method equality compares the declaring class, name and
        // parameters, so this fresh lookup finds the recorded hook; with no hook it is null and
        // the next line throws.
        MethodHook hook = Pine.hooks.get(method);
        Pine.CallFrame frame = new Pine.CallFrame(view);
        hook.beforeCall(frame);
        // Both methods run here are protected in GLSurfaceView, so reflection needs access before
        // invoke.
        method.setAccessible(true);
        method.invoke(view);
        hook.afterCall(frame);
    }

    @Test
    public void cocosFloaterKeepsTheGlThreadThroughADetach() throws Throwable {
        signInWithFloater(new JSONObject().put("engineType", "cocos"));
        // The two hooks are the ones call() finds under onDetachedFromWindow and
        // onAttachedToWindow below.
        assertEquals(2, Pine.hooks.size());

        GameSurface view = new GameSurface();
        // The GL thread is built but never started, so the view holds a real GLThread without
        // rendering anything.
        Class<?> threadClass = Class.forName("android.opengl.GLSurfaceView$GLThread");
        Constructor<?> make = threadClass.getDeclaredConstructor(WeakReference.class);
        make.setAccessible(true);
        Object thread = make.newInstance(new WeakReference<GLSurfaceView>(view));
        ReflectionHelpers.setField(GLSurfaceView.class, view, "mGLThread", thread);

        call("onDetachedFromWindow", view);
        assertSame(thread, ReflectionHelpers.getField(view, "mGLThread"));
        assertEquals(false, ReflectionHelpers.getField(view, "mDetached"));

        // The view is marked detached by hand first, so the attach call has a true flag to clear.
        ReflectionHelpers.setField(GLSurfaceView.class, view, "mDetached", true);
        call("onAttachedToWindow", view);
        assertEquals(false, ReflectionHelpers.getField(view, "mDetached"));
        // the thread never ran: drop it so that the test's teardown doesn't wait for it to exit
        ReflectionHelpers.setField(GLSurfaceView.class, view, "mGLThread", null);
    }

    @Test
    public void unityOrNoFloaterHooksNothingAndOnlyGlSurfaceLinesAreFound() throws Exception {
        signInWithFloater(new JSONObject().put("engineType", "unity"));
        assertTrue(Pine.hooks.isEmpty());
        // hooks is not cleared between the two sign-ins, so the empty check below covers both.
        signInWithFloater(JSONObject.NULL);
        assertTrue(Pine.hooks.isEmpty());

        // A subclass resolves to GLSurfaceView, and a class outside that hierarchy gives null.
        assertSame(GLSurfaceView.class, HookUtil.getInstance().findGLSurfaceClass(GameSurface.class));
        assertNull(HookUtil.getInstance().findGLSurfaceClass(String.class));
    }
}
