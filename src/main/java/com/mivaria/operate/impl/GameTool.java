/*
 * Runs the game tools from one shared instance. loadConfig posts the device body and session token
 * to the tool-config API, stores the parsed speedup and floater configs in configManager, and
 * applies them. invoke sends the tools page's method names to Speedup or Clicker. Speedup is
 * created on first use and shared by both paths.
 */
package com.mivaria.operate.impl;

import android.app.Activity;

import com.mivaria.operate.api.IOperate;
import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.clicker.Clicker;
import com.mivaria.operate.impl.floater.FloaterConfig;
import com.mivaria.operate.impl.floater.HookUtil;
import com.mivaria.operate.impl.speedup.Speedup;
import com.mivaria.operate.impl.speedup.SpeedupConfig;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.network.Request;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The game tools: loads their config after sign-in and runs the tools page's calls.
 */
public class GameTool implements IOperate {

    private static final GameTool INSTANCE = new GameTool();

    private final ConfigManager configManager = new ConfigManager();
    private final Clicker clicker = new Clicker();
    /**
     * Created lazily by speedup(), so reach it through that accessor and not through this field.
     */
    private Speedup speedup;

    public static GameTool getInstance() {
        return INSTANCE;
    }

    public ConfigManager configManager() {
        return configManager;
    }

    public Clicker clicker() {
        return clicker;
    }

    public Speedup speedup() {
        if (speedup == null) {
            speedup = new Speedup();
        }
        return speedup;
    }

    /**
     * Loads the tools config, starts the speed engine where the ABI allows, brings back the speed
     * state the player left, and keeps the floater's GL thread alive.
     */
    public void loadConfig() {
        DLLImplApk.Provider provider = DLLImplApk.singleton().getProvider();
        HashMap<String, String> body = provider.devBody();
        // Adds the session token to the map that devBody returned, so a signed-in session is
        // needed.
        body.put("token", provider.getToken());
        Request.post().api(provider.apiStk() + "tool-config").body(body).execute(result -> {
            JSONObject data = result.success() ? result.data().data() : null;
            // A failed request, or a response with no data object, keeps the previous config and
            // applies nothing.
            if (data == null) {
                AlLog.e("[GT] tool config failed: %s", result);
                return;
            }
            GameConfig config = new GameConfig();
            JSONObject speedupJson = data.optJSONObject("speedupConfig");
            // Each part is null when its object is missing, so readers of either config must
            // handle null.
            config.speedupConfig = speedupJson == null ? null : SpeedupConfig.parse(speedupJson);
            JSONObject floaterJson = data.optJSONObject("floaterConfig");
            config.floaterConfig = floaterJson == null ? null : FloaterConfig.parse(floaterJson);
            configManager.gameConfig = config;

            Activity activity = provider.gameActivity();
            Speedup speedup = speedup();
            // The open and minimal states are applied only when a speedup part exists, the ABI is
            // supported and the engine starts. && stops at the first false, so initSpeedEngine
            // never runs on an unsupported ABI.
            if (config.speedupConfig != null && speedup.isSupportedAbi() && speedup.initSpeedEngine(activity)) {
                if (config.speedupConfig.open) {
                    speedup.enableSpeedup(activity);
                }
                if (config.speedupConfig.minimal) {
                    // Callbacks and callback are null because no page call is waiting for an
                    // answer here.
                    speedup.enterMinimalMode(activity, null, null);
                }
            }
            // Runs whether or not speedup started, and may be given a null floater config.
            HookUtil.getInstance().hookGLSurfaceView(config.floaterConfig);
        });
    }

    @Override
    public void invoke(Activity activity, String methodName, JSONObject callbacks, JSONObject args, Callback callback) {
        AlLog.d("[GT] invoke %s", methodName);
        // Unknown names are only logged, and the page gets no callback for them.
        switch (methodName) {
            case "startSpeedup":
                speedup().startSpeedup(activity, callbacks, args, callback);
                break;
            case "stopSpeedup":
                speedup().stopSpeedup(activity, callbacks, callback);
                break;
            case "changeSpeedRate":
                speedup().changeSpeedRate(activity, callbacks, args, callback);
                break;
            case "enterMinimalMode":
                speedup().enterMinimalMode(activity, callbacks, callback);
                break;
            case "exitMinimalMode":
                speedup().exitMinimalMode(activity, callbacks, callback);
                break;
            case "addClick":
                // Bridge calls arrive on the web view's JavaScript thread, so the click is added
                // on the UI thread.
                activity.runOnUiThread(() -> clicker.addClick(activity));
                break;
            default:
                AlLog.e("[GT] no tool method %s", methodName);
        }
    }

    public static class ConfigManager {
        /**
         * Starts as an empty config, so gameConfig() never returns null, even before loading.
         * loadConfig replaces it as a whole.
         */
        GameConfig gameConfig = new GameConfig();

        public GameConfig gameConfig() {
            return gameConfig;
        }
    }

    public static class GameConfig {
        public SpeedupConfig speedupConfig;
        public FloaterConfig floaterConfig;
    }
}
