/*
 * Logs a throwable's stack trace.
 */
package com.quicksdk.ex;

import android.util.Log;

/** Stand-in for the host program that loads this plug-in (not rebuilt): only the members the adapter and the example call. */
public class ExUtils {
    public static void printThrowableInfo(Throwable e) {
        Log.e("quicksdk.ex", Log.getStackTraceString(e));
    }
}
