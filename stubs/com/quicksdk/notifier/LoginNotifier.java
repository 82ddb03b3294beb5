package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

/** Stand-in for the host program that loads this plug-in (not rebuilt): only the members the adapter and the example call. */
public interface LoginNotifier {
    void onSuccess(UserInfo userInfo);

    void onCancel();
}
