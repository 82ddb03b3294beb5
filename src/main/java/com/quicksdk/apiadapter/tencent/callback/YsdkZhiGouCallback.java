/*
 * Turns a YSDK payment notification for one order into a WHAT_ZHIGOU message on PayAdapter's
 * handler. The outcome is then handled on that handler's thread. The payment info given at
 * construction supplies the CP order id for cancel and token-expiry results. arg1 carries
 * RESULT_ZG_SUCCESS or RESULT_ZG_FAILED, and obj carries a detail value.
 */
package com.quicksdk.apiadapter.tencent.callback;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quicksdk.apiadapter.tencent.ActivityAdapter;
import com.quicksdk.apiadapter.tencent.PayAdapter;
import com.quicksdk.apiadapter.tencent.UserAdapter;
import com.quicksdk.apiadapter.tencent.constants.TencentConstants;
import com.quicksdk.apiadapter.tencent.payment.PaymentInfo;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;

public class YsdkZhiGouCallback implements PayListener {
    
    private static final String TAG = ActivityAdapter.TAG;
    /**
     * Must be non-null whenever a cancel or invalid-token result can arrive, since those paths
     * read the CP order id from it.
     */
    private PaymentInfo currPayInfo = null;
    
    public YsdkZhiGouCallback(PaymentInfo payInfo) {
        Log.d(TAG, "=>YsdkZhiGouCallback");
        currPayInfo = payInfo;
    }

    @Override
    public void OnPayNotify(PayRet ret) {
        Log.d(TAG, "=>OnPayNotify");
        
        Handler mHandler = PayAdapter.getInstance().getHandler();
        // The message is obtained up front but only sent inside a matched case, so a payState
        // other than 0, -1, 1 or 2 sends nothing.
        Message msg = mHandler.obtainMessage(TencentConstants.WHAT_ZHIGOU);
        
        // When ret.ret is 0 the outcome is read from payState; any other value is classified by
        // flag instead.
        if (ret.ret == 0) {
            switch (ret.payState) {
            case 0:
                Log.d(TAG, "=>OnZHIGOUPayNotify PAYSTATE_PAYSUCC");
                msg.arg1 = TencentConstants.RESULT_ZG_SUCCESS;
                msg.sendToTarget();
                break;
            case -1:
                Log.d(TAG, "=>OnZHIGOUPayNotify PAYSTATE_PAYUNKOWN");
                msg.arg1 = TencentConstants.RESULT_ZG_FAILED;
                // An unknown state sends the whole PayRet as text, while the error state below
                // sends only extendInfo.
                msg.obj = ret.toString();
                msg.sendToTarget();
                break;
            case 2:
                Log.d(TAG, "=>OnZHIGOUPayNotify PAYSTATE_PAYERROR");
                msg.arg1 = TencentConstants.RESULT_ZG_FAILED;
                msg.obj = ret.extendInfo;
                msg.sendToTarget();
                break;
            case 1:
                Log.d(TAG, "=>OnZHIGOUPayNotify PAYSTATE_PAYCANCEL");
                msg.arg1 = TencentConstants.RESULT_ZG_FAILED;
                // Cancels put the CP order id in obj rather than an error text, so the receiver
                // can tie the failure to its order.
                msg.obj = currPayInfo.getOrderInfo().getCpOrderID();
                msg.sendToTarget();
                break;
            }
        } else {
            switch (ret.flag) {
            case 4001:
                Log.d(TAG, "=>OnZHIGOUPayNotify Pay_User_Cancle");
                msg.arg1 = TencentConstants.RESULT_ZG_FAILED;
                msg.obj = currPayInfo.getOrderInfo().getCpOrderID();
                msg.sendToTarget();
                break;
            case 4002:
                Log.d(TAG, "=>OnZHIGOUPayNotify Pay_Param_Error");
                msg.arg1 = TencentConstants.RESULT_ZG_FAILED;
                msg.obj = ret.toString();
                msg.sendToTarget();
                break;
            // For the flag the log labels as token invalid, the failure is queued first and a
            // logout is posted 500 ms later on the same handler. The payment result is therefore
            // handled before the session ends.
            case 3100:
                Log.d(TAG, "=>OnZHIGOUPayNotify Login_TokenInvalid = " + ret.toString());
                msg.arg1 = TencentConstants.RESULT_ZG_FAILED;
                msg.obj = currPayInfo.getOrderInfo().getCpOrderID();
                msg.sendToTarget();
                mHandler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        UserAdapter.getInstance().logout(null);
                    }
                }, 500);
                break;
            default:
                Log.d(TAG, "=>OnZHIGOUPayNotify Error");
                msg.arg1 = TencentConstants.RESULT_ZG_FAILED;
                msg.obj = ret.toString();
                msg.sendToTarget();
                break;
            }
        }
    }

    public PaymentInfo getCurrPayInfo() {
        return currPayInfo;
    }
}
