/*
 * Wraps the system Instrumentation that ActivityAdapter saved and replaced, passing each
 * overridden call straight to that saved instance. Three lifecycle hooks add YSDK work for
 * QuickSdkSplashActivity after the system call returns. Creation runs YSDKApi.onCreate and
 * handleIntent for the first live splash, while a later, different splash only hands its intent
 * over and finishes. New intents to a splash go to handleIntent. The mActivity field ties creation
 * and destruction together, so a fresh splash is treated as first again once the recorded one is
 * destroyed.
 */
package com.quicksdk.apiadapter.tencent;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.UiAutomation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.quicksdk.QuickSdkSplashActivity;
import com.tencent.ysdk.api.YSDKApi;

public class DelegateInstrumentation extends Instrumentation {

    /**
     * The system instance every override delegates to; if it was null at construction, each
     * override throws NullPointerException.
     */
    Instrumentation mInstrumentation;
    /**
     * The live splash instance seen by callActivityOnCreate. It is cleared when that activity is
     * destroyed.
     */
    Activity mActivity;

    //在实例化对象中获取到系统的Instrumentation类
    public DelegateInstrumentation() {
        // Must be built only after ActivityAdapter's singleton has stored the system
        // instrumentation, as onApplicationInit does; otherwise this field is null.
        this.mInstrumentation = ActivityAdapter.getInstance().getSysInstrumentation();
    }

    /**
     * Monitors are added, checked, awaited and removed on the same wrapped instance, so the
     * monitor methods in this class stay consistent with each other.
     */
    @Override
    public void addMonitor(ActivityMonitor monitor) {
        mInstrumentation.addMonitor(monitor);
    }

    @Override
    public ActivityMonitor addMonitor(IntentFilter filter, ActivityResult result, boolean block) {
        return mInstrumentation.addMonitor(filter, result, block);
    }

    @Override
    public ActivityMonitor addMonitor(String cls, ActivityResult result, boolean block) {
        return mInstrumentation.addMonitor(cls, result, block);
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        Log.d("channel.tencent", "callActivityOnCreate: == " + activity.getLocalClassName());
        // The system call runs first, so the splash's own onCreate has already executed before any
        // YSDK hook or the finish below.
        mInstrumentation.callActivityOnCreate(activity, icicle);
        // instanceof also matches subclasses of QuickSdkSplashActivity, so any subclass gets the
        // same YSDK handling.
        if (activity instanceof QuickSdkSplashActivity) {
            Log.i("channel.tencent", "splashActivity OnCreate");
            // A second, different splash instance only passes its intent to YSDK and finishes, so
            // YSDKApi.onCreate runs for the first instance alone while that one is alive.
            if (this.mActivity != null && !this.mActivity.equals(activity)) {
                Log.i("channel.tencent", "splashActivity is has exited");
                YSDKApi.handleIntent(activity.getIntent());
                activity.finish();
                return;
            }
            // Trace: splash A, created while mActivity is null, gets onCreate and handleIntent and
            // becomes the record; splash B, created while A is alive, only forwards its intent and
            // finishes; after A is destroyed, a new splash C is handled like A.
            YSDKApi.onCreate(activity);
            YSDKApi.handleIntent(activity.getIntent());
            // Recorded only after YSDKApi calls return, so if one of them throws, the next splash
            // is still handled as the first.
            this.mActivity = activity;
        }
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        // Compared by reference after the system call; destroying the finished second splash B
        // leaves the record on A.
        mInstrumentation.callActivityOnDestroy(activity);
        if (activity == this.mActivity) {
            this.mActivity = null;
        }
    }

    @Override
    public void callActivityOnNewIntent(Activity activity, Intent intent) {
        mInstrumentation.callActivityOnNewIntent(activity, intent);
        // Only splash activities pass new intents to YSDK; other activities just get the system
        // delivery above.
        if (activity instanceof QuickSdkSplashActivity) {
            Log.i("channel.tencent", "splashActivity onNewIntent");
            // Runs after the system delivery, so the activity's own onNewIntent has already seen
            // this intent.
            YSDKApi.handleIntent(intent);
        }
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        // Pause, resume, start, stop and restart are forwarded untouched; ActivityAdapter's own
        // callbacks are where YSDK receives those events.
        mInstrumentation.callActivityOnPause(activity);
    }

    @Override
    public void callActivityOnPostCreate(Activity activity, Bundle icicle) {
        mInstrumentation.callActivityOnPostCreate(activity, icicle);
    }

    @Override
    public void callActivityOnRestart(Activity activity) {
        mInstrumentation.callActivityOnRestart(activity);
    }

    @Override
    public void callActivityOnRestoreInstanceState(Activity activity,
                                                   Bundle savedInstanceState) {
        mInstrumentation.callActivityOnRestoreInstanceState(activity, savedInstanceState);
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        mInstrumentation.callActivityOnResume(activity);
    }

    @Override
    public void callActivityOnSaveInstanceState(Activity activity, Bundle outState) {
        mInstrumentation.callActivityOnSaveInstanceState(activity, outState);
    }

    @Override
    public void callActivityOnStart(Activity activity) {
        mInstrumentation.callActivityOnStart(activity);
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        mInstrumentation.callActivityOnStop(activity);
    }

    @Override
    public void callActivityOnUserLeaving(Activity activity) {
        mInstrumentation.callActivityOnUserLeaving(activity);
    }

    /**
     * Application creation is passed through unchanged; YSDK setup in this class is tied to the
     * splash activity, not to the application.
     */
    @Override
    public void callApplicationOnCreate(Application app) {
        mInstrumentation.callApplicationOnCreate(app);
    }

