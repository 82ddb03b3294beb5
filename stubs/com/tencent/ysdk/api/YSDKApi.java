package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Tencent's YSDK (a sign-in, payment and share service, not rebuilt): only the
 * members the adapter calls. It keeps the listeners, the capturer and the calls it was handed, so
 * that the example and the tests can deliver YSDK's notices through them and see what reached it.
 * Its payments answer unpaid; only a test's own call to setPaid makes them answer paid.
 */
public class YSDKApi {
    /** The names of the calls that reached YSDK, in order. */
    public static final List<String> calls = new ArrayList<String>();
    public static UserListener userListener;
    public static AntiAddictListener antiAddictListener;
    public static AntiRegisterWindowCloseListener windowCloseListener;
    public static BuglyListener buglyListener;
    public static IScreenImageCapturer screenCapturer;
    /** The listener handed to the last recharge or buyGoods. */
    public static PayListener payListener;
    public static AntiAddictRet reportedAntiAddict;
    /** What the last share showed: the image (null for texts only) and the texts. */
    public static Bitmap sharedImage;
    public static String[] sharedTexts;

    private static UserLoginRet loginRecord;
    private static boolean paid;
    private static int balance;

    /** Forgets every listener, call, log-in, coin and the paid switch. */
    public static void reset() {
        calls.clear();
        userListener = null;
        antiAddictListener = null;
        windowCloseListener = null;
        buglyListener = null;
        screenCapturer = null;
        payListener = null;
        reportedAntiAddict = null;
        sharedImage = null;
        sharedTexts = null;
        loginRecord = null;
        paid = false;
        balance = 0;
    }

    /** A test's own call: makes the payments answer paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static boolean isPaid() {
        return paid;
    }

    /** The player's coin balance, which the order server stand-in reports. */
    public static int getBalance() {
        return balance;
    }

    /**
     * The start, init and lifecycle calls here only record their names, and YSDK's own do their
     * real set-up and tracking work.
     */
    public static void start() {
        calls.add("start");
    }

    public static void init(boolean autoLogin) {
        calls.add("init");
    }

    public static void onCreate(Activity activity) {
        calls.add("onCreate");
    }

    public static void onResume(Activity activity) {
        calls.add("onResume");
    }

    public static void onPause(Activity activity) {
        calls.add("onPause");
    }

    public static void onStop(Activity activity) {
        calls.add("onStop");
    }

    public static void onRestart(Activity activity) {
        calls.add("onRestart");
    }

    public static void onDestroy(Activity activity) {
        calls.add("onDestroy");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        calls.add("onActivityResult");
    }

    public static void handleIntent(Intent intent) {
        calls.add("handleIntent");
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        windowCloseListener = listener;
    }

    public static void setAntiAddictLogEnable(boolean enable) {
        calls.add("setAntiAddictLogEnable");
    }

    public static void setScreenCapturer(IScreenImageCapturer capturer) {
        screenCapturer = capturer;
    }

    /** Logs the player in on the platform and tells the user listener. */
    public static void login(ePlatform platform) {
        calls.add("login");
        // The log-in always succeeds at once, with a random open_id and random tokens. YSDK
        // instead hands the player to QQ or WeChat to authorize and answers the listener later.
        UserLoginRet record = new UserLoginRet();
        record.flag = 0;
        record.msg = "login success";
        record.platform = platform.val();
        record.open_id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        record.pf = "ysdk-" + platform.name();
        record.pf_key = UUID.randomUUID().toString();
        record.pay_token = UUID.randomUUID().toString();
        record.access_token = UUID.randomUUID().toString();
        loginRecord = record;
        if (userListener != null) {
            UserLoginRet ret = new UserLoginRet();
            getLoginRecord(ret);
            userListener.OnLoginNotify(ret);
        }
    }

    /** Clears the login record; nobody is notified. */
    public static void logout() {
        calls.add("logout");
        loginRecord = null;
    }

    /** Copies the login record into ret (an empty one, flag -1, when nobody is logged in). */
    public static int getLoginRecord(UserLoginRet ret) {
        UserLoginRet record = loginRecord != null ? loginRecord : new UserLoginRet();
        ret.flag = record.flag;
        ret.msg = record.msg;
        ret.platform = record.platform;
        ret.open_id = record.open_id;
        ret.pf = record.pf;
        ret.pf_key = record.pf_key;
        ret.pay_token = record.pay_token;
        ret.access_token = record.access_token;
        return ret.flag;
    }

    /** Buys saveValue coins; a paid recharge adds them to the balance. */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData,
                                String ysdkExt, PayListener listener) {
        calls.add("recharge");
        if (paid) {
            balance += Integer.parseInt(saveValue);
        }
        // The listener is answered at once, during the call, and the outcome depends only on the
        // paid switch. YSDK first shows its own payment screen.
        answer(listener);
    }

    public static void buyGoods(String zoneId, String goodsTokenUrl, byte[] resData, String ysdkExt,
                                PayListener listener) {
        calls.add("buyGoods");
        answer(listener);
    }

    private static void answer(PayListener listener) {
        payListener = listener;
        PayRet ret = new PayRet();
        ret.ret = 0;
        ret.payState = paid ? 0 : 1;
        listener.OnPayNotify(ret);
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long timestamp) {
        reportedAntiAddict = ret;
    }

    /** Shares a capture of the screen, taken with the capturer the game registered. */
    public static void showShareView() {
        showShareView(screenCapturer.caputureImage(), null, null, null);
    }

    /** Shares the image (null for none) with a title, a description and extra info. */
    public static void showShareView(Bitmap image, String title, String desc, String extInfo) {
        calls.add("share");
        sharedImage = image;
        sharedTexts = new String[] {title, desc, extInfo};
    }
}
