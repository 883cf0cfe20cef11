package com.mivaria.operate.dll;

import android.webkit.JavascriptInterface;

import com.mivaria.operate.api.IOperate;
import com.mivaria.operate.impl.GameTool;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.AlWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tools page's bridge: the page calls {@code DLLHelper.invoke(method, json, json)} and gets its
 * answer back as a call of the function that the first JSON names.
 */
public class DLLHelper {

    public static final String NAME = "DLLHelper";

    final AlWebView alWebView;

    public DLLHelper(AlWebView alWebView) {
        this.alWebView = alWebView;
    }

    @JavascriptInterface
    public void invoke(String methodName, String callbacks, String args) {
        try {
            GameTool.getInstance().invoke(DLLImplApk.singleton().getProvider().gameActivity(), methodName,
                    json(callbacks), json(args), new PageCallback(this, alWebView));
        } catch (JSONException e) {
            AlLog.e(e, "bad bridge call %s: %s", methodName, e.getMessage());
        }
    }

    private static JSONObject json(String text) throws JSONException {
        // An empty string, null or the text "null" become null, so the tool sees no object instead
        // of failing to parse.
        return text == null || text.isEmpty() || "null".equals(text) ? null : new JSONObject(text);
    }

    /**
     * Sends a tool's answer back to the page, on the web view's thread.
     */
    static class PageCallback implements IOperate.Callback {
        final DLLHelper helper;
        final AlWebView alWebView;

        PageCallback(DLLHelper helper, AlWebView alWebView) {
            this.helper = helper;
            this.alWebView = alWebView;
        }

        @Override
        public void onResult(JSONObject result) {
            // A missing args array passes null on; a missing methodName gives an empty name.
            alWebView.post(new JsInvokeRunnable(this, result.optJSONArray("args"), result.optString("methodName")));
        }
    }
}
