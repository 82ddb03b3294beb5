/*
 * Wraps one delivery check for an order that has been paid. doTask makes a single server request
 * through QuickHttpHelper.tencentPay with the order id and maps the JSON reply to a state code.
 * The activity and PaymentInfo are fixed at construction, and the getters expose the order id and
 * info to whatever retries the task.
 */
package com.quicksdk.apiadapter.tencent.task;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.apiadapter.tencent.ActivityAdapter;
import com.quicksdk.apiadapter.tencent.payment.PaymentInfo;
import com.quicksdk.apiadapter.tencent.util.QuickHttpHelper;
import com.quicksdk.entity.OrderInfo;

import org.json.JSONObject;

/**
 * An order that was paid but not yet delivered. DelayPaymentManager retries it until doTask
 * answers STATE_SUCCESS.
 */
public class DelayPaymentTask {

    private static final String TAG = ActivityAdapter.TAG;
    private Activity activity;
    private PaymentInfo payInfo;

    public DelayPaymentTask(Activity activity, PaymentInfo payInfo) {
        this.activity = activity;
        this.payInfo = payInfo;
    }

    /**
     * Asks the server once to deliver the order. Returns one of TencentBuypropsTask's STATE_*
     * values: no reply is a net error, error "buy" means not bought yet.
     */
    public int doTask() {
        JSONObject payResult = QuickHttpHelper.tencentPay(activity, payInfo.getOrderId());
        Log.d(TAG, "=>DelayPaymentTask doTask payResult = " + payResult);
        if (payResult == null) {
            return TencentBuypropsTask.STATE_NET_ERROR;
        }
        // A true result wins over any error field. A missing result reads as false, so such a
        // reply falls through to the error checks. For example, {"error":"buy"} gives STATE_BUY,
        // and {} gives STATE_ERROR.
        if (payResult.optBoolean("result")) {
            return TencentBuypropsTask.STATE_SUCCESS;
        }
        if ("buy".equals(payResult.optString("error"))) {
            return TencentBuypropsTask.STATE_BUY;
        }
        return TencentBuypropsTask.STATE_ERROR;
    }

    public String getOrderId() {
        return payInfo.getOrderId();
    }

    public OrderInfo getOrderInfo() {
        return payInfo.getOrderInfo();
    }
}
