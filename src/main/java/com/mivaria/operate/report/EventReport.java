/*
 * Passes events to Tracker; the one-argument form sends null data.
 */
package com.mivaria.operate.report;

import com.mivaria.operate.support.track.Tracker;

public class EventReport {

    public static void report(String event) {
        report(event, null);
    }

    public static void report(String event, String data) {
        Tracker.track(event, data);
    }
}
