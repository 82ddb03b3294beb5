package com.tencent.ysdk.module.user;

/** Stand-in for Tencent's YSDK (a sign-in, payment and share service, not rebuilt): only the members the adapter calls. */
public class WakeupRet {
    public int flag;
    public String msg;
    public int platform;
}
