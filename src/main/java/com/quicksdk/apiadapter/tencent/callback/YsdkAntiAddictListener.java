/*
 * Turns YSDK anti-addiction notices into on-screen prompts for the player. Both notify callbacks
 * drop any result whose ret is not 0 and pass the rest to executeInstruction. That method shows an
 * AlertDialog for type 1 or 2, or a WebView popup for type 3, and then reports the execution back
 * through YSDKApi. The static mAntiAddictExecuteState flag is shared by all instances, so only one
 * prompt is up at a time: it is set before a prompt is shown and cleared only by that prompt's own
 * button, which also logs the user out when modal is 1. When the real-name window closes, the
 * login is cancelled and the login view is shown again.
 */
package com.quicksdk.apiadapter.tencent.callback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;

import com.quicksdk.apiadapter.tencent.ActivityAdapter;
import com.quicksdk.apiadapter.tencent.UserAdapter;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

public class YsdkAntiAddictListener implements AntiAddictListener , AntiRegisterWindowCloseListener{

    private Activity mainActivity;
    /**
     * True while a prompt is on screen; notices that arrive meanwhile are dropped, not queued.
     */
    public static boolean mAntiAddictExecuteState;
    public static final String TAG = ActivityAdapter.TAG;

    /**
     * mainActivity hosts every dialog and popup and is passed to UserAdapter logout, so it must be
     * a live Activity.
     */
    public YsdkAntiAddictListener(Activity mainActivity){
        this.mainActivity = mainActivity;
    }

    @Override
    public void onTimeLimitNotify(AntiAddictRet antiAddictRet) {
        if(antiAddictRet.ret == 0){
            // Every listed ruleFamily falls through to default, so all rule families, including
            // unknown ones, are handled alike; the cases only name the known ones.
            switch(antiAddictRet.ruleFamily){
                case "xg_guset":  //游客防沉迷未成年不分时段
                case "xg_holiday_noplay": //节假日禁止游戏防沉迷
                case "xg_alltime_noplaytime": //全时段禁止游戏防沉迷
                case "xg_work_tip": //上班时段弹框提示防沉迷
                case "xg_work_noplay": //上班时段禁止游戏防沉迷
                case "xg_holiday_tip": //节假日弹框提示防沉迷
                default:
                    executeInstruction(antiAddictRet);
                    break;
            }
        }
    }

    @Override
    public void onLoginLimitNotify(AntiAddictRet antiAddictRet){
        if(antiAddictRet.ret == 0){
            // Same handling as onTimeLimitNotify: any ruleFamily with ret 0 goes to
            // executeInstruction.
            switch(antiAddictRet.ruleFamily){
                case "xg_guset":  //游客防沉迷未成年不分时段
                case "xg_holiday_noplay": //节假日禁止游戏防沉迷
                case "xg_alltime_noplaytime": //全时段禁止游戏防沉迷
                case "xg_work_tip": //上班时段弹框提示防沉迷
                case "xg_work_noplay": //上班时段禁止游戏防沉迷
                case "xg_holiday_tip": //节假日弹框提示防沉迷
                default:
                    executeInstruction(antiAddictRet);
                    break;
            }
        }
    }



    private void executeInstruction(AntiAddictRet antiAddictRet){

        // Copied into a final local so the click listeners can still read it after this method
        // returns.
        final int modal = antiAddictRet.modal;

        Log.d(TAG, "executeInstruction: type == " + antiAddictRet.type);
        // Types other than 1, 2 and 3 show nothing and are not reported.
        switch (antiAddictRet.type){
            case 1:
            case 2:
                if (!mAntiAddictExecuteState) {
                    changeExecuteState(true);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                    builder.setTitle(antiAddictRet.title);
                    builder.setMessage(antiAddictRet.content);
                    builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (modal == 1) {
                                Log.d(TAG, "onClick: 强制用户下线");
                                UserAdapter.getInstance().logout(mainActivity);
                            }
                            changeExecuteState(false);
                        }
                    });
                    // Not cancelable, so the button is the only way to close the dialog and the
                    // only place the busy flag is reset.
                    builder.setCancelable(false);
                    builder.show();

                    // Reported with the current time only after the prompt is shown; a notice
                    // dropped by the busy flag is never reported.
                    YSDKApi.reportAntiAddictExecute(antiAddictRet, System.currentTimeMillis());
                }
                break;

            case 3:
                if (!mAntiAddictExecuteState) {
                    changeExecuteState(true);

                    // Resources are looked up by name at run time, so the layout
                    // pop_window_web_layout, with ids pop_window_webview and pop_window_close,
                    // must be packaged with the app.
                    int resId = mainActivity.getResources().getIdentifier("pop_window_web_layout", "layout",
                            mainActivity.getPackageName());
                    View contentView = View.inflate(mainActivity, resId, null);
                    int webViewResId = mainActivity.getResources().getIdentifier("pop_window_webview", "id",
                            mainActivity.getPackageName());
                    int buttonResId = mainActivity.getResources().getIdentifier("pop_window_close", "id",
                            mainActivity.getPackageName());

                    Log.d(TAG, "layoutResId====" + resId);
                    Log.d(TAG, "webViewResId====" + webViewResId);
                    Log.d(TAG, "closeButtonResId====" + buttonResId);

                    WebView webView = contentView.findViewById(webViewResId);

                    Button closeButton = contentView.findViewById(buttonResId);

                    WebSettings settings = webView.getSettings();
                    // A plain WebViewClient is set so the page at antiAddictRet.url loads inside
                    // this WebView rather than in an outside browser.
                    settings.setJavaScriptEnabled(true);
                    webView.setWebViewClient(new WebViewClient());
                    webView.loadUrl(antiAddictRet.url);

                    // Fixed at 1000 by 1000 pixels whatever the screen size, and centred on screen
                    // below.
                    final PopupWindow popupWindow = new PopupWindow(contentView, 1000, 1000);
                    popupWindow.setTouchable(true);
                    popupWindow.setOutsideTouchable(false);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());

                    // Logs out first when modal is 1, then dismisses the popup and clears the busy
                    // flag so the next notice can be shown.
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (modal == 1) {
                                Log.d(TAG, "onClick: 强制用户下线1");
                                UserAdapter.getInstance().logout(mainActivity);
                            }
                            popupWindow.dismiss();
                            changeExecuteState(false);
                        }
                    });

                    popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);

                    YSDKApi.reportAntiAddictExecute(antiAddictRet, System.currentTimeMillis());
                }
                break;
        }
    }

    private static void changeExecuteState(boolean state){
        mAntiAddictExecuteState = state;
    }

    @Override
    public void onWindowClose() {
        Log.d(TAG, "实名认证弹窗关闭,请重新登录游戏");
        Log.d(TAG, "发出一次登录取消通知");

        UserAdapter.getInstance().loginCanceled();
        UserAdapter.getInstance().showLoginView();
    }
}
