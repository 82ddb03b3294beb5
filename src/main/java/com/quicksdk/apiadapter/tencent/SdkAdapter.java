/*
 * Starts YSDK for the host activity and reports the outcome to QuickSDK's init notifier. init
 * stores the activity, starts and initializes YSDK, and registers the user, anti-addiction and
 * Bugly listeners. It then scans assets/ysdkconf.ini for the test-server line that turns on debug
 * mode. isInited is set only after all of that finishes without an exception. The public
 * initSuccessed, initFailed, exitSuccessed and exitFailed methods forward results to the matching
 * QuickSDK notifiers.
 */
package com.quicksdk.apiadapter.tencent;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.ISdkAdapter;
import com.quicksdk.apiadapter.tencent.callback.YsdkAntiAddictListener;
import com.quicksdk.apiadapter.tencent.callback.YsdkCallback;
import com.quicksdk.apiadapter.tencent.share.ShareModule;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.ex.ExUtils;
import com.quicksdk.utility.AppConfig;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;

public class SdkAdapter implements ISdkAdapter, BuglyListener {

    private static final String TAG = ActivityAdapter.TAG;
    /**
     * Starts as ePlatform.None; nothing in this class changes it.
     */
    public static int platform = ePlatform.None.val();

    /**
     * Set only at the end of a successful init and never reset here.
     */
    private boolean isInited = false;

    Activity mActivity;
    AlertDialog updateDialog;

    ShareModule mShareModule;

    public static SdkAdapter getInstance() {
        return AdapterHolder.adapter;
    }

    private static class AdapterHolder {
        private static SdkAdapter adapter = new SdkAdapter();
    }

    @Override
    public void init(Activity activity) {
        Log.d(TAG, "init");

        // A null activity fails at once, before any YSDK call.
        if (activity == null) {
            Log.e(TAG, "init error, context is null");
            if (QuickSDK.getInstance().getInitNotifier() != null) {
                QuickSDK.getInstance().getInitNotifier().onFailed("context is null", "");
            }
            return;
        }
        mActivity = activity;
        Log.d(TAG, "setSourceApplication");
        YSDKApi.start();
        YSDKApi.init(true);
        // 调用其他的onCreate接口
        YSDKApi.onCreate(activity);

        YSDKApi.handleIntent(activity.getIntent());
        // Registers the singleton rather than this; they are the same object when init is called
        // on getInstance().
        YSDKApi.setBuglyListener(SdkAdapter.getInstance());
        // 设置用户登录状态回调
        YSDKApi.setUserListener(new YsdkCallback(activity));
        // Separate instances of one listener class handle anti-addiction events and the close of
        // the anti-addiction registration window.
        YSDKApi.setAntiAddictListener(new YsdkAntiAddictListener(activity));
        YSDKApi.setAntiRegisterWindowCloseListener(new YsdkAntiAddictListener(activity));

        YSDKApi.setAntiAddictLogEnable(true);

        // 测试环境使用
        try {
            InputStream io = activity.getAssets().open("ysdkconf.ini");
            InputStreamReader inputReader = new InputStreamReader(io);
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = null;
            while ((line = bufReader.readLine()) != null) {
                // Lines starting with ';' are comment lines and are skipped.
                if (line.startsWith(";")) {
                    continue;
                }
                // Debug mode turns on only for a line equal to this setting, ignoring case. The
                // scan stops at the first match, and a file without it leaves debug mode
                // unchanged.
                if("YSDK_URL=https://ysdktest.qq.com".equalsIgnoreCase(line)){
                    Log.d(TAG, "init setDebugMode true");
                    AppConfig.getInstance().setDebugMode(true);
                    break;
                }
            }
            bufReader.close();
        } catch (Exception e) {
            Log.e(TAG, "init Exception");
            ExUtils.printThrowableInfo(e);
            ExCollector.reportError(e, ExNode.INIT);
            if(QuickSDK.getInstance().getInitNotifier() != null){
                QuickSDK.getInstance().getInitNotifier().onFailed("context is null","");
            }
            return;
        }
        isInited = true;

        // ShareModule is created only inside this branch, so mShareModule stays null when no init
        // notifier is registered.
        if(QuickSDK.getInstance().getInitNotifier() != null){
            Log.d(TAG, "init successed");
            mShareModule = new ShareModule();
            mShareModule.init(activity);
            QuickSDK.getInstance().getInitNotifier().onSuccess();
        }
    }

