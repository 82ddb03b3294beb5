package com.quicksdk;

import android.app.Activity;

/** Stand-in for the host program that loads this plug-in (not rebuilt): only the members the adapter and the example call. */
public class QuickSdkSplashActivity extends Activity {
}
