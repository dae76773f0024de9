package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Stand-in for the Play Store's in-app billing service (not Google's code). Billing is supported;
 * SKU details come from billing-catalogue.properties; nothing is owned. getBuyIntent opens the
 * store's purchase screen, which is not drawn here: whoever answers it (the start's answer line, or
 * a test) gives its result, and nothing here makes or signs purchase data, so it answers unpaid.
 * Only a test's own call, addOwnedPurchase, makes a purchase owned; consumePurchase removes it.
 */
public class PlayStoreBillingService extends IInAppBillingService.Stub {
    private final Context context;
    private final Properties catalogue = new Properties();
    private final ArrayList<String> ownedData = new ArrayList<>();
    private final ArrayList<String> ownedSignatures = new ArrayList<>();

    public PlayStoreBillingService(Context context) throws IOException {
        this.context = context;
        try (InputStream in = getClass().getResourceAsStream("/billing-catalogue.properties")) {
            catalogue.load(in);
        }
    }

    public void addOwnedPurchase(String purchaseJson, String signature) {
        ownedData.add(purchaseJson);
        ownedSignatures.add(signature);
    }

    /**
     * Answers 0 for any API version and type, whereas the Play Store service answers with an error
     * code for a version or type it does not support.
     */
    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                String entry = catalogue.getProperty(sku);
                if (entry != null) {
                    String[] titleAndPrice = entry.split("\\|");
                    details.add(new JSONObject().put("productId", sku).put("type", type)
                            .put("title", titleAndPrice[0]).put("price", titleAndPrice[1]).toString());
                }
            }
        } catch (JSONException e) {
            throw new RemoteException(e.toString());
        }
        Bundle answer = answer();
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        Bundle answer = answer();
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, 0));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
        ArrayList<String> skus = new ArrayList<>();
        for (String data : ownedData) {
            skus.add(field(data, "productId"));
        }
        Bundle answer = answer();
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(ownedData));
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(ownedSignatures));
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
        for (int i = 0; i < ownedData.size(); i++) {
            if (purchaseToken.equals(field(ownedData.get(i), "purchaseToken"))) {
                ownedData.remove(i);
                ownedSignatures.remove(i);
                return 0;
            }
        }
        return 8; // BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED
    }

    private static Bundle answer() {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        return answer;
    }

    private static String field(String json, String name) throws RemoteException {
        try {
            return new JSONObject(json).optString(name);
        } catch (JSONException e) {
            throw new RemoteException(e.toString());
        }
    }
}
