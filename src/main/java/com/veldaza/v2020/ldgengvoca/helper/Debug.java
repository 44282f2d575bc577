/*
 * Thin wrapper over android.util.Log. The one-argument methods pass the shared tag to the
 * two-argument ones, and those write only when ENABLE is true, so all logging is silent as it
 * stands.
 */
package com.veldaza.v2020.ldgengvoca.helper;

import android.util.Log;

public class Debug {
    // Change to true to enable logging
    private static final boolean ENABLE = false;
    private static final String TAG = "ldgengvoca";
    /**
     * Static and shared: setTag changes the tag for every later one-argument call in the process,
     * from any thread.
     */
    private static String mTag = TAG;

    public static void setTag(String tag) {
        mTag = tag;
    }

    public static void logV(String msg) {
        logV(mTag, msg);
    }

    public static void logD(String msg) {
        logD(mTag, msg);
    }

    public static void logI(String msg) {
        logI(mTag, msg);
    }

    public static void logE(String msg) {
        logE(mTag, msg);
    }

    public static void logW(String msg) {
        logW(mTag, msg);
    }

    /**
     * The caller still builds the message string even while ENABLE is false.
     */
    public static void logV(String tag, String msg) {
        if (ENABLE)
            Log.v(tag, msg);
    }

    public static void logD(String tag, String msg) {
        if (ENABLE)
            Log.d(tag, msg);
    }

    public static void logI(String tag, String msg) {
        if (ENABLE)
            Log.i(tag, msg);
    }

    public static void logE(String tag, String msg) {
        if (ENABLE)
            Log.e(tag, msg);
    }

    public static void logW(String tag, String msg) {
        if (ENABLE)
            Log.w(tag, msg);
    }
}
