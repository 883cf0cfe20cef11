package com.mivaria.operate.dll;

import com.mivaria.operate.api.IOperate;
import com.mivaria.operate.support.AlWebView;

import org.json.JSONObject;

/**
 * Sends a tool's answer back to the page, on the web view's thread.
 */
class DLLHelper$2 implements IOperate.Callback {
    final DLLHelper this$0;
    final AlWebView val$alWebView;

    DLLHelper$2(DLLHelper helper, AlWebView alWebView) {
        this.this$0 = helper;
        this.val$alWebView = alWebView;
    }

    @Override
    public void onResult(JSONObject result) {
        val$alWebView.post(new JsInvokeRunnable(this, result.optJSONArray("args"), result.optString("methodName")));
    }
}
