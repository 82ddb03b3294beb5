package com.quicksdk.notifier;

/** Stand-in for the host program that loads this plug-in (not rebuilt): only the members the adapter and the example call. */
public interface InitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
