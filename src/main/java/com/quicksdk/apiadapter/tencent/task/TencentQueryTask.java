/*
 * Fetches the account balance from the server and posts it to PayAdapter's handler as a WHAT_QUERY
 * message. arg1 echoes the query type given at construction, so the receiver knows whether the
 * query came before or after a payment. arg2 holds the result code, and obj holds either the
 * balance or an error text.
 */
package com.quicksdk.apiadapter.tencent.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quicksdk.apiadapter.tencent.ActivityAdapter;
import com.quicksdk.apiadapter.tencent.PayAdapter;
import com.quicksdk.apiadapter.tencent.constants.TencentConstants;
import com.quicksdk.apiadapter.tencent.util.QuickHttpHelper;

import org.json.JSONObject;

public class TencentQueryTask implements Runnable {
    
    public static final int TYPE_PRE_PAY = 10;
    public static final int TYPE_AFTER_PAY = 11;
    
    private static final String TAG = ActivityAdapter.TAG;
    private Activity mContext;
    /**
     * Either TYPE_PRE_PAY or TYPE_AFTER_PAY; it is passed through unchanged in arg1.
     */
    private int mQueryType;
    
    public TencentQueryTask(Activity mContext, int queryType){
        Log.d(TAG, "=>TencentQueryTask");
        this.mContext = mContext;
        this.mQueryType = queryType;
    }

    @Override
    public void run() {
        JSONObject queryResult = QuickHttpHelper.tencentQuery(mContext);
        Handler mHandler = PayAdapter.getInstance().getHandler();
        Message msg = mHandler.obtainMessage();
        msg.what = TencentConstants.WHAT_QUERY;
        msg.arg1 = mQueryType;
        if(queryResult != null && queryResult.has("balance")){
            int coins = queryResult.optInt("balance");
            // A balance of -1 is treated as failure. For example, {"balance":120} sends
            // RESULT_SUCCESS with obj set to the Integer 120.
            if (coins != -1) {
                msg.arg2 = TencentConstants.RESULT_SUCCESS;
                msg.obj = coins;
                msg.sendToTarget();
            } else {
                msg.arg2 = TencentConstants.RESULT_FAILED;
                msg.obj = "query result succ but balance error";
                msg.sendToTarget();
            }
            
        }else if(queryResult != null && queryResult.has("msg")){
            msg.arg2 = TencentConstants.RESULT_NET_ERR;
            msg.obj = queryResult.optString("msg");
            msg.sendToTarget();
        }else{
            msg.arg2 = TencentConstants.RESULT_NET_ERR;
            msg.obj = "query failed";
            msg.sendToTarget();
        } 
    }
}
