package com.mivaria.operate.dll;

import android.webkit.JavascriptInterface;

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
    public void invoke(String methodName, String parameter, String parameter2) {
        try {
            GameTool.singleton().invoke(DLLImplApk.singleton().getProvider().gameActivity(), methodName,
                    json(parameter), json(parameter2), new DLLHelper$2(this, alWebView));
        } catch (JSONException e) {
            AlLog.e(e, "bad bridge call %s: %s", methodName, e.getMessage());
        }
    }

    private static JSONObject json(String text) throws JSONException {
        return text == null || text.isEmpty() || "null".equals(text) ? null : new JSONObject(text);
    }
}
