/*
 * Stand-in for the Pine hooking library's settings (see Pine.java): the flags are kept and read by nothing here.
 */
package top.canyie.pine;

public final class PineConfig {
    public static boolean debug;
    public static boolean debuggable;
}
