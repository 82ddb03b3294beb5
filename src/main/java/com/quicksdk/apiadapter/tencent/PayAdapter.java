/*
 * Drives a YSDK purchase for one order at a time and relays the result to the game's QuickSDK pay
 * notifier. pay stores the order in currPayInfo, creates a main-looper Handler with this class as
 * its callback, reads the exchange rate, then queues either a direct-purchase task or a pre-pay
 * balance query on QuickActionManager. The tasks report back as Messages whose what field selects
 * a handler method. Those handlers queue the next task, show a dialog or call zhigou, and finish
 * through TenPayNotify. Because currPayInfo and activity are single shared fields, a second pay
 * call replaces the state that every pending message reads.
 */
package com.quicksdk.apiadapter.tencent;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IPayAdapter;
import com.quicksdk.apiadapter.tencent.callback.YsdkPayCallback;
import com.quicksdk.apiadapter.tencent.callback.YsdkZhiGouCallback;
import com.quicksdk.apiadapter.tencent.constants.TencentConstants;
import com.quicksdk.apiadapter.tencent.payment.PaymentInfo;
import com.quicksdk.apiadapter.tencent.task.DelayPaymentManager;
import com.quicksdk.apiadapter.tencent.task.DelayPaymentTask;
import com.quicksdk.apiadapter.tencent.task.QuickActionManager;
import com.quicksdk.apiadapter.tencent.task.TencentBuypropsTask;
import com.quicksdk.apiadapter.tencent.task.TencentQueryTask;
import com.quicksdk.apiadapter.tencent.task.TencentZhiGouTask;
import com.quicksdk.apiadapter.tencent.util.QuickUIHelper;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.ex.ExUtils;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.utility.AppConfig;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PayAdapter implements IPayAdapter, Handler.Callback {

    private static final String TAG = ActivityAdapter.TAG;

    public static final int DEFAULT_PAY_RATE = 10; // 平台币兑换游戏币的比率
    /**
     * Static and overwritten by every pay call through setPayRate; handleQueryMessage multiplies
     * the order amount by it to express the price in platform coins.
     */
    public static int payRate = DEFAULT_PAY_RATE; // 平台币兑换游戏币的比率
    /**
     * Replaced by every pay call and read by all Message handlers and by getCurrentPayInfo; it is
     * null until the first pay.
     */
    PaymentInfo currPayInfo; // 当前的充值信息
    public String currOrderId;
    /**
     * Created once, on the first pay call, and kept for later orders; until then getHandler
     * returns null and onDelayPaymentSuccess has nothing to post to.
     */
    Handler payHandler;
    /**
     * Last activity passed to pay; TenPayNotify, the toasts, the queued tasks and the resource
     * lookups all use it.
     */
    Activity activity;
    /**
     * One notifier for the adapter's lifetime; most outcome paths go through it, so callbacks
     * reach the game on the UI thread.
     */
    private TenPayNotify payNotify = new TenPayNotify();

    public static PayAdapter getInstance() {
        return AdapterHolder.adapter;
    }

    /**
     * Holder idiom: the JVM creates the single PayAdapter once, on the first getInstance call,
     * because class initialization runs only once.
     */
    private static class AdapterHolder {
        private static PayAdapter adapter = new PayAdapter();
    }

    @Override
    public String getPayParams() {
        // No channel-specific pay parameters are supplied.
        return null;
    }

    @Override
    public void pay(Activity activity, String orderId, String payParams, OrderInfo orderInfo, GameRoleInfo metaData) {
        Log.d(TAG, "pay");
        currPayInfo = new PaymentInfo();
        currPayInfo.setOrderId(orderId);
        currPayInfo.setOrderInfo(orderInfo);
        this.activity = activity;
        // getMainLooper returns the process-wide main looper, so the Handler built for the first
        // activity also serves later orders.
        if (payHandler == null) {
            payHandler = new Handler(activity.getMainLooper(), this);
        }
        // 设置支付比率
        setPayRate();
        try {
            String payType = AppConfig.getInstance().getConfigValue("yyb_payType");
            // Any value other than "1", or none, falls through to the query-balance flow.
            if ("1".equals(payType)) {
                // 1.首先调用直购
                TencentZhiGouTask zhiGouTask = new TencentZhiGouTask(activity, currPayInfo);
                QuickActionManager.getManager().addTask(zhiGouTask);
            } else {
                // 1.首先查询余额，启动一个查询余额的Task（10 = 支付前查询）
                TencentQueryTask queryTask = new TencentQueryTask(activity, TencentQueryTask.TYPE_PRE_PAY);
                QuickActionManager.getManager().addTask(queryTask);
            }
        } catch (Exception e) {
            Log.e(TAG, "pay Exception");
            ExUtils.printThrowableInfo(e);
            ExCollector.reportError(e, ExNode.PAY);
        }
    }

    @Override
    public void charge(Activity activity, OrderInfo orderInfo, GameRoleInfo metaData) {
    }

    private void setPayRate() {
        try {
            // Example: channel_rate "20" gives payRate 20. "0" or "-5" falls back to 10. A null or
            // "abc" value makes parseInt throw, and the catch also restores 10.
            int rateValue = Integer.parseInt(AppConfig.getInstance().getConfigValue("channel_rate"));
            payRate = rateValue > 0 ? rateValue : DEFAULT_PAY_RATE;
        } catch (Exception e) {
            Log.e(TAG, "setPayRate Exception");
            ExUtils.printThrowableInfo(e);
            payRate = DEFAULT_PAY_RATE;
        }
        Log.d(TAG, "setPayRate payRate = " + payRate);
    }

    /**
     * 当有新的延迟发货的订单回来时，将该订单加入的Game的延迟任务队列中
     *
     * @param delayTask
     */
    public void onNewDelayOrder(DelayPaymentTask delayTask) {
        Log.d(TAG, "onNewDelayOrder");
        DelayPaymentManager.getInstance().addTask(delayTask);
        DelayPaymentManager.getInstance().addTask(null);
    }

    /**
     * 延迟发货成功，回调给CP
     *
     * @param delayPaymentTask
     */
    public void onDelayPaymentSuccess(final DelayPaymentTask delayPaymentTask) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onDelayPaymentSuccess run");
                payNotify.onSuccess(delayPaymentTask.getOrderId(), delayPaymentTask.getOrderInfo().getCpOrderID(),delayPaymentTask.getOrderInfo().getExtrasParams());
            }
        };
        // Posted to payHandler so the success callback starts on the main looper. The sdk order
        // id, cpOrderID and extras all come from the delayed task itself, not from currPayInfo, so
        // a delayed order is reported with its own data.
        payHandler.post(runnable);
    }

    /**
     * 购买游戏币,调用YSDKApi.recharge()
     *
     * @param payInfo
     * @param activity
     * @param amount
     */
    public void buyGameCoin(final PaymentInfo payInfo, Activity activity, int amount) {
        Log.d(TAG, "buyGameCoin");
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);

        String buyNum = amount + ""; // 充值数量需要转换成String类型

        // 使用assets下的应用宝官方提供的图片
        byte[] filedata = null;
        AssetManager am = activity.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = am.open("payment_good_q.png");
            // An empty asset counts as a read failure. The stream is closed and the game notifier
            // gets onFailed directly, without TenPayNotify's UI-thread dispatch.
            if (inputStream.available() <= 0) {
                inputStream.close();
                if (QuickSDK.getInstance().getPayNotifier() != null) {
                    QuickSDK.getInstance().getPayNotifier().onFailed(payInfo.getOrderInfo().getCpOrderID(), "get png failed", "");
                }
                Log.d(TAG, "buyGameCoin read assets/payment_good_q.png failed , please check it");
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "buyGameCoin Exception = " + e.getMessage());
            e.printStackTrace();
            if (QuickSDK.getInstance().getPayNotifier() != null) {
                QuickSDK.getInstance().getPayNotifier().onFailed(payInfo.getOrderInfo().getCpOrderID(), "get png failed", "");
            }
            return;
        }

        // The image is decoded and re-encoded so the recharge call receives PNG bytes; PNG is
        // lossless, so the quality argument of 100 does not change the output.
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        filedata = baos.toByteArray();
        Log.d(TAG, "buyGameCoin...recharge saveValue = " + buyNum);
        // The amount is sent as its decimal string, for example 15 becomes "15"; YsdkPayCallback
        // is given payInfo to handle the result.
        YSDKApi.recharge("1", buyNum, false, filedata, "ysdkExt", new YsdkPayCallback(payInfo));
    }

    public TenPayNotify getPayNotify() {
        return payNotify;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the main looper. Returning false lets Handler fall through to its own
        // handleMessage, which does nothing for a plain Handler built with a callback.
        switch (msg.what) {
            case TencentConstants.WHAT_QUERY:
                Log.d(TAG, "handleMessage TencentConstants.WHAT_QUERY");
                handleQueryMessage(msg);
                break;
            case TencentConstants.WHAT_BUYCOINS:
                Log.d(TAG, "handleMessage TencentConstants.WHAT_BUYCOINS");
                handleBuyCoins(msg);
                break;
            case TencentConstants.WHAT_BUYGOODS:
                Log.d(TAG, "handleMessage TencentConstants.WHAT_BUYGOODS");
                handlePayMessage(msg);
                break;
            case TencentConstants.WHAT_ZHIGOU:
                Log.d(TAG, "handleMessage TencentConstants.WHAT_ZHIGOU");
                handleZhiGouMessage(msg);
                break;
            default:
                Log.d(TAG, "handleMessage default msg.what = " + msg.what);
                break;
        }
        return false;
    }

    /**
     * arg1 carries the recharge result. On success the balance is queried again with the after-pay
     * type, and handleQueryMessage picks the next step. On other results obj is cast to String and
     * sent as both message and trace.
     */
    private void handleBuyCoins(Message msg) {
        Log.d(TAG, "handleBuyCoins");
        int result = msg.arg1;
        if (result == TencentConstants.RESULT_SUCCESS) {
            Log.d(TAG, "handleBuyCoins...if success");
            // 11 = 支付后查询
            TencentQueryTask queryTask = new TencentQueryTask(activity, TencentQueryTask.TYPE_AFTER_PAY);
            QuickActionManager.getManager().addTask(queryTask);
        } else if (result == TencentConstants.RESULT_CANCEL) {
            Log.d(TAG, "handleBuyCoins...else if cancel");
            payNotify.onCancel(currPayInfo.getOrderInfo().getCpOrderID());
        } else {
            Log.d(TAG, "handleBuyCoins...else failed");
            payNotify.onFailed(currPayInfo.getOrderInfo().getCpOrderID(), (String) msg.obj, (String) msg.obj);
        }
    }

    private void handleQueryMessage(Message msg) {
        Log.d(TAG, "handleQueryMessage");
        // Query messages differ from the other kinds: arg1 holds the query type and arg2 the
        // result.
        int result = msg.arg2;
        int queryType = msg.arg1;
        Log.d(TAG, "handleQueryMessage queryType = " + queryType + ", queryResult = " + result);
        if (result == TencentConstants.RESULT_SUCCESS) {
            Log.d(TAG, "handleQueryMessage...if success");
            // On success, obj carries the platform-coin balance as an Integer.
            int balance = (Integer) msg.obj;
            Log.d(TAG, "handleQueryMessage...if success balance = " + balance);
            Log.d(TAG, "handleQueryMessage...if success amount = " + currPayInfo.getOrderInfo().getAmount());

            if (queryType == TencentQueryTask.TYPE_PRE_PAY) {
                Log.d(TAG, "handleQueryMessage...if success TYPE_PREPAY...showQueryResultView");
                // Before payment, the balance is handed to a result view rather than compared
                // here.
                QuickUIHelper.showQueryResultView(activity, currPayInfo, balance, queryType);
            } else if (queryType == TencentQueryTask.TYPE_AFTER_PAY) {
                // Price in platform coins minus balance, truncated toward zero by the int cast.
                // Example: amount 6.0 at payRate 10 with balance 45 gives 60 - 45 = 15, so the
                // refresh dialog shows. A balance of 60 or more gives 0 or less, so the prop
                // purchase is queued. Amount 0.99 with balance 9 gives 9.9 - 9 = 0.9, which the
                // cast turns into 0.
                int actualAmount = (int) (currPayInfo.getOrderInfo().getAmount() * payRate - balance);
                // 大于余额的充值金额就是真正的充值金额，充值金额不能是小数
                // 实际充值金额
                Log.d(TAG, "handleQueryMessage...if success TYPE_AFTERPAY actualAmount = " + actualAmount);
                if (actualAmount > 0) {
                    Log.d(TAG, "handleQueryMessage...if success TYPE_AFTERPAY...showCoinRefreshDialog");
                    QuickUIHelper.showCoinRefreshDialog(activity, currPayInfo, balance);
                } else {
                    // 已经有足够的平台币了，直接购买游戏币
                    Log.d(TAG, "handleQueryMessage...if success TYPE_AFTERPAY...add TencentBuypropsTask");
                    TencentBuypropsTask buypropsTask = new TencentBuypropsTask(activity, currPayInfo);
                    QuickActionManager.getManager().addTask(buypropsTask);
                }
            }else {
                Log.d(TAG, "handleQueryMessage...if success...else");
            }
        } else if (result == TencentConstants.RESULT_FAILED) {
            Log.d(TAG, "handleQueryMessage...else if failed or net error");
            String msgString = (String) msg.obj;
            // The string resource is looked up by name at run time; the toast joins that text, the
            // error message and the query type.
            int resId = activity.getResources().getIdentifier("quick_tencent_query_failed", "string", activity.getPackageName());
            if (queryType == TencentQueryTask.TYPE_PRE_PAY) {
                // The trace strings "10" and "11" match the pre-pay and after-pay query codes
                // named in the comments above.
                payNotify.onFailed(currPayInfo.getOrderInfo().getCpOrderID(), msgString, "10");
                    Toast.makeText(activity, activity.getString(resId) + ":" + msgString + ":" + TencentQueryTask.TYPE_PRE_PAY, Toast.LENGTH_LONG).show();
            } else if (queryType == TencentQueryTask.TYPE_AFTER_PAY) {
                payNotify.onFailed(currPayInfo.getOrderInfo().getCpOrderID(), msgString, "11");
                    Toast.makeText(activity, activity.getString(resId) + ":" + msgString + ":" + TencentQueryTask.TYPE_AFTER_PAY, Toast.LENGTH_LONG).show();
            }else {
                Log.d(TAG, "handleQueryMessage...else if failed or net error...else");
            }
        } else if (result == TencentConstants.RESULT_NET_ERR) {
            // A network error reports String.valueOf(queryType) as the trace for any query type
            // and shows a fixed toast.
            payNotify.onFailed(currPayInfo.getOrderInfo().getCpOrderID(), (String) msg.obj, String.valueOf(queryType));
            Toast.makeText(activity, "网络问题导致查询余额失败，请检查网络 ", Toast.LENGTH_LONG).show();
        }else {
            Log.d(TAG, "handleQueryMessage...else");
        }
    }

    private void handlePayMessage(Message msg) {
        Log.d(TAG, "handlePayMessage");
        int result = msg.arg1;
        if (result == TencentConstants.RESULT_SUCCESS) {
            Log.d(TAG, "handlePayMessage...RESULT_SUCCESS");
            // Success reaches the game only when the result dialog is dismissed, so it arrives
            // after the player closes that dialog.
            QuickUIHelper.showPayResultDialog(activity, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.d(TAG, "handlePayMessage...RESULT_SUCCESS...onDismiss");
                    payNotify.onSuccess(currPayInfo.getOrderId(), currPayInfo.getOrderInfo().getCpOrderID(), currPayInfo.getOrderInfo().getExtrasParams());
                }
            });
        } else if (result == TencentConstants.RESULT_FAILED) {
            Log.d(TAG, "handlePayMessage...RESULT_FAILED");
            payNotify.onFailed(currPayInfo.getOrderInfo().getCpOrderID(), "pay error", "");
        } else if (result == TencentConstants.RESULT_NET_ERR) {
            Log.d(TAG, "handlePayMessage...RESULT_NET_ERR");
            payNotify.onFailed(currPayInfo.getOrderInfo().getCpOrderID(), "pay error", "");
            Toast.makeText(activity, "连接网络失败，请稍后再试", Toast.LENGTH_LONG).show();
        } else {
            Log.d(TAG, "handlePayMessage...default");
        }
    }

    private void handleZhiGouMessage(Message msg) {
        Log.d(TAG, "handleZhiGouMessage");
        int result = msg.arg1;
        if (result == TencentConstants.RESULT_SUCCESS) {
            // On RESULT_SUCCESS, obj is the url that zhigou hands to buyGoods. RESULT_ZG_SUCCESS
            // below is the later completion that reports success to the game.
            String url = (String) msg.obj;
            Log.d(TAG, "handleZhiGouMessage...RESULT_SUCCESS:" + url);
            zhigou(currPayInfo, activity, url);
        } else if (result == TencentConstants.RESULT_FAILED) {
            Log.d(TAG, "handleZhiGouMessage...RESULT_FAILED");
            payNotify.onFailed(currPayInfo.getOrderInfo().getCpOrderID(), "pay error", "");
        } else if (result == TencentConstants.RESULT_NET_ERR) {
            Log.d(TAG, "handleZhiGouMessage...RESULT_NET_ERR");
            payNotify.onFailed(currPayInfo.getOrderInfo().getCpOrderID(), "pay error", "");
            Toast.makeText(activity, "连接网络失败，请稍后再试", Toast.LENGTH_LONG).show();
        } else if (result == TencentConstants.RESULT_ZG_FAILED) {
            Log.d(TAG, "handleZhiGouMessage...RESULT_FAILED");
            payNotify.onFailed(currPayInfo.getOrderInfo().getCpOrderID(), "pay error", "");
        } else if (result == TencentConstants.RESULT_ZG_SUCCESS) {
            Log.d(TAG, "handleZhiGouMessage...RESULT_ZG_SUCCESS");
            payNotify.onSuccess(currPayInfo.getOrderId(), currPayInfo.getOrderInfo().getCpOrderID(), currPayInfo.getOrderInfo().getExtrasParams());
        } else {
            Log.d(TAG, "handleZhiGouMessage...default");
        }
    }

    public Handler getHandler() {
        return payHandler;
    }

    public PaymentInfo getCurrentPayInfo() {
        return currPayInfo;
    }

    /**
     * Loads the asset image the same way buyGameCoin does, but buys through YSDKApi.buyGoods with
     * the url returned by the direct-purchase task instead of a coin amount.
     */
    public void zhigou(final PaymentInfo payInfo, Activity activity, String url) {
        Log.d(TAG, "zhigou start");
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);

        byte[] filedata = null;
        AssetManager am = activity.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = am.open("payment_good_q.png");
            if (inputStream.available() <= 0) {
                inputStream.close();
                if (QuickSDK.getInstance().getPayNotifier() != null) {
                    QuickSDK.getInstance().getPayNotifier().onFailed(payInfo.getOrderInfo().getCpOrderID(), "get png failed", "");
                }
                Log.d(TAG, "zhigou read assets/payment_good_q.png failed , please check it");
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "zhigou Exception = " + e.getMessage());
            e.printStackTrace();
            if (QuickSDK.getInstance().getPayNotifier() != null) {
                QuickSDK.getInstance().getPayNotifier().onFailed(payInfo.getOrderInfo().getCpOrderID(), "get png failed", "");
            }
            return;
        }

        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        filedata = baos.toByteArray();

        Log.d(TAG, "zhigou...url   " + url);
        YSDKApi.buyGoods("1", url, filedata, "ysdkExt", new YsdkZhiGouCallback(payInfo));
    }

    /**
     * Inner class, so it reads the outer activity field set by pay. Each callback moves to that
     * activity's UI thread and forwards to the notifier registered with QuickSDK. The null check
     * runs inside the Runnable, so it sees the notifier at dispatch time, and the result is
     * dropped when none is registered.
     */
    public class TenPayNotify implements PayNotifier {

        @Override
        public void onSuccess(final String sdkOrderID, final String cpOrderID, final String extrasParams) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (QuickSDK.getInstance().getPayNotifier() != null) {
                        Log.d(TAG, "pay successed");
                        QuickSDK.getInstance().getPayNotifier().onSuccess(sdkOrderID, cpOrderID, extrasParams);
                    }
                }
            });
        }

        @Override
        public void onCancel(final String cpOrderID) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (QuickSDK.getInstance().getPayNotifier() != null) {
                        Log.d(TAG, "pay cancel");
                        QuickSDK.getInstance().getPayNotifier().onCancel(cpOrderID);
                    }
                }
            });
        }

        @Override
        public void onFailed(final String cpOrderID, final String msg, final String trace) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (QuickSDK.getInstance().getPayNotifier() != null) {
                        Log.d(TAG, "pay failed");
                        QuickSDK.getInstance().getPayNotifier().onFailed(cpOrderID, msg, trace);
                    }
                }
            });
        }
    }
}
