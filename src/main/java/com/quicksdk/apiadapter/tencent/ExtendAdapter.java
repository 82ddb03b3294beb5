/*
 * Maps integer feature codes from the caller to YSDK features. Forum, video and transform open
 * ImmersiveIconApi features, share goes through SdkAdapter's share module, and real-name queries
 * answer with a fixed adult record. isFunctionSupported reports which codes are accepted,
 * callFunction and callFunctionWithParams run them, and callFunctionWithParamsCallBack handles
 * only the real-name code.
 */
package com.quicksdk.apiadapter.tencent;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.apiadapter.IExtendAdapter;
import com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendAdapter implements IExtendAdapter {
    /**
     * Copied once when this class initializes; ActivityAdapter.TAG is not final, so if this class
     * loads before onApplicationInit sets the channel tag, this copy keeps the earlier value.
     */
    private static final String TAG = ActivityAdapter.TAG;

    @Override
    public boolean isFunctionSupported(int funType) {
        Log.d(TAG, "isFunctionSupported funcType = " + funType);
        // Codes without a case fall out of the switch and report false.
        switch (funType) {
            case 101: // 论坛
            case 105: // 实名
                return true;
            case 108: // 分享
                return false;
            case 999: // 视频
                return true;

            case 1000: // transform
                return true;
        }
        Log.d(TAG, "isFunctionSupported return false");
        return false;
    }

    @Override
    public String callFunction(Activity activity, int funcType) {
        Log.d(TAG, "callFunction, funcType = " + funcType);
        switch (funcType) {
            case 101:
                // Only the forum feature is posted to the UI thread; codes 999 and 1000 run on the
                // calling thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImmersiveIconApi.getInstance().performFeature("bbs");
                    }
                });
                // An empty string signals a handled code; 105 has no case here, so it gets the
                // failure text.
                return "";
            case 999:
                ImmersiveIconApi.getInstance().performFeature("vplayer");
                return "";
            case 1000:
                ImmersiveIconApi.getInstance().performFeature("transform");
                return "";

            case 108:
                SdkAdapter.getInstance().mShareModule.callShowShareView();

                return "";
        }

        return "Failed, no such function";
    }

    @Override
    public void callFunctionWithParams(final Activity activity, int funcType, Object... args) {
        Log.d(TAG, "callFunctionWithParams, funcType = " + funcType);
        // 论坛、视频依次落入分享处理
        switch (funcType) {
            // With no breaks, 101 posts the forum, then runs the video feature, then share
            // handling; 999 runs video then share; 108 runs share only.
            case 101:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImmersiveIconApi.getInstance().performFeature("bbs");
                    }
                });
            case 999:
                ImmersiveIconApi.getInstance().performFeature("vplayer");
            case 108:
                handleShareWork(args);
                return;
        }

    }

    /**
     * Chooses the share overload by argument count: null or zero args open the default view, four
     * args are read as a Bitmap plus three strings, three args as three strings, and any other
     * count does nothing. Elements of the wrong type throw ClassCastException at the cast.
     */
    private void handleShareWork(Object... args) {
        //无参调用原方法
        if(args != null){
            if(args.length == 0){
                SdkAdapter.getInstance().mShareModule.callShowShareView();
            }
            else{
                if(args.length == 4){
                    SdkAdapter.getInstance().mShareModule.callShowShareView((Bitmap) args[0],(String)args[1],(String)args[2],(String)args[3]);
                }
                else if(args.length == 3){//有参情况下是直接用文字分享
                    SdkAdapter.getInstance().mShareModule.callShowShareView((String)args[0],(String)args[1],(String)args[2]);
                }
            }

        }
        else {
            SdkAdapter.getInstance().mShareModule.callShowShareView();
        }
    }

    @Override
    public void callFunctionWithParamsCallBack(Activity activity, int funcType, BaseCallBack callBack, Object... args) {
        Log.d(TAG, "callFunctionWithParamsCallBack&&&&&&&&&&&&&&&&you use funcType===" + funcType);
        switch (funcType) {
            case 105:
                getVerifiedInfo(activity, callBack);
                break;
        }

    }

    // 用于向渠道查询实名制信息的接口
    private void getVerifiedInfo(Activity activity, BaseCallBack callback) {

        // The values are fixed rather than queried: every call reports age 18 and real-name true
        // for the current UID.
        JSONObject verifyObject = new JSONObject();
        try {
            verifyObject.put("uid", UserAdapter.getInstance().getUserInfo(activity).getUID());// 用户UID
            verifyObject.put("age", 18);// 用户年龄，未返回此参数数据，默认18岁。
            verifyObject.put("realName", true); // 是否渠道实名制
            verifyObject.put("resumeGame", true);
            verifyObject.put("other", "");// 未返回扩展参数则默认为空
        } catch (JSONException e) {

        }
        String paramStr = verifyObject.toString();
        if (callback != null) {
            Log.d(TAG, "该渠道未返回实名信息，默认成年： " + paramStr);

            // The callback receives the JSONObject itself; paramStr is used only for the log line.
            callback.onSuccess(verifyObject);
        }

        UserAdapter.getInstance().getUserInfo(activity).setRealName("1");// 固定值，如果实名了传1 ，没有实名传其他。
        UserAdapter.getInstance().getUserInfo(activity).setAge("18");// 如果渠道返回真实年龄 则传真实年龄接口。

        // Plugin code 10086 receives the same user-info object that was just given the fixed
        // real-name and age values.
        Extend.getInstance().callPlugin(activity, 10086,
                UserAdapter.getInstance().getUserInfo(activity));
    }

    /**
     * Lazy holder: the single instance is created on the first getInstance call.
     */
    private static class AdapterHolder {
        private static ExtendAdapter adapter = new ExtendAdapter();
    }

    public static ExtendAdapter getInstance() {
        return AdapterHolder.adapter;
    }

}
