/*
 * Answers three paths in process: ysdkCoins gives the YSDK balance, or ret 1001 when openid is
 * empty; ysdkPays succeeds only when paid; ysdknewpay echoes the order id; any other path fails
 * with no error.
 */
package com.quicksdk.net;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.ysdk.api.YSDKApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Stand-in for the host's connection to its order server, a billing service (not rebuilt): it
 * answers in process, with no network. The coin balance and the paid switch that it reports are
 * kept in the YSDK stand-in, which answers unpaid unless a test's own call sets it paid.
 */
public class Connect {
    private static final Connect INSTANCE = new Connect();

    public static Connect getInstance() {
        return INSTANCE;
    }

    public ApiResult<JSONObject> extramsNetApi(Context context, String path, HashMap<String, Object> params) {
        try {
            if ("/v2/order/ysdkCoins".equals(path)) {
                JSONObject data = new JSONObject();
                if (TextUtils.isEmpty((String) params.get("openid"))) {
                    data.put("ret", 1001).put("msg", "not logged in");
                } else {
                    data.put("ret", 0).put("balance", YSDKApi.getBalance());
                }
                return new ApiResult<JSONObject>(true, new JSONObject().put("result", true).put("data", data), null);
            }
            if ("/v2/order/ysdkPays".equals(path)) {
                if (YSDKApi.isPaid()) {
                    return new ApiResult<JSONObject>(true, new JSONObject().put("order_id", params.get("order_id")), null);
                }
                return new ApiResult<JSONObject>(false, null,
                        new JSONObject().put("id", 20216).put("message", "order not paid"));
            }
            if ("/v2/order/ysdknewpay".equals(path)) {
                return new ApiResult<JSONObject>(true,
                        new JSONObject().put("url_params", "order_id=" + params.get("order_id")), null);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new ApiResult<JSONObject>(false, null, null);
    }
}
