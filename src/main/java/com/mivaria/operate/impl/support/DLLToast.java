package com.mivaria.operate.impl.support;

import com.mivaria.operate.support.ActivityExt;
import com.mivaria.operate.support.Res;

public class DLLToast {

    public static void toast(int stringRes) {
        ActivityExt.toast(Res.getString(stringRes));
    }
}
