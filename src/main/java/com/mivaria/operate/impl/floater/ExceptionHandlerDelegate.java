package com.mivaria.operate.impl.floater;

import com.mivaria.operate.support.AlLog;

public class ExceptionHandlerDelegate {

    public static void handleException(Throwable t) {
        AlLog.e(t, "[GT] floater: %s", t.getMessage());
    }
}
