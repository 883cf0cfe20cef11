package com.mivaria.operate.impl.report;

import com.mivaria.operate.impl.GameTool;
import com.mivaria.operate.impl.speedup.SpeedupConfig;
import com.mivaria.operate.report.EventReport;
import com.mivaria.operate.support.AlLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ImplEventReport {

    /** A speed change held: its source, rate and direction. */
    public static void reportSpeedupEvent() {
        SpeedupConfig config = GameTool.getInstance().configManager().gameConfig().speedupConfig;
        try {
            JSONObject data = new JSONObject()
                    .put("source", ImplEventId.EventAttribute.source)
                    .put("rate", config == null ? 1 : config.rate)
                    .put("speed_up", config != null && config.isSpeedUp);
            EventReport.report("speedup", data.toString());
        } catch (JSONException e) {
            AlLog.e(e, "speedup event: %s", e.getMessage());
        }
    }
}
