package com.mivaria.operate.provider;

import org.json.JSONObject;

/**
 * The SDK's config from the server.
 */
public class ConfigModel {

    public final Upgrade upgrade = new Upgrade();
    public final Maintenance maintenance = new Maintenance();
    public final TrackerConfig tracker = new TrackerConfig();
    public JSONObject coupon;
    public String toolsUrl;

    public static ConfigModel parse(JSONObject json) {
        ConfigModel model = new ConfigModel();
        JSONObject upgrade = json.optJSONObject("upgrade");
        model.upgrade.enabled = upgrade != null && upgrade.optBoolean("enabled");
        JSONObject maintenance = json.optJSONObject("maintenance");
        if (maintenance != null) {
            model.maintenance.active = maintenance.optBoolean("active");
            model.maintenance.text = maintenance.optString("text");
        }
        JSONObject tracker = json.optJSONObject("tracker");
        model.tracker.endpoint = tracker == null ? null : tracker.optString("endpoint", null);
        model.coupon = json.optJSONObject("coupon");
        model.toolsUrl = json.optString("tools_url", null);
        return model;
    }

    public static class Upgrade {
        boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static class Maintenance {
        public boolean active;
        public String text;
    }

    public static class TrackerConfig {
        public String endpoint;
    }
}
