/*
 * Records the last plugin call's type and arguments and runs nothing.
 */
package com.quicksdk;

import android.app.Activity;

/** Stand-in for the host program that loads this plug-in (not rebuilt): only the members the adapter and the example call. */
public class Extend {
    private static final Extend INSTANCE = new Extend();
    /** The last plugin call: its function type and arguments. */
    public int lastPluginType;
    public Object[] lastPluginArgs;

    public static Extend getInstance() {
        return INSTANCE;
    }

    public void callPlugin(Activity activity, int funcType, Object... args) {
        lastPluginType = funcType;
        lastPluginArgs = args;
    }
}
