/*
 * Drives PayAdapter.pay end to end under Robolectric: each test builds a logged-in or plain
 * HostHarness, starts a payment, waits for the dialog it expects by one of its view ids, then
 * clicks buttons and checks the dialog text. Results are read from two places, the event strings
 * the harness records and the call names YSDKApi records, while YSDKApi.setPaid and the AppConfig
 * keys yyb_payType and channel_rate pick which branch the adapter takes.
 */
package com.quicksdk.apiadapter.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import com.quicksdk.apiadapter.tencent.payment.PaymentInfo;
import com.quicksdk.apiadapter.tencent.task.DelayPaymentTask;
import com.quicksdk.apiadapter.tencent.task.TencentBuypropsTask;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.utility.AppConfig;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayRet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13 to 16: the balance flow, direct purchase, pay rate and delayed delivery. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Every order is cp-1 for 60 of one item with extras "extras", so expected events such as "pay
     * cancel cp-1" and "pay success order-1 cp-1 extras" are built from these fixed values, and
     * only the amount changes per test.
     */
    private static OrderInfo order(double amount) {
        OrderInfo order = new OrderInfo();
        order.setCpOrderID("cp-1");
        order.setGoodsName("元宝");
        order.setCount(60);
        order.setAmount(amount);
        order.setExtrasParams("extras");
        return order;
    }

    /**
     * Passes "order-1" as the order id, null pay params and an empty role, so success events show
     * order-1 first, then the cp order id, then the extras.
     */
    private static void pay(HostHarness host, double amount) {
        PayAdapter.getInstance().pay(host.game, "order-1", null, order(amount), new GameRoleInfo());
    }

    /** Waits for the showing dialog that holds the view. */
    private static Dialog dialogWith(int viewId) throws Exception {
        // The view id is part of the check because the query, result and close-confirm dialogs
        // follow one another, and the latest dialog alone may still be the previous one.
        HostHarness.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null;
        }, 5000);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The cast also works for the action buttons, because Button extends TextView.
     */
    private static String text(Dialog dialog, int viewId) {
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    @Test
    public void unpaidRechargeCancelsTheOrder() throws Exception {
        HostHarness host = new HostHarness().started().loggedIn();
        pay(host, 6);
        // With the default rate, 6 yuan costs 60 coins; the balance is 0, so the action button
        // offers a 6.00 recharge instead of a purchase.
        Dialog query = dialogWith(R.id.skm_title_img_right);
        assertEquals("您将购买： 元宝 * 60", text(query, R.id.quicksdk_txt_payment_desc));
        assertEquals("所需游戏币：60", text(query, R.id.quicksdk_txt_account_payment_count));
        assertEquals("账户余额：0", text(query, R.id.quicksdk_txt_account_last_count));
        assertEquals("余额不足，立即充值6.00元", text(query, R.id.skm_btn_query_action));

        // The harness is unpaid here, so the recharge is called once, the order is cancelled and
        // the dialog is dismissed.
        query.findViewById(R.id.skm_btn_query_action).performClick();
        host.waitForEvent("pay cancel cp-1");
        assertEquals(1, YSDKApi.calls.stream().filter("recharge"::equals).count());
        assertFalse(query.isShowing());
    }

    private static void assertWholeTextShows(Button button) {
        // The laid-out text height plus the top and bottom padding must fit in the button, or a
        // wrapped second line would be clipped; this is only measured for real under native
        // graphics.
        int textHeight = button.getLayout().getHeight() + button.getTotalPaddingTop() + button.getTotalPaddingBottom();
        assertTrue(button.getText() + " is cut off", textHeight <= button.getHeight());
    }

    @Test
    public void closingTheQueryDialogCancelsTheOrder() throws Exception {
        HostHarness host = new HostHarness().started().loggedIn();
        // With yyb_payType cleared, the payment still opens the balance query dialog rather than
        // buying directly.
        AppConfig.getInstance().setConfigValue("yyb_payType", null);
        pay(host, 6);
        dialogWith(R.id.skm_title_img_right).findViewById(R.id.skm_title_img_right).performClick();
        host.waitForEvent("pay cancel cp-1");
    }

    @Test
    public void paidRechargeBuysThePropsAndSucceedsWhenTheResultIsClosed() throws Exception {
        HostHarness host = new HostHarness().started().loggedIn();
        // Once paid, the recharge succeeds, and the result dialog appears with the balance at 60.
        YSDKApi.setPaid(true);
        pay(host, 6);
        dialogWith(R.id.skm_title_img_right).findViewById(R.id.skm_btn_query_action).performClick();
        Dialog finished = dialogWith(R.id.quick_img_close_dia);
        assertEquals(60, YSDKApi.getBalance());
        // No event yet: success is reported only when the result dialog is closed.
        assertEquals(0, host.events.size());
        finished.findViewById(R.id.quick_img_close_dia).performClick();
        host.waitForEvent("pay success order-1 cp-1 extras");

        host.events.clear();
        // The 60 coins now cover the next 60-coin order, so the button reads as a plain purchase
        // and no second recharge happens, which keeps the recharge count at 1 below.
        pay(host, 6);
        Dialog query = dialogWith(R.id.skm_title_img_right);
        assertEquals("确认购买", text(query, R.id.skm_btn_query_action));
        query.findViewById(R.id.skm_btn_query_action).performClick();
        dialogWith(R.id.quick_img_close_dia).findViewById(R.id.quick_img_close_dia).performClick();
        host.waitForEvent("pay success order-1 cp-1 extras");
        assertEquals(1, YSDKApi.calls.stream().filter("recharge"::equals).count());
    }

    /** On a phone screen, where the action buttons must also show their whole text. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void coinsStillShortAfterPayShowRefreshThenCloseConfirm() throws Exception {
        HostHarness host = new HostHarness().started().loggedIn();
        // 12.8 at the default rate is 128 coins, which gives a longer recharge label to check for
        // clipping at this phone size.
        pay(host, 12.8);
        Button query = (Button) dialogWith(R.id.skm_title_img_right).findViewById(R.id.skm_btn_query_action);
        assertWholeTextShows(query);
        query.performClick();
        host.waitForEvent("pay cancel cp-1");
        host.events.clear();

        // A PayRet left at its defaults stands for a payment whose coins have not arrived: the
        // balance still reads 0 and the adapter offers a refresh.
        PayRet paidButNotArrived = new PayRet();
        YSDKApi.payListener.OnPayNotify(paidButNotArrived);
        Dialog refresh = dialogWith(R.id.quick_img_close_dia);
        assertEquals("账户余额：0", text(refresh, R.id.quicksdk_txt_account_last_count));
        assertEquals("刷新余额", text(refresh, R.id.skm_btn_query_action));
        assertWholeTextShows((Button) refresh.findViewById(R.id.skm_btn_query_action));
        // Closing the refresh dialog does not cancel at once; it asks for confirmation, because
        // the recharge may still arrive.
        refresh.findViewById(R.id.quick_img_close_dia).performClick();
        Dialog close = dialogWith(R.id.skm_btn_determine);
        assertEquals("充值可能尚未到账，确定放弃本次支付请点击确定", text(close, R.id.quicksdk_txt_payment_close_notice));

        // Cancel in the confirmation goes back to the refresh dialog and reports nothing.
        close.findViewById(R.id.skm_btn_cancel).performClick();
        refresh = dialogWith(R.id.quick_img_close_dia);
        assertEquals(0, host.events.size());
        refresh.findViewById(R.id.quick_img_close_dia).performClick();
        dialogWith(R.id.skm_btn_determine).findViewById(R.id.skm_btn_determine).performClick();
        host.waitForEvent("pay cancel cp-1");
    }

    @Test
    public void failedRechargeAndFailedQueryReachOnFailed() throws Exception {
        // Without loggedIn the balance query fails before any dialog, and the same message reaches
        // both onFailed and a toast.
        HostHarness host = new HostHarness().started();
        pay(host, 6);
        host.waitForEvent("pay failed cp-1 query result succ but balance error 10");
        assertEquals("查询余额失败:query result succ but balance error:10", ShadowToast.getTextOfLatestToast());

        host = new HostHarness().started().loggedIn();
        pay(host, 6);
        dialogWith(R.id.skm_title_img_right).findViewById(R.id.skm_btn_query_action).performClick();
        host.waitForEvent("pay cancel cp-1");
        PayRet error = new PayRet();
        // payState 2 is treated as a failure, and extendInfo appears twice in the failed event.
        error.payState = 2;
        error.extendInfo = "bank refused";
        YSDKApi.payListener.OnPayNotify(error);
        host.waitForEvent("pay failed cp-1 bank refused bank refused");
        // A message with code 10 sent straight to the adapter's handler also reaches onFailed; the
        // event carries obj and arg1 (11), but not arg2 (24).
        PayAdapter.getInstance().getHandler().obtainMessage(10, 11, 24, "query failed").sendToTarget();
        host.waitForEvent("pay failed cp-1 query failed 11");
    }

    @Test
    public void priceFollowsTheConfiguredRate() throws Exception {
        HostHarness host = new HostHarness().started().loggedIn();
        // Each case is amount, channel_rate and expected coins: 6.5 × 10 = 65 and 6 × 5 = 30,
        // while a null, zero or non-numeric rate falls back to 10, giving 60.
        Object[][] cases = {{6.5, "10", "65"}, {6.0, "5", "30"}, {6.0, null, "60"}, {6.0, "0", "60"},
                {6.0, "ten", "60"}};
        for (Object[] c : cases) {
            AppConfig.getInstance().setConfigValue("channel_rate", (String) c[1]);
            pay(host, (Double) c[0]);
            Dialog query = dialogWith(R.id.skm_title_img_right);
            assertEquals("rate " + c[1], "所需游戏币：" + c[2], text(query, R.id.quicksdk_txt_account_payment_count));
            // Closing cancels this order and dismisses the dialog, so the next iteration waits for
            // a new query dialog.
            query.findViewById(R.id.skm_title_img_right).performClick();
        }
    }

    @Test
    public void directPurchaseFailsUnpaidAndSucceedsPaid() throws Exception {
        HostHarness host = new HostHarness().started().loggedIn();
        // yyb_payType "1" skips the query dialog and calls buyGoods directly.
        AppConfig.getInstance().setConfigValue("yyb_payType", "1");
        pay(host, 6);
        // Unpaid, the direct purchase fails with an empty detail after "pay error ".
        host.waitForEvent("pay failed cp-1 pay error ");

        YSDKApi.setPaid(true);
        pay(host, 6);
        host.waitForEvent("pay success order-1 cp-1 extras");
        assertEquals(2, YSDKApi.calls.stream().filter("buyGoods"::equals).count());
    }

    @Test
    public void delayedOrderIsRetriedUntilDelivered() throws Exception {
        HostHarness host = new HostHarness().started().loggedIn();
        pay(host, 6);
        // A normal payment is started and shown before the delayed order is built.
        dialogWith(R.id.skm_title_img_right);
        PaymentInfo delayed = new PaymentInfo();
        delayed.setOrderId("order-delayed");
        delayed.setOrderInfo(order(6));
        DelayPaymentTask task = new DelayPaymentTask(host.game, delayed);
        // While unpaid, one run of the task asks for another purchase attempt.
        assertEquals(TencentBuypropsTask.STATE_BUY, task.doTask());

        PayAdapter.getInstance().onNewDelayOrder(task);
        // After the wait and idling the queue, still no event, so the unpaid delayed order is
        // retried rather than reported; once paid it succeeds under its own order id.
        Thread.sleep(6000);
        HostHarness.idle();
        assertEquals(0, host.events.size());
        YSDKApi.setPaid(true);
        host.waitForEvent("pay success order-delayed cp-1 extras");

        // An empty order id makes the task return the network-error state instead.
        delayed.setOrderId("");
        assertEquals(TencentBuypropsTask.STATE_NET_ERROR, task.doTask());
    }
}
