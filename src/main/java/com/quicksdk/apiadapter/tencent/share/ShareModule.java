/*
 * Forwards the game's three share forms to YSDK's showShareView, each posted to the UI thread of
 * the activity passed to init. The text-only form reuses the image form with a null bitmap, so
 * both end in the same YSDK call. ExtendTest expects function 108 with no parameters to share a
 * capture of the screen.
 */
package com.quicksdk.apiadapter.tencent.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.quicksdk.apiadapter.tencent.ActivityAdapter;
import com.tencent.ysdk.api.YSDKApi;

/**
 * Hands the game's share calls to YSDK's share view, on the UI thread of the activity that init
 * kept.
 */
public class ShareModule {

    private static final String TAG = ActivityAdapter.TAG;
    /**
     * Null until init runs. Every share call uses this field, so init must come before any share.
     */
    private Activity mActivity;

    public void init(Activity activity) {
        this.mActivity = activity;
    }

    /** Shares a capture of the screen. */
    public void callShowShareView() {
        Log.d(TAG, "callShowShareView capture");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YSDKApi.showShareView();
            }
        });
    }

    /** Shares the image with its texts. */
    public void callShowShareView(final Bitmap bitmap, final String title, final String desc, final String extInfo) {
        Log.d(TAG, "callShowShareView image");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YSDKApi.showShareView(bitmap, title, desc, extInfo);
            }
        });
    }

    /** Shares the texts alone. */
    public void callShowShareView(String title, String desc, String extInfo) {
        // A null bitmap is what marks this call as a texts-only share.
        callShowShareView(null, title, desc, extInfo);
    }
}