    @Override
    public void exit(Activity activity) {
        Log.d(TAG, "exit");
        // Reports exit success at once without calling YSDK.
        try {
            if (QuickSDK.getInstance().getExitNotifier() != null) {
                Log.d(TAG, "exit successed");
                QuickSDK.getInstance().getExitNotifier().onSuccess();
            }
        } catch (Exception e) {
            Log.e(TAG, "exit Exception");
            ExUtils.printThrowableInfo(e);
            ExCollector.reportError(e, ExNode.EXIT);
        }
    }

    @Override
    public String getSdkSubVersion() {
        return "69";
    }

    @Override
    public String getChannelSdkVersion() {
        // 原始的sdk版本
        return "2.2.4";
    }

    public Activity getActivity() {
        return mActivity;
    }

    public boolean isInited() {
        Log.d(TAG, "=>isInited = " + isInited);
        return isInited;
    }

    public void initSuccessed() {
        Log.d(TAG, "init successed");
        if(QuickSDK.getInstance().getInitNotifier() != null){
            QuickSDK.getInstance().getInitNotifier().onSuccess();
        }
    }

    public void initFailed(Throwable e) {
        Log.e(TAG, "init failed");
        printThrowableInfo(e);
        if(QuickSDK.getInstance().getInitNotifier() != null){
            QuickSDK.getInstance().getInitNotifier().onFailed(e.getMessage(), "");
        }
    }

    public void initFailed(String errorMsg) {
        Log.e(TAG, "init failed:" + errorMsg);
        if(QuickSDK.getInstance().getInitNotifier() != null){
            // The String overloads turn null into an empty string before forwarding; the Throwable
            // overloads pass getMessage unchanged.
            if (errorMsg == null) {
                errorMsg = "";
            }
            QuickSDK.getInstance().getInitNotifier().onFailed(errorMsg, "");
        }
    }

    public void exitSuccessed() {
        Log.d(TAG, "exit successed");
        if(QuickSDK.getInstance().getExitNotifier() != null){
            QuickSDK.getInstance().getExitNotifier().onSuccess();
        }
    }

    public void exitFailed(Throwable e) {
        Log.e(TAG, "exit failed");
        printThrowableInfo(e);
        if(QuickSDK.getInstance().getExitNotifier() != null){
            QuickSDK.getInstance().getExitNotifier().onFailed(e.getMessage(), "");
        }
    }

    public void exitFailed(String errorMsg) {
        Log.e(TAG, "exit failed :" + errorMsg);
        if(QuickSDK.getInstance().getExitNotifier() != null){
            if (errorMsg == null) {
                errorMsg = "";
            }
            QuickSDK.getInstance().getExitNotifier().onFailed(errorMsg, "");
        }
    }

    /**
     * Writes the whole stack trace into one string, so it is logged as a single Log.e entry
     * between begin and end markers.
     */
    public static void printThrowableInfo(Throwable e) {
        Log.e(TAG, "====printThrowableInfo begin====");
        StringWriter buf = new StringWriter();
        e.printStackTrace(new PrintWriter(buf));
        Log.e(TAG, buf.toString());
        Log.e(TAG, "====printThrowableInfo end====");
    }
    
    @Override
    public boolean isShowExitDialog() {
        // No exit confirmation dialog is requested.
        return false;
    }

    @Override
    public void checkUpdate(final Activity activity) {
    }

    @Override
    public byte[] OnCrashExtDataNotify() {
        return null;
    }

    @Override
    public String OnCrashExtMessageNotify() {
        return null;
    }


}
