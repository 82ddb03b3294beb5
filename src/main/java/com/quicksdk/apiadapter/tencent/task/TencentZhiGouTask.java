/*
 * Asks the server to prepare a direct purchase for one order and posts the outcome to PayAdapter's
 * handler as a WHAT_ZHIGOU message. run waits for QuickHttpHelper.tencentZhiGou to return. On
 * success, obj carries the reply's url_params string.
 */
package com.quicksdk.apiadapter.tencent.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quicksdk.apiadapter.tencent.ActivityAdapter;
import com.quicksdk.apiadapter.tencent.PayAdapter;
import com.quicksdk.apiadapter.tencent.constants.TencentConstants;
import com.quicksdk.apiadapter.tencent.payment.PaymentInfo;
import com.quicksdk.apiadapter.tencent.util.QuickHttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentZhiGouTask implements Runnable {

    public static final int STATE_SUCCESS = 10;
    public static final int STATE_BUY = 11;
    public static final int STATE_NET_ERROR = 12;
    public static final int STATE_ERROR = 13;

    private static final String TAG = ActivityAdapter.TAG;
    private Activity activity;
    private PaymentInfo payInfo;
    
    public TencentZhiGouTask(Activity activity,PaymentInfo payInfo){
        Log.d(TAG, "=>TencentZhiGouTask");
        this.activity = activity;
        this.payInfo = payInfo;
    }

    @Override
    public void run() {
        JSONObject payResult = QuickHttpHelper.tencentZhiGou(activity, payInfo.getOrderId());
        Log.d(TAG, "=>TencentZhiGouTask run payResult = "+payResult);
        Handler mHandler = PayAdapter.getInstance().getHandler();
        // Shares WHAT_ZHIGOU with YsdkZhiGouCallback, but arg1 here takes RESULT_SUCCESS,
        // RESULT_FAILED or RESULT_NET_ERR rather than the RESULT_ZG_* codes. arg1 alone therefore
        // separates this task's results from the callback's.
        Message message = mHandler.obtainMessage(TencentConstants.WHAT_ZHIGOU);
        boolean result = false;
        if (payResult != null) {
            try {
                result = payResult.getBoolean("result");
                if(result){
                    message.arg1 = TencentConstants.RESULT_SUCCESS;
                    // optString gives an empty string when url_params is absent, so success is
                    // still sent, with that empty string.
                    message.obj = payResult.optString("url_params");
                    message.sendToTarget();
                }else{
                    message.arg1 = TencentConstants.RESULT_FAILED;
                    message.sendToTarget();
                }
            } catch (JSONException e) {
                Log.e(TAG, "=>TencentZhiGouTask run pay error", e);
                message.arg1 = TencentConstants.RESULT_FAILED;
                message.sendToTarget();
            }
        }else{
            // Only a null reply from the helper counts as a network error.
            message.arg1 = TencentConstants.RESULT_NET_ERR;
            message.sendToTarget();
        }
    }
}
