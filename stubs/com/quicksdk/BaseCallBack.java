/*
 * Callback receiving one JSON result.
 */
package com.quicksdk;

import org.json.JSONObject;

/** Stand-in for the host program that loads this plug-in (not rebuilt): only the members the adapter and the example call. */
public interface BaseCallBack {
    void onSuccess(JSONObject result);
}
