package com.tencent.ysdk.module.antiaddiction.listener;

/** Stand-in for Tencent's YSDK (a sign-in, payment and share service, not rebuilt): only the members the adapter calls. */
public interface AntiRegisterWindowCloseListener {
    void onWindowClose();
}
