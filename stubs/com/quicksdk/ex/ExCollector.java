/*
 * Only logs the error with its node.
 */
package com.quicksdk.ex;

import android.util.Log;

/** Stand-in for the host program that loads this plug-in (not rebuilt): only the members the adapter and the example call. */
public class ExCollector {
    public static void reportError(Throwable e, ExNode node) {
        Log.e("quicksdk.ex", "error at " + node, e);
    }
}
