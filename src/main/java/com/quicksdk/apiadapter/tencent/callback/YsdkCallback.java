/*
 * Receives YSDK user events and maps them onto UserAdapter login state and QuickSDK callbacks. The
 * constructor must run first. It stores the Activity in the static mainActivity and sets up the
 * static broadcast manager and action string that sendResult needs, so sendResult does nothing
 * before then. OnLoginNotify switches on the login flag: most failures log the user out and reopen
 * the login view, often with a toast, while success lets UserAdapter finish the login.
 * OnWakeupNotify records the wake-up platform and chooses between account-switch handling and
 * logout, and OnRelationNotify broadcasts the relation result as text.
 */
package com.quicksdk.apiadapter.tencent.callback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.tencent.ActivityAdapter;
import com.quicksdk.apiadapter.tencent.SdkAdapter;
import com.quicksdk.apiadapter.tencent.UserAdapter;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

public class YsdkCallback implements UserListener {
    private static final String TAG = ActivityAdapter.TAG;
    /**
     * Static so that static code paths can reach it; each new YsdkCallback replaces it.
     */
    public static Activity mainActivity = null;
    Context context;

    /**
     * Action of the local broadcast, set to the app's package name; receivers must filter on this
     * same string.
     */
    public static String LOCAL_ACTION;
    private static LocalBroadcastManager lbm;

    /**
     * The Context is cast to Activity, so passing any other kind of Context throws
     * ClassCastException.
     */
    public YsdkCallback(Context sdkActivity) {
        Log.d(TAG, "=>YsdkCallback");
        mainActivity = (Activity) sdkActivity;
        LOCAL_ACTION = mainActivity.getPackageName();
        // Obtained from the application context, so the manager is shared process-wide rather than
        // tied to this Activity.
        lbm = LocalBroadcastManager.getInstance(mainActivity.getApplicationContext());
    }

    /**
     * Broadcasts the result under the extra key Result, only inside this app's process; nothing is
     * sent while lbm is still null.
     */
    public static void sendResult(final String result) {
        Log.d(TAG, "=>sendResult");
        // 通过本地广播发送结果
        if (null != lbm) {
            Intent intent = new Intent(LOCAL_ACTION);
            intent.putExtra("Result", result);
            Log.d(TAG, "=>sendResult...if result = " + result);
            lbm.sendBroadcast(intent);
        }
    }

