/*
 * A plain holder with no checks. DelayPaymentTask sends its order id to the server and hands back
 * its OrderInfo, and both fields stay null until they are set.
 */
package com.quicksdk.apiadapter.tencent.payment;

import com.quicksdk.entity.OrderInfo;

/**
 * The order being paid: the order id and the game's order info.
 */
public class PaymentInfo {

    private String orderId;
    private OrderInfo orderInfo;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }
}
