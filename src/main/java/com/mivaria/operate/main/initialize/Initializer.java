/*
 * Runs SDK start-up as a chain of steps. init refuses a second concurrent run, copies overrides
 * from an external properties file into PublicSetting, configures AlContext with headers and a
 * user agent read from those settings, and asks OperateProvider to load its config. On success the
 * chain goes through an optional upgrade check and a possible maintenance dialog before it starts
 * observing user state. The first user-state callback marks the SDK ready and reports success once
 * to the stored listener. All state is static, so these methods share one progress value and one
 * pending listener.
 */
package com.mivaria.operate.main.initialize;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mivaria.operate.account.onekey.main.LoginContext;
import com.mivaria.operate.api.TheeListener;
import com.mivaria.operate.api.TheeOptions;
import com.mivaria.operate.extension.ics.CustomerProvider;
import com.mivaria.operate.main.ApiMain;
import com.mivaria.operate.main.startup.Startup;
import com.mivaria.operate.main.upgrade.ApiUpgrade;
import com.mivaria.operate.provider.ApiProvider;
import com.mivaria.operate.provider.ConfigModel;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.report.EventReport;
import com.mivaria.operate.support.ActivityExt;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.network.AfterMiddleware;
import com.mivaria.operate.support.network.NetworkContext;
import com.mivaria.operate.support.network.UserAgent;
import com.mivaria.operate.support.persist.PublicSetting;
import com.mivaria.operate.support.track.DefaultCommitter;
import com.mivaria.operate.support.track.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Initializer {

    /**
     * Each key names both an entry in the external properties file and the PublicSetting entry
     * that the entry is copied into.
     */
    public static final String API_ENV_KEY = "sdk_api_env";
    public static final String API_DOMAIN_KEY = "sdk_api_domain";
    public static final String IM_API_ENV_KEY = "im_api_env";
    public static final String PREVIEW_MODE_KEY = "sdk_preview_mode";
    public static final String FCM_ENVIRONMENT_KEY = "fcm_environment_key";
    public static final String API_VERSION_KEY = "sdk_api_version";
    public static final String USERNAME_LOGIN_KEY = "sdk_username_login";
    public static final String PROPERTIES_FILE_NAME = "sdk_ext.properties";
    public static final String DLL_STRATEGY_KEY = "key_dll_strategy";

    public static final int STATE_IDLE = 0;
    public static final int STATE_INITIALIZING = 1;
    public static final int STATE_READY = 2;
    /**
     * init moves this from IDLE to INITIALIZING, a config failure moves it back to IDLE, and
     * notifySuccess moves it to READY.
     */
    public static int state;

    /**
     * Held from init until the first notifySuccess, which calls it and then clears it.
     */
    public static TheeListener listener;

    static {
        // Runs once when the class loads, so logging is set up before any method here runs.
        AlContext.initLog(OperateProvider.PROGRAM_NAME, "release");
        state = STATE_IDLE;
    }

    public static void checkUpgradeAndStart(Activity activity, ConfigModel configModel, TheeListener listener) {
        checkUpgrade(activity, configModel, listener);
    }

    public static void checkUpgrade(Activity activity, ConfigModel configModel, TheeListener listener) {
        if (configModel.upgrade.isEnabled()) {
            ApiUpgrade.check(response -> {
                int errorCode = response.code();
                // Code 0 means an upgrade is offered, and the SDK is entered only from the confirm
                // dialog's callback. Every other code, including -101 and 610, enters directly, so
                // a failed check never blocks start-up.
                switch (errorCode) {
                    case 0:
                        ApiUpgrade.confirm(response.data(), dialog -> enterSdk(activity, configModel, listener));
                        break;
                    case -101:
                    case 610:
                        enterSdk(activity, configModel, listener);
                        break;
                    default:
                        AlLog.v("Quick check upgrade failed: %s", response.message());
                        enterSdk(activity, configModel, listener); // skip it
                        break;
                }
            });
        } else {
            enterSdk(activity, configModel, listener);
        }
    }

    public static void enterSdk(Activity activity, ConfigModel configModel, TheeListener listener) {
        // During maintenance, user-state observation and the customer provider start only after
        // the dialog is dismissed, so success is not reported through this path until then.
        if (configModel.maintenance.active) {
            MaintainDialog maintainDialog = new MaintainDialog(activity);
            maintainDialog.setOnDismissListener(dialog -> {
                observeUserState();
                CustomerProvider.getInstance().start();
            });
            maintainDialog.show();
        } else {
            observeUserState();
            CustomerProvider.getInstance().start();
        }
        // Runs right away in both branches, without waiting for the maintenance dialog.
        Startup.run(false);
    }

    public static boolean isInitialized() {
        return state == STATE_READY;
    }

    public static void observeUserState() {
        new StateObserver().observe();
        // Any user-state callback counts as success, whatever its error code; the guard in
        // notifySuccess ignores repeats.
        OperateProvider.getInstance().addUserStateListener((target, errorCode, message, data) -> notifySuccess());
    }

    public static void applyCommitter() {
        // Reads the tracker endpoint from the provider's loaded config, so within this class it is
        // called only after provider initialization succeeds.
        Tracker.setCommitter(new DefaultCommitter(OperateProvider.getInstance().getConfig().tracker.endpoint));
    }

    public static void notifySuccess() {
        // The READY check makes later calls no-ops, so the listener fires and $AppStart is
        // reported at most once per run of init.
        if (isInitialized()) {
            return;
        }
        state = STATE_READY;
        listener.onResult(true, 0, Res.getString(Res.string("thee_ope_init_success")));
        listener = null;
        EventReport.report("$AppStart");
    }

    public static void setupTracker() {
        applyCommitter();
    }

    public static void init(Activity activity, TheeOptions options, TheeListener listener) {
        // Only a run already in progress is refused; from IDLE or READY a new run starts and
        // replaces the stored listener.
        if (state == STATE_INITIALIZING) {
            AlLog.v(OperateProvider.PROGRAM_NAME + " is initializing, refuse this time!!!");
            return;
        }
        state = STATE_INITIALIZING;
        Initializer.listener = listener;
        // Must come before configureSdk, because that method reads its headers and user agent from
        // the settings written here.
        loadExternalProperties(activity.getApplicationContext());
        configureSdk(activity, options);
        ApiProvider.initialize();
        OperateProvider provider = OperateProvider.getInstance();
        provider.initialize(activity, new AlListener<Void>() {
            @Override
            public void onFinished(AlResult<Void> result) {
                if (result.success()) {
                    checkUpgradeAndStart(activity, OperateProvider.getInstance().getConfig(), listener);
                    // Installed after the upgrade check has been started, since the tracker needs
                    // the config loaded by the provider.
                    setupTracker();
                } else {
                    // Returning to IDLE lets a later init retry. The listener then gets false with
                    // code 11, and the same message is shown as a toast.
                    state = STATE_IDLE;
                    String message = Res.getString(Res.string("thee_ope_init_config_error"));
                    listener.onResult(false, 11, message);
                    ActivityExt.toast(message);
                    ApiMain.showFailure(provider.getGameActivity());
                }
            }
        });
    }

    public static UserAgent buildUserAgent() {
        // Value 1 appends the fcm_ott marker and 2 the fcm_test marker; 0, the default, and any
        // other value leave the base agent unchanged.
        int environment = PublicSetting.get(FCM_ENVIRONMENT_KEY, 0);
        String userAgent = "sampleandroid sampleOperateSDK";
        if (environment == 1) {
            userAgent += " Environment:fcm_ott";
        } else if (environment == 2) {
            userAgent += " Environment:fcm_test";
        }
        return new UserAgent(userAgent);
    }

    public static void configureSdk(Activity activity, TheeOptions options) {
        AlLog.v("init sdk with thee options: %s", options);
        AlContext.Options opts = new AlContext.Options(activity.getApplicationContext());
        // Both the agent from buildUserAgent and the login context's agent are passed to
        // userAgent; animations and styles are resolved by name through Res.
        opts.appId(options.getGameId())
                .sdkProgramName(OperateProvider.PROGRAM_NAME)
                .sdkDisplayName(Res.getString(Res.string("thee_ope_init_prompt_sdk_name")))
                .sdkVersion(OperateProvider.getVersion())
                .sdkBuildType("release")
                .authority("operate")
                .userAgent(buildUserAgent())
                .userAgent(LoginContext.getInstance().getUserAgent())
                .header(buildHeaders())
                .theme(android.R.style.Theme_Light_NoTitleBar_Fullscreen)
                .startInAnim(Res.anim("thee_ope_slide_in_right"))
                .startOutAnim(Res.anim("thee_ope_slide_out_left"))
                .finishInAnim(Res.anim("thee_ope_slide_in_left"))
                .finishOutAnim(Res.anim("thee_ope_slide_out_right"))
                .dialogAnim(Res.style("thee.Operate.Anim.Slide"))
                .compatNotchScreen(options.compatNotch())
                .uploadCrash(true);
        AlContext.init(opts);
        // Each getter reads the current session when called, so AlContext sees the user signed in
        // at that moment rather than one captured here.
        AlContext.withUser(new AlContext.UserContainer() {
            @Override
            public String account() {
                return OperateProvider.getInstance().getUserSession().getAccountData().getAccount();
            }

            @Override
            public String id() {
                return OperateProvider.getInstance().getUserSession().getTokenData().getUid();
            }

            @Override
            public String nick() {
                return OperateProvider.getInstance().getUserSession().getProfile().getNick();
            }

            @Override
            public String token() {
                return OperateProvider.getInstance().getUserSession().getTokenData().getToken();
            }
        });
        AlContext.withProperty(new AlContext.PropertyContainer() {
            @Override
            public String deviceId() {
                return OperateProvider.getInstance().getDeviceId();
            }

            @Override
            public Activity gameActivity() {
                return OperateProvider.getInstance().getGameActivity();
            }
        });
        // After each response, a header with the exact key Set-MToken stores its value in the user
        // session; responses without headers are skipped.
        NetworkContext.addAfterMiddleware(new AfterMiddleware() {
            @Override
            public void handle(String url, Map<String, String> headers, byte[] bytes) {
                if (headers != null && headers.containsKey("Set-MToken")) {
                    String mToken = headers.get("Set-MToken");
                    OperateProvider.getInstance().getUserSession().setMToken(mToken);
                }
            }
        });
    }


    public static Map<String, String> buildHeaders() {
        // Environment 1 or 2 routes requests through a current-env header, and 0, the default,
        // adds none. Preview mode adds DMODE, and the referer is sent in every case.
        int environment = PublicSetting.get(API_ENV_KEY, 0);
        Map<String, String> headers = new HashMap<>();
        if (environment == 1) {
            headers.put("current-env", "mapi.sampleapi.example/ot");
        } else if (environment == 2) {
            headers.put("current-env", "mapi.sampleapi.example/test");
        }
        if (PublicSetting.get(PREVIEW_MODE_KEY, false)) {
            headers.put("DMODE", "editor");
        }
        headers.put("referer", "https://sdk.sample.example");
        return headers;
    }

    public static void loadExternalProperties(Context context) {
        File externalFilesDir = context.getExternalFilesDir(null);
        File externalFile = new File(externalFilesDir, PROPERTIES_FILE_NAME);
        // Without the file nothing is written, so settings stored by earlier runs stay as they
        // are.
        if (!externalFile.exists()) {
            return;
        }

        try (FileInputStream inputStream = new FileInputStream(externalFile)) {
            Properties properties = new Properties();
            properties.load(inputStream);
            // Values loaded from a properties file are strings, so these casts hold, and the
            // numbers are parsed from them below.
            Object env = properties.get(API_ENV_KEY);
            String domain = (String) properties.get(API_DOMAIN_KEY);
            Object fcmEnv = properties.get(FCM_ENVIRONMENT_KEY);
            Object imEnv = properties.get(IM_API_ENV_KEY);
            String version = (String) properties.get(API_VERSION_KEY);
            String usernameLogin = (String) properties.get(USERNAME_LOGIN_KEY);
            String dllStrategy = (String) properties.get(DLL_STRATEGY_KEY);

            // Settings are written in order. If a later value is not a number, Integer.parseInt
            // throws NumberFormatException, which the IOException catch does not handle, and the
            // settings written before it stay written.
            if (env != null) {
                int val = Integer.parseInt((String) env);
                PublicSetting.set(context, API_ENV_KEY, val);
            }
            if (domain != null && !TextUtils.isEmpty(domain)) {
                PublicSetting.set(context, API_DOMAIN_KEY, domain);
            }
            if (fcmEnv != null) {
                int val = Integer.parseInt((String) fcmEnv);
                PublicSetting.set(context, FCM_ENVIRONMENT_KEY, val);
            }
            if (imEnv != null) {
                int val = Integer.parseInt((String) imEnv);
                PublicSetting.set(context, IM_API_ENV_KEY, val);
            }
            if (version != null) {
                PublicSetting.set(context, API_VERSION_KEY, version);
            }
            if (usernameLogin != null && !usernameLogin.isEmpty()) {
                // A value of 1 stores true; any other integer stores false.
                int val = Integer.parseInt(usernameLogin);
                PublicSetting.set(context, USERNAME_LOGIN_KEY, val == 1);
            }
            // TextUtils.isEmpty treats a missing strategy and an empty one the same way.
            if (!TextUtils.isEmpty(dllStrategy)) {
                PublicSetting.set(context, DLL_STRATEGY_KEY, dllStrategy);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
