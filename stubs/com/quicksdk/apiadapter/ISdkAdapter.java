/*
 * SDK init, exit and version queries.
 */
package com.quicksdk.apiadapter;

import android.app.Activity;

/** Stand-in for the host program that loads this plug-in (not rebuilt): only the members the adapter and the example call. */
public interface ISdkAdapter {
    void init(Activity activity);

    void exit(Activity activity);

    String getSdkSubVersion();

    String getChannelSdkVersion();

    boolean isShowExitDialog();

    void checkUpdate(Activity activity);
}
