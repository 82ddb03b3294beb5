package com.tencent.ysdk.module.user;

/** Stand-in for Tencent's YSDK (a sign-in, payment and share service, not rebuilt): only the members the adapter calls. */
public class UserLoginRet {
    public int flag = -1;
    public String msg;
    public int platform;
    public String open_id;
    public String pf;
    public String pf_key;
    public String pay_token;
    public String access_token;

    public String getPayToken() {
        return pay_token;
    }

    public String getAccessToken() {
        return access_token;
    }
}
