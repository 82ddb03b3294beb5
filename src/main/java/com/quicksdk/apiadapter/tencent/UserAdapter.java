/*
 * Keeps the game's signed-in user for the channel and turns the player's pick in a QQ/WeChat
 * dialog into a YSDK log-in. login() raises onLogining and shows the pick. YSDK's results later
 * come back through letUserLogin, letUserLogout and loginCanceled, which build or drop the
 * UserInfo and tell the notifiers registered on QuickSDK. Every dialog and toast is posted to the
 * activity from ActivityAdapter.getCtx(), so that activity must be set before any of these methods
 * run. There is one adapter, built lazily by a holder class.
 */
package com.quicksdk.apiadapter.tencent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IUserAdapter;
import com.quicksdk.entity.UserInfo;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * Log-in through YSDK. The player picks QQ or WeChat in the log-in view; YsdkCallback then calls
 * back here with YSDK's result.
 */
public class UserAdapter implements IUserAdapter {

    private static final String TAG = ActivityAdapter.TAG;

    /**
     * Null until letUserLogin runs, and null again after letUserLogout. getUserInfo returns this
     * field as it is, so callers get null when no one is logged in.
     */
    private UserInfo userInfo;
    /**
     * True from login() until letUserLogin(). LoginTest's expired-token case expects the log-in
     * view to reopen only while this flag is set.
     */
    private boolean onLogining = false;
    /**
     * Kept so that dismissLoginView can close the view shown last; each showLoginView call
     * replaces it.
     */
    private AlertDialog loginDialog;

    public static UserAdapter getInstance() {
        return AdapterHolder.adapter;
    }

    /**
     * The holder class is loaded on the first getInstance call. The adapter is therefore built
     * once, lazily, under the class loader's own locking.
     */
    private static class AdapterHolder {
        private static UserAdapter adapter = new UserAdapter();
    }

    @Override
    public void login(Activity activity) {
        Log.d(TAG, "login");
        // The flag is raised before the view appears, so a notice that arrives while the player is
        // choosing sees a log-in in progress.
        onLogining = true;
        showLoginView();
    }

    /**
     * Forgets the user and tells the game. The pay callbacks call this with null.
     */
    @Override
    public void logout(Activity activity) {
        Log.d(TAG, "logout");
        // The user is dropped before the notifier fires, so a game that reads getUserInfo from
        // inside onSuccess gets null. With no logout notifier registered, the log-out still
        // happens, just without a notice.
        letUserLogout();
        if (QuickSDK.getInstance().getLogoutNotifier() != null) {
            QuickSDK.getInstance().getLogoutNotifier().onSuccess();
        }
    }

    @Override
    public UserInfo getUserInfo(Activity activity) {
        return userInfo;
    }

    public boolean isOnLogining() {
        return onLogining;
    }

    /**
     * Makes the game's user from YSDK's login record and reports the log-in.
     */
    public void letUserLogin() {
        UserLoginRet ret = new UserLoginRet();
        // getLoginRecord fills ret in place. The UID becomes YSDK's open_id and the token becomes
        // its access token.
        YSDKApi.getLoginRecord(ret);
        Log.d(TAG, "letUserLogin open_id = " + ret.open_id);
        UserInfo info = new UserInfo();
        info.setUID(ret.open_id);
        info.setToken(ret.getAccessToken());
        // userInfo is set and onLogining cleared before the notifier runs, so the game already
        // sees the new user from inside onSuccess.
        userInfo = info;
        onLogining = false;
        if (QuickSDK.getInstance().getLoginNotifier() != null) {
            QuickSDK.getInstance().getLoginNotifier().onSuccess(userInfo);
        }
    }

    /**
     * Clears only the local user and YSDK's session, and tells the game nothing. HostHarness
     * relies on this to reset state between tests without firing events.
     */
    public void letUserLogout() {
        Log.d(TAG, "letUserLogout");
        userInfo = null;
        YSDKApi.logout();
    }

    public void loginCanceled() {
        Log.d(TAG, "loginCanceled");
        if (QuickSDK.getInstance().getLoginNotifier() != null) {
            QuickSDK.getInstance().getLoginNotifier().onCancel();
        }
    }

    /**
     * Lets the player pick QQ or WeChat; the pick starts YSDK's log-in for that platform.
     */
    public void showLoginView() {
        // The activity is read once, outside the runnable, so the dialog is built on the activity
        // that was current when the call was made.
        final Activity activity = ActivityAdapter.getInstance().getCtx();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginDialog = new AlertDialog.Builder(activity)
                        .setTitle("请选择登录方式")
                        .setCancelable(false)
                        .setPositiveButton("QQ", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This only starts YSDK's log-in. The outcome arrives later
                                // through YSDK's callback, not as a return value.
                                YSDKApi.login(ePlatform.QQ);
                            }
                        })
                        .setNegativeButton("微信", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                YSDKApi.login(ePlatform.WX);
                            }
                        }).create();
                loginDialog.show();
            }
        });
    }

    public void dismissLoginView() {
        ActivityAdapter.getInstance().getCtx().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check makes the call do nothing when no view was ever shown or the view is
                // already closed.
                if (loginDialog != null && loginDialog.isShowing()) {
                    loginDialog.dismiss();
                }
            }
        });
    }

    public void showToastTips(final String tips) {
        final Activity activity = ActivityAdapter.getInstance().getCtx();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, tips, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showLoginErrorDialog(UserLoginRet loginRet) {
        // No action is passed, so the button only closes the dialog. The message is YSDK's own msg
        // text.
        showNotice("登录失败", loginRet.msg, null);
    }

    /**
     * The account that launched the game differs from the logged-in one: the button logs out, so
     * that the game logs in again.
     */
    public void showDiffLogin() {
        showNotice("账号不一致", "拉起游戏的账号与当前登录的账号不一致，请重新登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Calling logout rather than letUserLogout is what makes the game hear "logout
                // success".
                logout(ActivityAdapter.getInstance().getCtx());
            }
        });
    }

    /**
     * Every notice has one button and cannot be cancelled; with a null onOk, that button only
     * dismisses the dialog.
     */
    private void showNotice(final String title, final String message, final DialogInterface.OnClickListener onOk) {
        final Activity activity = ActivityAdapter.getInstance().getCtx();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("确定", onOk)
                        .create().show();
            }
        });
    }
}
