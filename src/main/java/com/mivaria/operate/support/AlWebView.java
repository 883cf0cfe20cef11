/*
 * A WebView with JavaScript turned on that can call a page function with string arguments.
 */
package com.mivaria.operate.support;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONObject;

public class AlWebView extends WebView {

    public AlWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Evaluates {@code method(p1, p2, ...)} in the page, each parameter as a JS string literal.
     */
    public void invokeJsMethod(String method, Object... params) {
        StringBuilder js = new StringBuilder(method).append('(');
        for (int i = 0; i < params.length; i++) {
            if (i > 0) {
                js.append(", ");
            }
            // quote wraps and escapes each value, so the params 1 and a"b become "1" and "a\"b"; a
            // null param becomes the string "null".
            js.append(JSONObject.quote(String.valueOf(params[i])));
        }
        evaluateJavascript(js.append(')').toString(), null);
    }
}
