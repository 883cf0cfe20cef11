package com.mivaria.operate.api;

import android.app.Activity;

import org.json.JSONObject;

/**
 * A game tool that the tools page calls by method name; each answer goes back through the callback.
 */
public interface IOperate {

    /**
     * Either JSON may be null when the page sent an empty string or the text "null".
     */
    void invoke(Activity activity, String methodName, JSONObject callbacks, JSONObject args, Callback callback);

    interface Callback {
        /** {@code {methodName, args}}: the page's function to call and its arguments. */
        void onResult(JSONObject result);
    }
}
