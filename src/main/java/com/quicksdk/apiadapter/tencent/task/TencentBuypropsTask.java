/*
 * Runs the server-side purchase for one order and reports the outcome as a WHAT_BUYGOODS message
 * on PayAdapter's handler. run waits for QuickHttpHelper.tencentPay to return. It then sets arg1
 * to RESULT_SUCCESS, RESULT_FAILED or RESULT_NET_ERR.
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

public class TencentBuypropsTask implements Runnable {

    /**
     * DelayPaymentManager compares a task's doTask result with this class's STATE_SUCCESS to
     * decide when a retry is finished.
     */
    public static final int STATE_SUCCESS = 10;
    public static final int STATE_BUY = 11;
    public static final int STATE_NET_ERROR = 12;
    public static final int STATE_ERROR = 13;

    private static final String TAG = ActivityAdapter.TAG;
    private Activity activity;
    private PaymentInfo payInfo;
    
    public TencentBuypropsTask(Activity activity,PaymentInfo payInfo){
        Log.d(TAG, "=>TencentBuypropsTask");
        this.activity = activity;
        this.payInfo = payInfo;
    }

    @Override
    public void run() {
        JSONObject payResult = QuickHttpHelper.tencentPay(activity, payInfo.getOrderId());
        Log.d(TAG, "=>TencentBuypropsTask run payResult = "+payResult);
        Handler mHandler = PayAdapter.getInstance().getHandler();
        Message message = mHandler.obtainMessage(TencentConstants.WHAT_BUYGOODS);
        boolean result = false;
        // A null reply is reported as a network error, which is kept distinct from a reply saying
        // the purchase failed.
        if (payResult != null) {
            try {
                // getBoolean throws when "result" is missing or is neither a boolean nor a
                // "true"/"false" string, and the catch reports that as RESULT_FAILED. For example,
                // {"result":"true"} still counts as success.
                result = payResult.getBoolean("result");
                if(result){
                    message.arg1 = TencentConstants.RESULT_SUCCESS;
                    message.sendToTarget();
                }else{
                    message.arg1 = TencentConstants.RESULT_FAILED;
                    message.sendToTarget();
                }
            } catch (JSONException e) {
                Log.e(TAG, "=>TencentBuypropsTask run pay error", e);
                message.arg1 = TencentConstants.RESULT_FAILED;
                message.sendToTarget();
            }
        }else{
            message.arg1 = TencentConstants.RESULT_NET_ERR;
            message.sendToTarget();
        }
    }
}
