/*
 * Stand-in for the native speed engine, a library that changes the game's clock and that the JVM
 * cannot load. It keeps and logs the rate it is given, answers init from its arguments, and reads
 * the ABI from Build.SUPPORTED_ABIS.
 */
package com.mivaria.operate.impl.speedup;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.mivaria.operate.support.AlLog;

public class SpeedupNative {

    /** The rate the engine runs at now; 1 is normal speed. */
    public static double rate = 1;

    public static void speedChange(double speedRate) {
        rate = speedRate;
        AlLog.v("[speed engine] rate %s", speedRate);
    }

    /** By library and symbol name: it starts when both are named. */
    public static boolean initSpeedEngine(int engineKind, String libName, String symbolName) {
        AlLog.v("[speed engine] init kind %s with %s:%s", engineKind, libName, symbolName);
        return !TextUtils.isEmpty(libName) && !TextUtils.isEmpty(symbolName);
    }

    /** By two addresses in the game's library: it starts when both are set. */
    public static boolean initSpeedEngine(Context context, int engineMode, long firstAddress, long secondAddress) {
        AlLog.v("[speed engine] init mode %s at %s, %s", engineMode, firstAddress, secondAddress);
        return context != null && firstAddress != 0 && secondAddress != 0;
    }

    public static String getPreferredABI() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }
}
