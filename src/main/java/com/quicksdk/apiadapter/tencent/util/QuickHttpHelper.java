/*
 * Sends Tencent YSDK payment requests to the backend and reduces each reply to a small JSONObject
 * for the caller. Each of the three static methods first reads the current login record from
 * YSDKApi and picks a token and user type from its platform code. It then posts a parameter map
 * through Connect.extramsNetApi to its own order path and waits for the returned ApiResult. The
 * methods share no state except the log tag.
 */
package com.quicksdk.apiadapter.tencent.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.tencent.ActivityAdapter;
import com.quicksdk.net.ApiResult;
import com.quicksdk.net.Connect;
import com.quicksdk.utility.AppConfig;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickHttpHelper {

	/**
	 * Uses the adapter's log tag so these lines can be filtered together with the rest of the
	 * adapter's output.
	 */
	private static final String TAG = ActivityAdapter.TAG;

	/**
	 * Returns {"result":true} on success, {"result":false,"error":"buy"} for error id 20216, and
	 * "default error" when a pay notifier exists and the error has a non-empty message. Every
	 * other failure gives "net". Returns null for an empty orderId or when a failed reply carries
	 * no error object.
	 */
	public static JSONObject tencentPay(Activity activity,String orderId) {
		Log.d(TAG, "=>tencentPay");
		if (TextUtils.isEmpty(orderId)) {
			Log.d(TAG, "=>tencentPay orderId is empty, return");
			return null;
		}
		UserLoginRet userLoginRet = new UserLoginRet();
		YSDKApi.getLoginRecord(userLoginRet);
		String open_id = userLoginRet.open_id;
		String openKey = "";
		String usertype = "";
		// Platform 1 sends the pay token, while 2 and 9 send the access token; usertype becomes
		// "1", "2" or "3". Any other platform code leaves both as empty strings, and these are
		// still posted.
		if (userLoginRet.platform == 1) {
			openKey = userLoginRet.getPayToken();
			usertype = "1";
		} else if (userLoginRet.platform == 2) {
			openKey = userLoginRet.getAccessToken();
			usertype = "2";
		} else if (userLoginRet.platform == 9) {
			openKey = userLoginRet.getAccessToken();
			usertype = "3";
		}
		String pf = userLoginRet.pf;
		String pfKey = userLoginRet.pf_key;
		JSONObject result = new JSONObject();
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("order_id", orderId);
			map.put("openid", open_id);
			map.put("openkey", openKey);
			map.put("pf", pf);
			map.put("pfkey", pfKey);
			// The zone id is fixed at "1" in all three requests of this class.
			map.put("zoneid", "1");
			map.put("usertype", usertype);

			ApiResult<JSONObject> postResult = Connect.getInstance().extramsNetApi(activity,
					"/v2/order/ysdkPays", map);

			if (postResult.getResult()) {
				JSONObject jobj = postResult.getData();
				if (jobj != null) {
					Log.d(TAG, "=>tencentPay response = " + jobj.toString());
				}
				// On success the reply body is only logged; the caller gets just the flag.
				result.put("result", true);
			} else {
				JSONObject error = postResult.getError();
				if (error == null) {
					Log.d(TAG, "=>tencentPay  error is null, return");
					return null;
				}
				Log.d(TAG, "=>tencentPay  error = " + error.toString());
				// getInt throws JSONException when "id" is missing or not numeric, which sends
				// control to the catch block below.
				if(error.getInt("id")==20216){
					result.put("result", false);
					result.put("error", "buy");
				}else{
					if (QuickSDK.getInstance().getPayNotifier()!= null&& error.has("message")) {
						if(!TextUtils.isEmpty(error.getString("message"))){
							result.put("result", false);
							result.put("error", "default error");

						}
					}	
				}
			}
			// Fallback for failures that set nothing above. Example: error {"id":5,"message":""}
			// matches neither branch, so the caller gets {"result":false,"error":"net"}.
			if(!result.has("result")){
				result.put("result", false);
				result.put("error", "net");
				return result;
			}
		} catch (Exception e) {
			Log.d(TAG, "=>tencentPay ex = " + e.getMessage());
			e.printStackTrace();
			// The "net" error is written only when a pay notifier is registered. Without one, the
			// empty JSONObject is returned with no "result" key.
			if (QuickSDK.getInstance().getPayNotifier()!= null) {
				try {
					result.put("result", false);
					result.put("error", "net");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * Posts to /v2/order/ysdkCoins, adding the appid from config and a timestamp, and returns the
	 * server's data object itself. Example: {"result":true,"data":{"ret":0,"balance":120}} comes
	 * back with "balance":120 added. A non-zero ret adds -1 instead. Other replies are returned
	 * unchanged.
	 */
	public static JSONObject tencentQuery(Activity activity) {
		Log.d(TAG, "=>tencentQuery");
		UserLoginRet userLoginRet = new UserLoginRet();
		YSDKApi.getLoginRecord(userLoginRet);
		String open_id = userLoginRet.open_id;
		String openKey = "";
		String usertype = "";
		if (userLoginRet.platform == 1) {
			openKey = userLoginRet.getPayToken();
			usertype = "1";
		} else if (userLoginRet.platform == 2) {
			openKey = userLoginRet.getAccessToken();
			usertype = "2";
		} else if (userLoginRet.platform == 9) {
			openKey = userLoginRet.getAccessToken();
			usertype = "3";
		}
		String appId = AppConfig.getInstance().getConfigValue("channel_qq_appid");
		// The timestamp is milliseconds since the epoch, written as a decimal string.
		String ts = String.valueOf(System.currentTimeMillis());
		String pf = userLoginRet.pf;
		String pfKey = userLoginRet.pf_key;
		JSONObject result = null;
		try{
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("openid", open_id);
		map.put("openkey", openKey);
		map.put("pay_token", null);
		map.put("appid", appId);
		map.put("ts", ts);
		map.put("pf", pf);
		map.put("pfkey", pfKey);
		map.put("zoneid", "1");
		map.put("usertype", usertype);
			ApiResult<JSONObject> postResult = Connect.getInstance().extramsNetApi(activity,
				"/v2/order/ysdkCoins", map);
			Log.d(TAG, "tencentQuery: result.getData() == "+postResult.getData().toString());
		    // From here on, "balance" is written straight into the server's object rather than
		    // into a copy made here.
		    result = postResult.getData();
		if(postResult.getResult()){
		if (result.has("result")&&result.getBoolean("result")) {
				JSONObject jobj = result.getJSONObject("data");
				// With ret 0 the method returns at once. Otherwise -1 marks the failed query and
				// control falls through to the log and return below.
				if(jobj.getInt("ret")==0){
				result.put("balance", jobj.getInt("balance"));
				return result;
				}
				result.put("balance", -1);
			}
		}
		} catch (Exception e) {
			// An exception thrown before result is assigned leaves it null, so null is returned. A
			// later exception returns the reply as it was filled so far.
			Log.d(TAG, "=>tencentQuery ex = " + e.getMessage());
			e.printStackTrace();
		}
		if(result!=null){
			Log.d(TAG, "<=tencentQuery response = " + result.toString());
		}
		return result;
	}

	/**
	 * Same request and error mapping as tencentPay, but posted to /v2/order/ysdknewpay. On success
	 * it also passes on the reply's "url_params".
	 */
	public static JSONObject tencentZhiGou(Activity activity,String orderId) {
		Log.d(TAG, "=>tencentZhiGou");
		if (TextUtils.isEmpty(orderId)) {
			Log.d(TAG, "=>tencentZhiGou orderId is empty, return");
			return null;
		}
		UserLoginRet userLoginRet = new UserLoginRet();
		YSDKApi.getLoginRecord(userLoginRet);
		String open_id = userLoginRet.open_id;
		String openKey = "";
		String usertype = "";
		if (userLoginRet.platform == 1) {
			openKey = userLoginRet.getPayToken();
			usertype = "1";
		} else if (userLoginRet.platform == 2) {
			openKey = userLoginRet.getAccessToken();
			usertype = "2";
		} else if (userLoginRet.platform == 9) {
			openKey = userLoginRet.getAccessToken();
			usertype = "3";
		}
		String pf = userLoginRet.pf;
		String pfKey = userLoginRet.pf_key;
		JSONObject result = new JSONObject();
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("order_id", orderId);
			map.put("openid", open_id);
			map.put("openkey", openKey);
			map.put("pf", pf);
			map.put("pfkey", pfKey);
			map.put("zoneid", "1");
			map.put("usertype", usertype);
			// Only pf is logged here, not the whole parameter map.
			Log.d(TAG, "=>tencentZhiGou Map = "+pf);
			ApiResult<JSONObject> postResult = Connect.getInstance().extramsNetApi(activity,
					"/v2/order/ysdknewpay", map);

			if (postResult.getResult()) {
				JSONObject jobj = postResult.getData();
				if (jobj != null) {
					Log.d(TAG, "=>tencentZhiGou response = " + jobj.toString());
				}
				result.put("result", true);
				// optString yields an empty string when the reply has no "url_params" key.
				result.put("url_params", jobj.optString("url_params"));
			} else {
				JSONObject error = postResult.getError();
				if (error == null) {
					Log.d(TAG, "=>tencentZhiGou  error is null, return");
					return null;
				}
				Log.d(TAG, "=>tencentZhiGou  error = " + error.toString());
				if(error.getInt("id")==20216){
					result.put("result", false);
					result.put("error", "buy");
				}else{
					if (QuickSDK.getInstance().getPayNotifier()!= null&& error.has("message")) {
						if(!TextUtils.isEmpty(error.getString("message"))){
							result.put("result", false);
							result.put("error", "default error");

						}
					}	
				}
			}
			if(!result.has("result")){
				result.put("result", false);
				result.put("error", "net");
				return result;
			}
		} catch (Exception e) {
			Log.d(TAG, "=>tencentZhiGou ex = " + e.getMessage());
			e.printStackTrace();
			if (QuickSDK.getInstance().getPayNotifier()!= null) {
				try {
					result.put("result", false);
					result.put("error", "net");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		return result;
	}
}
