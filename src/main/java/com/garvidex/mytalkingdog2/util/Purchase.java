/*
 * Parses the JSON once, in the constructor. Malformed JSON throws JSONException, and missing
 * fields become empty strings, since optString does not return null.
 */
package com.garvidex.mytalkingdog2.util;

import org.json.JSONException;
import org.json.JSONObject;

/** An in-app purchase, read from the purchase JSON the billing service signed. */
public class Purchase {
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        // Prefers "token", else "purchaseToken", e.g. {"purchaseToken":"t1"} gives t1.
        mToken = o.optString("token", o.optString("purchaseToken"));
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }
}
