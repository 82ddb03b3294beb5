/*
 * Translates YSDK payment results into messages for PayAdapter's Handler. Each message it sends
 * has what set to WHAT_BUYCOINS, arg1 set to a TencentConstants result code, and obj carrying
 * detail. Each instance is bound to one PaymentInfo, whose CP order id is sent back on
 * cancellation. When ret is 0, payState decides the result; otherwise the error flag does.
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

public class YsdkPayCallback implements PayListener {
    /**
     * The order this callback was created for; its order info must be non-null, because the cancel
     * paths read the CP order id from it.
     */
    private PaymentInfo currPayInfo = null;
    private static final String TAG = ActivityAdapter.TAG;

    public YsdkPayCallback(PaymentInfo payInfo) {
        Log.d(TAG, "=>YsdkPayCallback");
        currPayInfo = payInfo;
    }

    @Override
    public void OnPayNotify(PayRet ret) {
        Log.d(TAG, "=>OnPayNotify");
        Handler handler = PayAdapter.getInstance().getHandler();
        // 支付结果消息，arg1: 21 成功，22 取消，23 失败
        Message message = handler.obtainMessage(TencentConstants.WHAT_BUYCOINS);
        if (ret.ret == 0) {
            switch (ret.payState) {
                case 0:
                    // 支付成功
                    Log.d(TAG, "=>OnPayNotify PAYSTATE_PAYSUCC");
                    message.arg1 = TencentConstants.RESULT_SUCCESS;
                    message.sendToTarget();

                    break;

                case 2:
                    // 支付失败
                    Log.d(TAG, "=>OnPayNotify PAYSTATE_PAYERROR");
                    // Failures carry YSDK's extendInfo as obj, while cancellations carry the order
                    // id instead.
                    message.arg1 = TencentConstants.RESULT_FAILED;
                    message.obj = ret.extendInfo;
                    message.sendToTarget();
                    break;

                case 1:
                    // 支付取消
                    Log.d(TAG, "=>OnPayNotify PAYSTATE_PAYCANCEL");
                    message.arg1 = TencentConstants.RESULT_CANCEL;
                    message.obj = currPayInfo.getOrderInfo().getCpOrderID();
                    message.sendToTarget();
                    break;

                // An unknown state is reported as success and, like success, carries no obj.
                case -1:
                    // 支付结果未知，按成功处理
                    Log.d(TAG, "=>OnPayNotify PAYSTATE_PAYUNKOWN");
                    message.arg1 = TencentConstants.RESULT_SUCCESS;
                    message.sendToTarget();
                    break;

                default:
                    break;
            }
        } else {
            switch (ret.flag) {
                case 3100:
                    Log.d(TAG, "=>OnPayNotify Login_TokenInvalid = " + ret.toString());
                    // 取消本次支付，稍后登出
                    message.arg1 = TencentConstants.RESULT_CANCEL;
                    message.obj = currPayInfo.getOrderInfo().getCpOrderID();
                    message.sendToTarget();

                    // Posted 500 ms later on the same Handler, so the cancel message queued just
                    // before is handled first; logout is given a null Activity.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UserAdapter.getInstance().logout(null);
                        }
                    }, 500);
                    break;
                case 4002:
                    Log.d(TAG, "=>OnPayNotify Pay_Param_Error");
                    // Error-flag failures carry the PayRet's toString text as obj.
                    message.arg1 = TencentConstants.RESULT_FAILED;
                    message.obj = ret.toString();
                    message.sendToTarget();
                    break;
                case 4001:
                    Log.d(TAG, "=>OnPayNotify Pay_User_Cancle");
                    message.arg1 = TencentConstants.RESULT_CANCEL;
                    message.obj = currPayInfo.getOrderInfo().getCpOrderID();
                    message.sendToTarget();
                    break;
                default:
                    Log.d(TAG, "=>OnPayNotify Error");
                    message.arg1 = TencentConstants.RESULT_FAILED;
                    message.obj = ret.toString();
                    message.sendToTarget();
                    break;
            }
        }
    }

    /**
     * Returns the PaymentInfo passed to the constructor.
     */
    public PaymentInfo getCurrPayInfo() {
        return currPayInfo;
    }
}
