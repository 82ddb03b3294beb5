/*
 * Integer codes shared by the payment tasks, the YSDK callback and PayAdapter's handler. WHAT_*
 * values go in Message.what, and RESULT_* values go in arg1, or in arg2 for balance queries.
 */
package com.quicksdk.apiadapter.tencent.constants;

public class TencentConstants {

    public static final int WHAT_QUERY = 10;
    public static final int WHAT_BUYCOINS = 11;
    public static final int WHAT_BUYGOODS = 12;
    public static final int WHAT_ZHIGOU = 13;
    
    public static final int RESULT_SUCCESS = 21;
    public static final int RESULT_CANCEL = 22;
    public static final int RESULT_FAILED = 23;
    public static final int RESULT_NET_ERR = 24;
    /**
     * The ZG values are set only by the YSDK callback.
     */
    public static final int RESULT_ZG_SUCCESS = 31;
    public static final int RESULT_ZG_CANCEL = 32;
    public static final int RESULT_ZG_FAILED = 33;
    public static final int RESULT_ZG_NET_ERR = 34;
}
