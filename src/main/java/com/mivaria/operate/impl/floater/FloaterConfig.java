package com.mivaria.operate.impl.floater;

import org.json.JSONObject;

/**
 * The floater's settings from the tools config: the game's engine.
 */
public class FloaterConfig {

    public enum EngineType {
        UNITY, COCOS
    }

    private EngineType engineType;

    public static FloaterConfig parse(JSONObject json) {
        FloaterConfig config = new FloaterConfig();
        for (EngineType type : EngineType.values()) {
            if (type.name().equalsIgnoreCase(json.optString("engineType"))) {
                config.engineType = type;
            }
        }
        return config;
    }

    /** Null for an engine the SDK doesn't name. */
    public EngineType getEngineType() {
        return engineType;
    }
}
