package com.tencent.ysdk.module.pay;

/** Stand-in for Tencent's YSDK (a sign-in, payment and share service, not rebuilt): only the members the adapter calls. */
public class PayRet {
    public int ret;
    public int flag;
    public int payState;
    public String extendInfo;
}
