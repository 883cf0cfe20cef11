/*
 * Static settings of the support library, set at start-up and read by its other classes. init
 * stores the Options and hands their user agent and headers to NetworkContext, which every Request
 * reads. withUser and withProperty supply the user and device readers that DefaultCommitter calls
 * for each event. Each getter returns null until its setter has run.
 */
package com.mivaria.operate.support;

import android.app.Activity;
import android.content.Context;

import com.mivaria.operate.support.network.NetworkContext;
import com.mivaria.operate.support.network.UserAgent;

import java.util.Map;

/**
 * The support library's settings: the log tag, the options the SDK is built with, and where the
 * signed-in user and the device properties are read from.
 */
public class AlContext {

    private static Options options;
    private static UserContainer user;
    private static PropertyContainer property;

    /**
     * The tag is set first, so this line and all later AlLog output carry the program name.
     */
    public static void initLog(String program, String buildType) {
        AlLog.tag = program;
        AlLog.v("log ready for %s (%s)", program, buildType);
    }

    public static void init(Options opts) {
        // The user-agent string is handed over only here, so later changes to opts.userAgent do
        // not reach requests. The headers map is passed as the same object, and a null map becomes
        // an empty one in NetworkContext.
        options = opts;
        NetworkContext.setUserAgent(opts.userAgent);
        NetworkContext.setHeaders(opts.headers);
    }

    public static Options options() {
        return options;
    }

    /**
     * Must be set before any event is committed, because DefaultCommitter reads user().id() for
     * each event.
     */
    public static void withUser(UserContainer container) {
        user = container;
    }

    public static UserContainer user() {
        return user;
    }

    public static void withProperty(PropertyContainer container) {
        property = container;
    }

    public static PropertyContainer property() {
        return property;
    }

    public interface UserContainer {
        String account();

        String id();

        String nick();

        String token();
    }

    public interface PropertyContainer {
        String deviceId();

        Activity gameActivity();
    }

    /**
     * A fluent builder: each setter returns this, so calls can be chained before the result is
     * passed to init.
     */
    public static class Options {
        public final Context context;
        public String appId;
        public String sdkProgramName;
        public String sdkDisplayName;
        public String sdkVersion;
        public String sdkBuildType;
        public String authority;
        public String userAgent;
        public Map<String, String> headers;
        /**
         * These are resource ids; AbsDialog applies dialogAnim only when it is not zero.
         */
        public int theme;
        public int startInAnim;
        public int startOutAnim;
        public int finishInAnim;
        public int finishOutAnim;
        public int dialogAnim;
        public boolean compatNotchScreen;
        public boolean uploadCrash;

        public Options(Context context) {
            this.context = context;
        }

        public Options appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Options sdkProgramName(String name) {
            this.sdkProgramName = name;
            return this;
        }

        public Options sdkDisplayName(String name) {
            this.sdkDisplayName = name;
            return this;
        }

        public Options sdkVersion(String version) {
            this.sdkVersion = version;
            return this;
        }

        public Options sdkBuildType(String buildType) {
            this.sdkBuildType = buildType;
            return this;
        }

        public Options authority(String authority) {
            this.authority = authority;
            return this;
        }

        /**
         * Each agent is appended to the ones given before.
         */
        public Options userAgent(UserAgent agent) {
            // userAgent here is the field, so a second call appends: userAgent(new UserAgent("a"))
            // followed by userAgent(new UserAgent("b")) gives "a b".
            this.userAgent = userAgent == null ? agent.toString() : userAgent + " " + agent;
            return this;
        }

        public Options header(Map<String, String> headers) {
            // Replaces any earlier map instead of merging with it.
            this.headers = headers;
            return this;
        }

        public Options theme(int theme) {
            this.theme = theme;
            return this;
        }

        public Options startInAnim(int anim) {
            this.startInAnim = anim;
            return this;
        }

        public Options startOutAnim(int anim) {
            this.startOutAnim = anim;
            return this;
        }

        public Options finishInAnim(int anim) {
            this.finishInAnim = anim;
            return this;
        }

        public Options finishOutAnim(int anim) {
            this.finishOutAnim = anim;
            return this;
        }

        public Options dialogAnim(int style) {
            this.dialogAnim = style;
            return this;
        }

        public Options compatNotchScreen(boolean compat) {
            this.compatNotchScreen = compat;
            return this;
        }

        public Options uploadCrash(boolean upload) {
            this.uploadCrash = upload;
            return this;
        }
    }
}
