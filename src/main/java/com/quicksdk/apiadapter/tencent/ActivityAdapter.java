/*
 * Forwards host-activity lifecycle events to YSDK and remembers the most recent non-null Activity
 * it was given, so later YSDK work such as screen capture uses that window. onApplicationInit also
 * puts a DelegateInstrumentation in place of the process's ActivityThread instrumentation, saving
 * the original first. The delegate later fetches that saved original through getInstance(), so
 * onApplicationInit must run on the getInstance() singleton. It must also run before any getResId
 * call, which reads the static context set there.
 */
package com.quicksdk.apiadapter.tencent;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.quicksdk.apiadapter.IActivityAdapter;
import com.quicksdk.utility.AppConfig;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

import java.lang.reflect.Field;

public class ActivityAdapter implements IActivityAdapter {
    public static String TAG = "";

    /**
     * Looks a resource up by name and type in the application package; mContext is only set by
     * onApplicationInit, so calling this earlier dereferences null.
     */
    public static int getResId(String nameString, String typeString) {
        Log.d("channel.tencent", "getResId: mContext == " + mContext);
        return mContext.getResources().getIdentifier(nameString, typeString, mContext.getPackageName());
    }

    /**
     * Static so getResId can reach it without an instance; set on each onApplicationInit call.
     */
    public static Context mContext;
    /**
     * Last non-null Activity passed to any lifecycle callback; the screen capturer reads this
     * field at capture time, not when the capturer is registered.
     */
    private Activity mActivity;

    public Instrumentation getSysInstrumentation() {
        return (Instrumentation) sysInstrumentation;
    }

    /**
     * Holds the system Instrumentation read from ActivityThread before the replacement; stays null
     * if the reflection fails before that read.
     */
    Object sysInstrumentation;
    Object mMainThreadObj;

    //游戏在application初始化的时候回调通知渠道
    @Override
    public void onApplicationInit(Context context) {
        TAG = "channel." + AppConfig.getInstance().getConfigValue("quicksdk_channel_name");
        mContext = context;
        Log.i(TAG, "onApplicationInit");
        try {
            // ActivityThread is a hidden framework class, so it is reached by reflection; any
            // failure in these steps lands in the catch, and if it happens before the set below
            // the system instrumentation stays in place.
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            mMainThreadObj = activityThread.getMethod("currentActivityThread").invoke(null);
            Field instrumentationField = activityThread.getDeclaredField("mInstrumentation");
            instrumentationField.setAccessible(true);
            // The original must be saved before the delegate is built, because the
            // DelegateInstrumentation constructor reads it back through
            // getInstance().getSysInstrumentation().
            sysInstrumentation = instrumentationField.get(mMainThreadObj);
            instrumentationField.set(mMainThreadObj, new DelegateInstrumentation());
        } catch (Exception e) {
            Log.e(TAG, "onApplicationInit: DelegateInstrumentation not installed", e);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult ");
        if (activity != null){
            this.mActivity = activity;
        }
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Activity activity) {
        Log.i(TAG, "onCreate");
        if (activity != null){
            this.mActivity = activity;
        }
        // Registered on each onCreate; the capturer keeps reading the field mActivity, so it
        // follows whichever activity was seen last rather than the one passed here.
        YSDKApi.setScreenCapturer(new IScreenImageCapturer() {
            @Override
            public Bitmap caputureImage() {
                View decorView = mActivity.getWindow().getDecorView();
                decorView.setDrawingCacheEnabled(true);
                decorView.buildDrawingCache();

                //这个view为需要截图的部分
                Rect frame = new Rect();
                decorView.getWindowVisibleDisplayFrame(frame);
                // The top of the visible frame is taken as the status-bar height and cropped off;
                // e.g. a frame top of 72 on a 1080x1920 display gives a 1080x1848 bitmap starting
                // at y=72.
                int statusBarHeight = frame.top;
                //获取屏幕的高宽
                WindowManager windowManager = mActivity.getWindowManager();
                DisplayMetrics outMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(outMetrics);
                int width = outMetrics.widthPixels;
                int height = outMetrics.heightPixels;
                Bitmap bitmap = Bitmap.createBitmap(decorView.getDrawingCache(), 0,
                        statusBarHeight, width, height - statusBarHeight);

                // Undoes the two cache calls made before the crop, leaving the view as it was
                // before capture.
                decorView.destroyDrawingCache();
                decorView.setDrawingCacheEnabled(false);
                return bitmap;
            }
        });
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
        if (activity != null) {
            this.mActivity = activity;
        }
        YSDKApi.onDestroy(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent");
        YSDKApi.handleIntent(intent);
    }

    @Override
    public void onPause(Activity activity) {
        Log.i(TAG, "onPause");
        if (activity != null) {
            this.mActivity = activity;
        }
        YSDKApi.onPause(activity);

    }

    @Override
    public void onStart(Activity activity) {
        Log.i(TAG, "onStart");
        if (activity != null) {
            this.mActivity = activity;
        }
    }

    @Override
    public void onRestart(Activity activity) {
        Log.i(TAG, "onRestart");
        if (activity != null) {
            this.mActivity = activity;
        }
        YSDKApi.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        Log.i(TAG, "onResume");
        YSDKApi.onResume(activity);
        if (activity != null) {
            this.mActivity = activity;
        }
    }

    @Override
    public void onStop(Activity activity) {
        Log.i(TAG, "onStop");
        if (activity != null) {
            this.mActivity = activity;
        }
        YSDKApi.onStop(activity);
    }

    /**
     * Lazy holder: the JVM creates the single instance when AdapterHolder is first touched, which
     * happens on the first getInstance call.
     */
    public static ActivityAdapter getInstance() {
        return AdapterHolder.adapter;
    }

    /**
     * Returns null until some lifecycle callback has passed a non-null activity.
     */
    public Activity getCtx() {
        return mActivity;
    }

    private static class AdapterHolder {
        private static ActivityAdapter adapter = new ActivityAdapter();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void startActivity(Intent intent) {

    }

    @Override
    public void startActivityForResult(Intent intent, int i) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public ClassLoader getClassLoader() {
        return null;
    }

    @Override
    public Resources getResources() {
        return null;
    }
}
