/*
 * Wraps one JavaScript call on the callback's web view in a Runnable, so the call can be posted
 * and run later. With an argument array, each element is passed as a string; with none, the method
 * is invoked without arguments.
 */
package com.mivaria.operate.dll;

import org.json.JSONArray;

/**
 * 执行Js方法
 */
class JsInvokeRunnable implements Runnable {
    private final String methodName;
    private final JSONArray array;
    final DLLHelper.PageCallback callback;

    JsInvokeRunnable(DLLHelper.PageCallback callback, JSONArray array, String methodName) {
        this.callback = callback;
        this.array = array;
        this.methodName = methodName;
    }

    public void run() {
        if (this.array != null) {
            Object[] params = new Object[this.array.length()];
            for (int i = 0; i < this.array.length(); i++) {
                // Non-string elements are converted, so [1, true] is passed as "1" and "true".
                params[i] = this.array.optString(i);
            }
            this.callback.alWebView.invokeJsMethod(this.methodName, params);
            return;
        }
        this.callback.alWebView.invokeJsMethod(this.methodName);
    }
}
