/*
 * Parses the item JSON in the constructor into productId and price; absent keys give empty strings
 * and malformed JSON throws JSONException.
 */
package com.garvidex.mytalkingdog2.util;

import org.json.JSONException;
import org.json.JSONObject;

/** An in-app item's details, read from the billing service's JSON. */
public class SkuDetails {
    private final String mSku;
    private final String mPrice;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
    }

    /**
     * Package-private because Inventory keys its map by it.
     */
    String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }
}
