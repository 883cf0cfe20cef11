package com.mivaria.operate.impl.speedup;

import org.json.JSONObject;

/**
 * The speed tool's settings from the tools config, with the state the player left it in.
 */
public class SpeedupConfig {

    public int engineMode;
    public String libraryName;
    public String firstAddress;
    public String secondAddress;
    public InitType initType = new InitType();
    /** How far a full speed-up goes: the top rate 10 runs the engine at maxRateFactor * 10. */
    public double maxRateFactor = 1;
    public double rate = 1;
    public double speedUpRate = 1;
    public double speedDownRate = 1;
    public boolean open;
    public boolean minimal;
    public boolean isSpeedUp = true;

    public static SpeedupConfig parse(JSONObject json) {
        SpeedupConfig config = new SpeedupConfig();
        config.engineMode = json.optInt("engineMode");
        config.libraryName = json.optString("libraryName");
        config.firstAddress = json.optString("firstAddress");
        config.secondAddress = json.optString("secondAddress");
        JSONObject initType = json.optJSONObject("initType");
        if (initType != null) {
            config.initType.mode = initType.optInt("mode");
            config.initType.engineKind = initType.optInt("engineKind");
            config.initType.libName = initType.optString("libName");
            config.initType.symbolName = initType.optString("symbolName");
        }
        config.maxRateFactor = json.optDouble("maxRateFactor", 1);
        config.rate = json.optDouble("rate", 1);
        config.speedUpRate = json.optDouble("speed_up_rate", 1);
        config.speedDownRate = json.optDouble("speed_down_rate", 1);
        config.open = flag(json, "open");
        config.minimal = flag(json, "minimal");
        config.isSpeedUp = !json.has("is_speed_up") || flag(json, "is_speed_up");
        return config;
    }

    /** The server keeps flags as "1"/"0", as saveSpeedupState sends them. */
    private static boolean flag(JSONObject json, String key) {
        return "1".equals(json.optString(key)) || json.optBoolean(key);
    }

    /** How the engine finds the game's clock: mode 1 by library and symbol name, otherwise by two addresses. */
    public static class InitType {
        public int mode;
        public int engineKind;
        public String libName;
        public String symbolName;
    }
}
