package com.tencent.ysdk.module.antiaddiction.model;

/** Stand-in for Tencent's YSDK (a sign-in, payment and share service, not rebuilt): only the members the adapter calls. */
public class AntiAddictRet {
    public int ret;
    public String ruleFamily;
    public int type;
    public int modal;
    public String title;
    public String content;
    public String url;
}
