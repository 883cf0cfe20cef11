package com.mivaria.operate.support.track;

import com.mivaria.operate.support.AlLog;

/**
 * Hands each event to the committer that the SDK set; an event before that is dropped.
 */
public class Tracker {

    /**
     * Null until setCommitter runs.
     */
    private static DefaultCommitter committer;

    public static void setCommitter(DefaultCommitter c) {
        committer = c;
    }

    public static void track(String event, String data) {
        if (committer == null) {
            AlLog.v("no committer yet, event %s dropped", event);
            // Events sent before a committer is set are lost, not queued.
            return;
        }
        committer.commit(event, data);
    }
}