    @Override
    public boolean checkMonitorHit(ActivityMonitor monitor, int minHits) {
        return mInstrumentation.checkMonitorHit(monitor, minHits);
    }

    @Override
    public void endPerformanceSnapshot() {
        mInstrumentation.endPerformanceSnapshot();
    }

    @Override
    public void finish(int resultCode, Bundle results) {
        mInstrumentation.finish(resultCode, results);
    }

    @Override
    public Bundle getAllocCounts() {
        return mInstrumentation.getAllocCounts();
    }

    @Override
    public Bundle getBinderCounts() {
        return mInstrumentation.getBinderCounts();
    }

    @Override
    public ComponentName getComponentName() {
        return mInstrumentation.getComponentName();
    }

    @Override
    public Context getContext() {
        return mInstrumentation.getContext();
    }

    @Override
    public Context getTargetContext() {
        return mInstrumentation.getTargetContext();
    }

    @Override
    public UiAutomation getUiAutomation() {
        return mInstrumentation.getUiAutomation();
    }

    @Override
    public boolean invokeContextMenuAction(Activity targetActivity, int id,
                                           int flag) {
        return mInstrumentation.invokeContextMenuAction(targetActivity, id, flag);
    }

    @Override
    public boolean invokeMenuActionSync(Activity targetActivity, int id,
                                        int flag) {
        return mInstrumentation.invokeMenuActionSync(targetActivity, id, flag);
    }

    @Override
    public boolean isProfiling() {
        return mInstrumentation.isProfiling();
    }

    /**
     * Construction is left to the wrapped instance; this class adds behaviour only to lifecycle
     * calls on activities that already exist.
     */
    @Override
    public Activity newActivity(Class<?> clazz, Context context,
                                IBinder token, Application application, Intent intent,
                                ActivityInfo info, CharSequence title, Activity parent, String id,
                                Object lastNonConfigurationInstance)
            throws InstantiationException, IllegalAccessException {
        return mInstrumentation.newActivity(clazz, context, token, application, intent, info, title,
                parent, id, lastNonConfigurationInstance);
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className,
                                Intent intent) throws InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        return mInstrumentation.newActivity(cl, className, intent);
    }

    @Override
    public Application newApplication(ClassLoader cl, String className,
                                      Context context) throws InstantiationException,
            IllegalAccessException, ClassNotFoundException {
        return mInstrumentation.newApplication(cl, className, context);
    }

    @Override
    public void onCreate(Bundle arguments) {
        mInstrumentation.onCreate(arguments);
    }

    @Override
    public void onDestroy() {
        mInstrumentation.onDestroy();
    }

    /**
     * The wrapped instance decides whether an exception raised in a lifecycle call counts as
     * handled, and its answer is returned unchanged.
     */
    @Override
    public boolean onException(Object obj, Throwable e) {
        return mInstrumentation.onException(obj, e);
    }

    @Override
    public void onStart() {
        mInstrumentation.onStart();
    }

    @Override
    public void removeMonitor(ActivityMonitor monitor) {
        mInstrumentation.removeMonitor(monitor);
    }

    @Override
    public void runOnMainSync(Runnable runner) {
        mInstrumentation.runOnMainSync(runner);
    }

    @Override
    public void sendCharacterSync(int keyCode) {
        mInstrumentation.sendCharacterSync(keyCode);
    }

    @Override
    public void sendKeyDownUpSync(int key) {
        mInstrumentation.sendKeyDownUpSync(key);
    }

    @Override
    public void sendKeySync(KeyEvent event) {
        mInstrumentation.sendKeySync(event);
    }

    @Override
    public void sendPointerSync(MotionEvent event) {
        mInstrumentation.sendPointerSync(event);
    }

    @Override
    public void sendStatus(int resultCode, Bundle results) {
        mInstrumentation.sendStatus(resultCode, results);
    }

    @Override
    public void sendStringSync(String text) {
        mInstrumentation.sendStringSync(text);
    }

    @Override
    public void sendTrackballEventSync(MotionEvent event) {
        mInstrumentation.sendTrackballEventSync(event);
    }

    @Override
    public void setAutomaticPerformanceSnapshots() {
        mInstrumentation.setAutomaticPerformanceSnapshots();
    }

    @Override
    public void setInTouchMode(boolean inTouch) {
        mInstrumentation.setInTouchMode(inTouch);
    }

    @Override
    public void start() {
        mInstrumentation.start();
    }

    @Override
    public Activity startActivitySync(Intent intent) {
        return mInstrumentation.startActivitySync(intent);
    }

    @Override
    public void startAllocCounting() {
        mInstrumentation.startAllocCounting();
    }

    @Override
    public void startPerformanceSnapshot() {
        mInstrumentation.startPerformanceSnapshot();
    }

    @Override
    public void startProfiling() {
        mInstrumentation.startProfiling();
    }

    @Override
    public void stopAllocCounting() {
        mInstrumentation.stopAllocCounting();
    }

    @Override
    public void stopProfiling() {
        mInstrumentation.stopProfiling();
    }

    @Override
    public void waitForIdle(Runnable recipient) {
        mInstrumentation.waitForIdle(recipient);
    }

    @Override
    public void waitForIdleSync() {
        mInstrumentation.waitForIdleSync();
    }

    @Override
    public Activity waitForMonitor(ActivityMonitor monitor) {
        return mInstrumentation.waitForMonitor(monitor);
    }

    @Override
    public Activity waitForMonitorWithTimeout(ActivityMonitor monitor,
                                              long timeOut) {
        return mInstrumentation.waitForMonitorWithTimeout(monitor, timeOut);
    }

}
