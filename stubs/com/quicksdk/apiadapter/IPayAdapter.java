/*
 * Payment entry points that an adapter implements.
 */
package com.quicksdk.apiadapter;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

/** Stand-in for the host program that loads this plug-in (not rebuilt): only the members the adapter and the example call. */
public interface IPayAdapter {
    String getPayParams();

    void pay(Activity activity, String orderId, String payParams, OrderInfo orderInfo, GameRoleInfo roleInfo);

    void charge(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo);
}