    @Override
    public void OnLoginNotify(UserLoginRet loginRet) {
        Log.e(TAG, "=>OnLoginNotify　ret.flag　= " + loginRet.flag);

        // Every flag except success and the default calls letUserLogout, so any other outcome
        // clears the user's login state in UserAdapter.
        switch (loginRet.flag) {
            case 3100://TOKEN过期需要重新登录
                Log.d(TAG, "=>OnLoginNotify Login_TokenInvalid");
                // The stale session is always cleared, but the toast and login view appear only
                // while a login attempt is in progress, so an expiry seen at another time does not
                // pop up the login UI.
                UserAdapter.getInstance().letUserLogout();
                if (UserAdapter.getInstance().isOnLogining()) {
                    UserAdapter.getInstance().showToastTips("您尚未登录或者之前的登录已过期，请重试");
                    UserAdapter.getInstance().showLoginView();
                }
                break;
            case 2000://手机未安装微信
                Log.d(TAG, "=>OnLoginNotify WX_NotInstall");
                UserAdapter.getInstance().showLoginErrorDialog(loginRet);
                UserAdapter.getInstance().letUserLogout();
                break;
            case 1005://手机手Q版本太低
                // No break: the low-version case falls into the not-installed case and gets the
                // same error dialog and logout.
                Log.d(TAG, "=>OnLoginNotify QQ_NotSupportApi");
            case 1004://手机未安装手Q
                Log.d(TAG, "=>OnLoginNotify QQ_NotInstall");
                UserAdapter.getInstance().showLoginErrorDialog(loginRet);
                UserAdapter.getInstance().letUserLogout();
                break;
            case 2001://手机微信版本太低
                Log.d(TAG, "=>OnLoginNotify WX_NotSupportApi");
                Log.d(TAG, "=>OnLoginNotify WX_NotInstall");
                UserAdapter.getInstance().showLoginErrorDialog(loginRet);
                UserAdapter.getInstance().letUserLogout();
                break;

            case 3105://用户登出
                Log.d(TAG, "=>OnLoginNotify Login_User_Logout");

                // UserAdapter state is cleared before the logout notifier fires, so it is already
                // logged out when onSuccess runs.
                UserAdapter.getInstance().letUserLogout();

                // onLogoutCallback called
                QuickSDK.getInstance().getLogoutNotifier().onSuccess();
                break;
            // Falls through to 2002, so both cancel flags call loginCanceled before logging out
            // and reopening the login view.
            case 1001:
                //用户取消登录，回调游戏重新登录
                Log.d(TAG, "=>OnLoginNotify QQ_UserCancel");
            case 2002:
                Log.d(TAG, "=>OnLoginNotify WX_UserCancel");
                UserAdapter.getInstance().showToastTips("用户取消授权，请重试");

                UserAdapter.getInstance().loginCanceled();
                UserAdapter.getInstance().letUserLogout();
                UserAdapter.getInstance().showLoginView();
                break;
            case 1002://QQ登录失败
                Log.d(TAG, "=>OnLoginNotify QQ_LoginFail");
                UserAdapter.getInstance().showToastTips("QQ登录失败，请重试");
                UserAdapter.getInstance().showLoginView();
                UserAdapter.getInstance().letUserLogout();
                break;
            case 2004://微信登录失败
                Log.d(TAG, "=>OnLoginNotify WX_LoginFail");
                UserAdapter.getInstance().showToastTips("微信登录失败，请重试");
                UserAdapter.getInstance().showLoginView();
                UserAdapter.getInstance().letUserLogout();
                break;
            case 1003://QQ登录异常
                Log.d(TAG, "=>OnLoginNotify QQ_NetworkErr");
                UserAdapter.getInstance().showToastTips("QQ登录异常，请重试");
                UserAdapter.getInstance().showLoginView();
                UserAdapter.getInstance().letUserLogout();
                break;
            case 3104://免登录校验失败，请重启重试
                Log.d(TAG, "=>OnLoginNotify Login_Free_Login_Auth_Failed");
                UserAdapter.getInstance().showToastTips("免登录校验失败，请重启重试");
                UserAdapter.getInstance().showLoginView();
                UserAdapter.getInstance().letUserLogout();
                break;
            case 3103://用户需要实名认证弹框提醒
                Log.d(TAG, "=>OnLoginNotify Login_NeedRegisterRealName");
                UserAdapter.getInstance().showToastTips("用户需要实名认证,请实名认证后重试");
                // Unlike the other failures, this one closes the login view instead of reopening
                // it.
                UserAdapter.getInstance().dismissLoginView();
                UserAdapter.getInstance().letUserLogout();
                break;
            case 3101://用户没有实名认证弹框提醒
                Log.d(TAG, "=>OnLoginNotify Login_NotRegisterRealName");
                // Shows the real-name reminder dialog over mainActivity, then reopens the login
                // view.
                showTips(mainActivity);
                UserAdapter.getInstance().showLoginView();
                UserAdapter.getInstance().letUserLogout();
                break;
            case 0://登陆成功
                Log.d(TAG, "=>OnLoginNotify eFlag_Succ");
                Log.d(TAG, "=>UserAdapter.getInstance().isOnLogining()==" + UserAdapter.getInstance().isOnLogining());
                // The login view is closed on every success, but letUserLogin runs only while a
                // login is in progress and UserAdapter still has no user info, so a repeated
                // success notice does not log the user in twice.
                UserAdapter.getInstance().dismissLoginView();

                if (UserAdapter.getInstance().isOnLogining() && UserAdapter.getInstance().getUserInfo(mainActivity) == null) {
                    Log.e("OnLoginNotify", "come in ");
                    UserAdapter.getInstance().letUserLogin();
                }
                break;
            case 2003://用户拒绝授权
                Log.d(TAG, "=>OnLoginNotify WX_UserDeny");
                UserAdapter.getInstance().showToastTips("用户拒绝了授权，请重试");

                UserAdapter.getInstance().loginCanceled();
                UserAdapter.getInstance().showLoginView();
                UserAdapter.getInstance().letUserLogout();
                break;
            case -1://登录失败
                Log.d(TAG, "=>OnLoginNotify eFlag_Error");
                UserAdapter.getInstance().showLoginView();
                UserAdapter.getInstance().letUserLogout();
                break;
            // Unknown flags only reopen the login view and leave the current login state
            // untouched.
            default:
                Log.d(TAG, "=>OnLoginNotify default = " + loginRet.flag);
                UserAdapter.getInstance().showLoginView();
                break;
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet relationRet) {
        Log.d(TAG, "OnRelationNotify");
        sendResult(relationRet.toString());
    }

    @Override
    public void OnWakeupNotify(WakeupRet wakeupRet) {
        Log.d(TAG, "=>OnWakeupNotify");
        Log.d(TAG, "=>OnWakeupNotify " + wakeupRet.toString() + " flag = " + wakeupRet.flag);
        Log.d(TAG, "=>OnWakeupNotify " + wakeupRet.toString() + " msg = " + wakeupRet.msg);
        Log.d(TAG, "=>OnWakeupNotify " + wakeupRet.toString() + " platform = " + wakeupRet.platform);

        // Stored before the flag check, so the platform is recorded even when the wake-up needs no
        // action.
        SdkAdapter.platform = wakeupRet.platform;

        // 3303 hands off to showDiffLogin; 3301 and every other flag except 3302 log the user out.
        if (3302 == wakeupRet.flag) {
            // 此情况不做处理
        } else if (wakeupRet.flag == 3303) {
            // 账号切换
            Log.d(TAG, "=>OnWakeupNotify diff account");
            UserAdapter.getInstance().showDiffLogin();
        } else if (wakeupRet.flag == 3301) {
            // 若当前未登陆或者游戏登陆态过期需要重新登陆
            Log.d(TAG, "=>OnWakeupNotify need user login");
            UserAdapter.getInstance().letUserLogout();
        } else {
            Log.d(TAG, "=>OnWakeupNotify logout");
            UserAdapter.getInstance().letUserLogout();
        }
        Log.d(TAG, "<=OnWakeupNotify");
    }

    /**
     * Non-cancelable dialog whose only button closes it; it changes no login state.
     */
    private void showTips(Activity activity) {

        new AlertDialog.Builder(activity)
                .setTitle("游戏温馨提示")
                .setMessage("根据国家防沉迷的相关要求和腾讯最新的防沉迷策略，所有用户必须使用真实有效的实名信息进行实名认证，建议您完成实名认证再登录进行游戏")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create().show();
    }
}
