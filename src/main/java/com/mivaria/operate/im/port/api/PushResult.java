package com.mivaria.operate.im.port.api;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * One pushed message, as the app sees it.
 */
public class PushResult {

    public String id;
    public String type;
    public String content;

    /** Copies the message's fields from the Bundle that the daemon sent. */
    public void readFrom(Parcelable parcelable) {
        // The Parcelable must be a Bundle. ImConnection fills it with strings, and a missing key
        // leaves its field null.
        Bundle bundle = (Bundle) parcelable;
        id = bundle.getString("id");
        type = bundle.getString("type");
        content = bundle.getString("content");
    }

    @Override
    public String toString() {
        return "PushResult{id=" + id + ", type=" + type + ", content=" + content + "}";
    }
}
