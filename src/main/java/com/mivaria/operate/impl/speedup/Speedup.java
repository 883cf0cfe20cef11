/*
 * Drives a native game-speed engine from the shared SpeedupConfig held by GameTool and reports
 * each request back to an IOperate.Callback. initSpeedEngine has to succeed first, because the
 * engineInitialized flag it sets gates applySpeedRate and most entry points. The request methods
 * switch to the activity's UI thread and update the config. They then push the rate through
 * applySpeedRate to SpeedupNative, persist the config with saveSpeedupState, and answer with
 * sendSuccessResult or sendFailureResult. The optional floating control is created in
 * enterMinimalMode and is shown, hidden or refreshed by the other methods.
 */
package com.mivaria.operate.impl.speedup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mivaria.operate.api.IOperate;
import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.GameTool;
import com.mivaria.operate.impl.report.ImplEventId;
import com.mivaria.operate.impl.report.ImplEventReport;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.network.Request;
import com.mivaria.operate.support.network.Response;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Speedup {
    /**
     * Server endpoint for saving state, built in the static block at the end of the class.
     */
    public static final String apiSaveUrl;
    /**
     * Set only by initSpeedEngine and never reset here; once true, later init calls return true
     * without touching the native side.
     */
    public boolean engineInitialized;
    public FloatControlView floatControl;
    /**
     * Bound to the main looper and carries only the delayed usage report, which lets
     * applySpeedRate clear it with removeMessages(0), since posted runnables use what 0.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public Speedup() {
        super();
    }

    public void applySpeedRate(final double speedRate) {
        SpeedupConfig config = GameTool.getInstance().configManager().gameConfig().speedupConfig;
        if (config == null) {
            return;
        }

        if (!this.engineInitialized) {
            return;
        }

        // a pending report is dropped whenever the rate changes again
        this.mainHandler.removeMessages(0);
        // Rate 1 posts nothing, so after a return to normal speed the earlier report stays
        // cancelled. A report is sent only when a non-1 rate is left unchanged for 30,000 ms.
        if (speedRate != 1) {
            this.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImplEventReport.reportSpeedupEvent();
                }
            }, 30000);
        }

        double rateFactor = 1;
        // A rate of exactly 1 keeps factor 1, and both branches below then yield 1; any other rate
        // uses the configured maximum factor.
        if (speedRate != rateFactor) {
            rateFactor = config.maxRateFactor;
        }

        double engineRate;
        if (config.isSpeedUp) {
            // maps 1..10 linearly onto 1..rateFactor * 10
            engineRate = (speedRate - 1) * (rateFactor * 10 - 1) / 9 + 1;
        } else {
            // Slowdown rates are rounded to one decimal place: 0.34 becomes round(3.4) = 3, then
            // 0.3.
            double roundedRate = Math.round(speedRate * 10);
            engineRate = roundedRate / 10;
        }

        SpeedupNative.speedChange(engineRate);
    }

    public void disableSpeedup(final Activity activity) {
        if (!this.engineInitialized) {
            return;
        }

        final SpeedupConfig c = GameTool.getInstance().configManager().gameConfig().speedupConfig;
        if (c == null) {
            return;
        }

        // State is saved before the rate is reset to 1. The stored rate keeps its value and only
        // open turns false, so enableSpeedup can resume with it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                c.open = false;
                Speedup.this.saveSpeedupState();
                Speedup.this.applySpeedRate(1);
                if (Speedup.this.floatControl != null) {
                    Speedup.this.floatControl.refresh();
                }
            }
        });
    }

    public void enableSpeedup(Activity activity) {
        if (!this.engineInitialized) {
            return;
        }

        final SpeedupConfig c = GameTool.getInstance().configManager().gameConfig().speedupConfig;
        if (c == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Applied before open is set, and applySpeedRate does not read open, so the stored
                // rate takes effect at once.
                Speedup.this.applySpeedRate(c.rate);
                c.open = true;
                Speedup.this.saveSpeedupState();
                if (Speedup.this.floatControl != null) {
                    Speedup.this.floatControl.refresh();
                }
            }
        });
    }

    public void enterMinimalMode(final Activity activity, final JSONObject callbacks, final IOperate.Callback callback) {
        // Without a user id the call returns with no callback at all.
        if (TextUtils.isEmpty(DLLImplApk.singleton().getProvider().getUid())) {
            return;
        }

        final SpeedupConfig config = GameTool.getInstance().configManager().gameConfig().speedupConfig;
        if (config == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!Speedup.this.engineInitialized) {
                    if (callbacks != null) {
                        // Failure is reported only when callbacks are given. With no callbacks
                        // the caller gets no result.
                        Speedup.this.sendFailureResult(callback, callbacks.optString("onFailure"), DLLRes.getString(Res.string("thee_ope_speed_un_init")));
                    }

                    return;
                }

                try {
                    // One control view is created on first entry and reused by later entries, by
                    // exitMinimalMode, by the refresh calls and by restoreNormalSpeed.
                    if (Speedup.this.floatControl == null) {
                        Speedup.this.floatControl = new FloatControlView();
                    }

                    Speedup.this.floatControl.show(activity);
                    // minimal is set only after show returns, so a failing show leaves the stored
                    // flag unchanged and sends the failure result instead.
                    config.minimal = true;
                    Speedup.this.saveSpeedupState();
                    if (callbacks != null) {
                        Speedup.this.sendSuccessResult(callback, callbacks.optString("onSuccess"), DLLRes.getString(Res.string("thee_ope_speed_enter_minimal_mode")));
                    }
                } catch (Throwable ex) {
                    AlLog.e(ex, " exception: %s", ex.getMessage());
                    if (callbacks != null) {
                        Speedup.this.sendFailureResult(callback, callbacks.optString("onFailure"), DLLRes.getString(Res.string("thee_ope_speed_enter_minimal_mode_fail")));
                    }
                }

            }
        });
    }

    public void exitMinimalMode(final Activity activity, final JSONObject callbacks, final IOperate.Callback callback) {
        final SpeedupConfig config = GameTool.getInstance().configManager().gameConfig().speedupConfig;
        if (config == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!Speedup.this.engineInitialized) {
                    if (callbacks != null) {
                        Speedup.this.sendFailureResult(callback, callbacks.optString("onFailure"), DLLRes.getString(Res.string("thee_ope_speed_un_init")));
                    }

                    return;
                }

                try {
                    // If no control view was ever created, this falls through to the failure
                    // result, as does any exception thrown by hide.
                    if (Speedup.this.floatControl != null) {
                        Speedup.this.floatControl.hide();
                        config.minimal = false;
                        Speedup.this.saveSpeedupState();
                        if (callbacks != null) {
                            Speedup.this.sendSuccessResult(callback, callbacks.optString("onSuccess"), DLLRes.getString(Res.string("thee_ope_speed_exit_minimal_mode")));
                        }

                        return;
                    }
                } catch (Throwable ex) {
                    AlLog.e(ex, " exception: %s", ex.getMessage());
                }

                if (callbacks != null) {
                    Speedup.this.sendFailureResult(callback, callbacks.optString("onFailure"), DLLRes.getString(Res.string("thee_ope_speed_exit_minimal_mode_fail")));
                }
            }
        });
    }

    public void changeSpeedRate(final Activity activity, final JSONObject callbacks, final JSONObject args, final IOperate.Callback callback) {
        // Set before the config check, so the event attribution changes even when the call does
        // nothing else.
        ImplEventId.EventAttribute.source = DLLRes.getString(Res.string("thee_ope_event_str_float_ball"));
        final SpeedupConfig config = GameTool.getInstance().configManager().gameConfig().speedupConfig;
        if (config == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null && args != null) {
                    // org.json's optDouble yields NaN when the key is missing or not numeric, and
                    // optBoolean yields false, so a missing flag stores the rate as a slowdown.
                    double rate = args.optDouble("speedupRate");
                    config.rate = rate;
                    config.isSpeedUp = args.optBoolean("isSpeedUp");
                    if (config.isSpeedUp) {
                        config.speedUpRate = rate;
                    } else {
                        config.speedDownRate = rate;
                    }

                    Speedup.this.saveSpeedupState();
                    // Because this already runs on the UI thread, the runOnUiThread inside
                    // setSpeedRate runs at once. If open is false, the new rate is only saved, not
                    // applied.
                    Speedup.this.setSpeedRate(activity, config.rate);
                    Speedup.this.sendSuccessResult(callback, callbacks.optString("onSuccess"), DLLRes.getString(Res.string("thee_ope_speed_tip_change_rate_success")));
                    return;
                }

                if (callbacks != null) {
                    Speedup.this.sendFailureResult(callback, callbacks.optString("onFailure"), DLLRes.getString(Res.string("thee_ope_speed_tip_change_rate_failed"), new Object[]{DLLRes.getString(Res.string("thee_ope_speed_tip_field_error"))}));
                }
            }
        });
    }

    public void saveSpeedupState() {
        SpeedupConfig config = GameTool.getInstance().configManager().gameConfig().speedupConfig;
        if (config == null) {
            return;
        }

        // Every value is sent as a string, with the three flags encoded as "1" or "0". The request
        // is fire-and-forget, and its outcome is only logged.
        HashMap<String, String> body = DLLImplApk.singleton().getProvider().devBody();
        body.put("token", DLLImplApk.singleton().getProvider().getToken());
        body.put("rate", String.valueOf(config.rate));
        body.put("speed_up_rate", String.valueOf(config.speedUpRate));
        body.put("speed_down_rate", String.valueOf(config.speedDownRate));
        body.put("open", config.open ? "1" : "0");
        body.put("minimal", config.minimal ? "1" : "0");
        body.put("is_speed_up", config.isSpeedUp ? "1" : "0");
        Request.post().api(apiSaveUrl).body(body).execute(new AlListener<Response>() {
            public void onFinished(AlResult<Response> result) {
                AlLog.d("[GT] speed save onFinished : " + result.toString());
            }
        });
    }

    public boolean initSpeedEngine(Context context) {
        SpeedupConfig config = GameTool.getInstance().configManager().gameConfig().speedupConfig;
        if (this.engineInitialized) {
            return true;
        }

        // A missing config or an empty user id returns false without attempting native init.
        if (config != null && !TextUtils.isEmpty(DLLImplApk.singleton().getProvider().getUid())) {
            try {
                int engineMode = config.engineMode;
                String firstAddress = config.firstAddress;
                String secondAddress = config.secondAddress;
                SpeedupConfig.InitType initType = config.initType;
                // Mode 1 initializes from a library and symbol name and also needs libraryName,
                // though only the init type's names reach native code. If any of them is empty,
                // engineInitialized stays false.
                if (initType.mode == 1) {
                    String libName = initType.libName;
                    String symbolName = initType.symbolName;
                    if (!TextUtils.isEmpty(libName) && !TextUtils.isEmpty(symbolName) && !TextUtils.isEmpty(config.libraryName)) {
                        this.engineInitialized = SpeedupNative.initSpeedEngine(initType.engineKind, initType.libName, initType.symbolName);
                    }
                } else {
                    // Unity games need both addresses to be configured
                    if (!TextUtils.isEmpty(config.libraryName) && config.libraryName.equals("libunity.so")
                            && (TextUtils.isEmpty(firstAddress) || TextUtils.isEmpty(secondAddress))) {
                        return false;
                    }
                    // An empty or non-numeric address makes Long.parseLong throw
                    // NumberFormatException, which the catch logs, leaving engineInitialized
                    // false.
                    this.engineInitialized = SpeedupNative.initSpeedEngine(context, engineMode, Long.parseLong(firstAddress), Long.parseLong(secondAddress));
                }
            }
            catch (Throwable ex) {
                AlLog.e(ex, " exception: %s", ex.getMessage());
            }

            return this.engineInitialized;
        }

        return false;
    }

    public boolean isSupportedAbi() {
        // Any preferred ABI containing x86, such as x86 or x86_64, is reported as unsupported.
        return !SpeedupNative.getPreferredABI().contains("x86");
    }

    public void restoreNormalSpeed(final Activity activity) {
        // Checks only that the game config exists; applySpeedRate itself returns if the speedup
        // part is null or the engine is not initialized.
        if (GameTool.getInstance().configManager().gameConfig() == null) {
            return;
        }

        try {
            if (this.floatControl != null) {
                // Hiding runs on the caller's thread, while the rate reset goes through
                // runOnUiThread. config.open keeps its value and nothing is saved.
                this.floatControl.hide();
            }
        } catch (Throwable ex) {
            AlLog.e(ex, " exception: %s", ex.getMessage());
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Speedup.this.applySpeedRate(1);
                } catch (Throwable ex) {
                    AlLog.e(ex, " exception: %s", ex.getMessage());
                }
            }
        });
    }

    /**
     * Delivers {"methodName": name, "args": [false, 1, message]}. A JSON error or a null callback
     * ends in the catch and is only logged.
     */
    public void sendFailureResult(final IOperate.Callback callback, String methodName, String resultMsg) {
        try {
            JSONObject result = new JSONObject();
            result.put("methodName", methodName);
            JSONArray args = new JSONArray();
            args.put(false);
            args.put(1);
            args.put(resultMsg);
            result.put("args", args);
            callback.onResult(result);
        } catch (Throwable ex) {
            AlLog.e(ex, " exception: %s", ex.getMessage());
        }
    }

    /**
     * Same shape as the failure result, with args [true, 0, message].
     */
    public void sendSuccessResult(final IOperate.Callback callback, String methodName, String resultMsg) {
        try {
            JSONObject result = new JSONObject();
            result.put("methodName", methodName);
            JSONArray args = new JSONArray();
            args.put(true);
            args.put(0);
            args.put(resultMsg);
            result.put("args", args);
            callback.onResult(result);
        } catch (Throwable ex) {
            AlLog.e(ex, " exception: %s", ex.getMessage());
        }
    }

    public void setSpeedRate(final Activity activity, final double rate) {
        SpeedupConfig config = GameTool.getInstance().configManager().gameConfig().speedupConfig;
        if (config == null) {
            return;
        }

        // Unlike applySpeedRate, this checks open, so rate changes made while speedup is off are
        // stored but not applied.
        if (!config.open) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Speedup.this.applySpeedRate(rate);
            }
        });
    }

    public void startSpeedup(final Activity activity, final JSONObject callbacks, final JSONObject args, final IOperate.Callback callback) {
        final SpeedupConfig config = GameTool.getInstance().configManager().gameConfig().speedupConfig;
        if (config == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int unInitRes = Res.string("thee_ope_speed_un_init");
                int fieldErrorRes = Res.string("thee_ope_speed_tip_field_error");
                if (callbacks != null) {
                    // Starting requires an initialized engine and args with the rate
                    // fields. Otherwise the failure path runs.
                    if (Speedup.this.engineInitialized && args != null) {
                        double rate = args.optDouble("speedupRate");
                        config.rate = rate;
                        config.isSpeedUp = args.optBoolean("isSpeedUp");
                        if (config.isSpeedUp) {
                            config.speedUpRate = rate;
                        } else {
                            config.speedDownRate = rate;
                        }

                        ImplEventId.EventAttribute.source = DLLRes.getString(Res.string("thee_ope_event_str_float_ball"));
                        // Called on the UI thread, so enableSpeedup's own runOnUiThread runs at
                        // once: the rate is applied, open is set and the state is saved before the
                        // success result goes out.
                        Speedup.this.enableSpeedup(activity);
                        Speedup.this.sendSuccessResult(callback, callbacks.optString("onSuccess"), DLLRes.getString(Res.string("thee_ope_speed_start"), new Object[]{Speedup.this.engineInitialized ? fieldErrorRes : unInitRes}));
                        return;
                    }
                }

                if (callbacks != null) {
                    // With callbacks given, failure means either no engine, which gives the
                    // uninitialized text, or null args, which gives the field error text.
                    Speedup.this.sendFailureResult(callback, callbacks.optString("onFailure"), DLLRes.getString(Res.string("thee_ope_speed_tip_start_up_failed"), new Object[]{DLLRes.getString(Speedup.this.engineInitialized ? fieldErrorRes : unInitRes)}));
                }
            }
        });
    }

    public void stopSpeedup(final Activity activity, final JSONObject callbacks, final IOperate.Callback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int unInitRes = Res.string("thee_ope_speed_un_init");
                int fieldErrorRes = Res.string("thee_ope_speed_tip_field_error");
                if (callbacks != null) {
                    if (Speedup.this.engineInitialized) {
                        // disableSpeedup returns silently when the speedup config is null, yet the
                        // success result is still sent.
                        Speedup.this.disableSpeedup(activity);
                        Speedup.this.sendSuccessResult(callback, callbacks.optString("onSuccess"), DLLRes.getString(Res.string("thee_ope_speed_stop")));
                        return;
                    }
                }

                // With callbacks given, this point is reached only before engine init, so
                // the text of unInitRes is the argument.
                if (callbacks != null) {
                    Speedup.this.sendFailureResult(callback, callbacks.optString("onFailure"), DLLRes.getString(Res.string("thee_ope_speed_tip_stop_failed"), new Object[]{DLLRes.getString(Speedup.this.engineInitialized ? fieldErrorRes : unInitRes)}));
                }
            }
        });
    }

    static {
        // Resolved once at class initialization from the provider's base address. The provider
        // must therefore be reachable when Speedup is first used, and later changes to that base
        // are not seen.
        apiSaveUrl = DLLImplApk.singleton().getProvider().apiStk() + "tool-speedupSave";
    }
}
