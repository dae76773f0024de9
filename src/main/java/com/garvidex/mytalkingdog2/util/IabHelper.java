/*
 * Wraps version 3 of the billing service for inapp items. startSetup binds the service and keeps
 * its binder in mService only once billing is supported. Every later call needs mService: it fails
 * with IABHELPER_SETUP_FAILED when mService is null, or for consumeAsync with a caught exception.
 * queryInventoryAsync and consumeAsync make their calls on the calling thread and only post the
 * answer to the main looper. launchPurchaseFlow stores the request code and listener, and the
 * caller must pass its activity results to handleActivityResult, which verifies the returned
 * signature before reporting a Purchase.
 */
package com.garvidex.mytalkingdog2.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service, version 3, for items of type "inapp". Every
 * purchase, bought or owned, counts only when its signature verifies against the public key given
 * to the constructor. The *Async calls answer on the UI thread.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * The -100x codes are made by this helper for its own failures; response codes from the
     * service are passed on as they come.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_SETUP_FAILED = -1006;

    private static final String TAG = "IabHelper";
    private static final String ITEM_TYPE_INAPP = "inapp";

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whichever thread made the
     * call.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private IInAppBillingService mService;
    /**
     * Request code and listener of the one purchase awaiting its activity result; a new launch
     * overwrites both.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
        mSignatureBase64 = base64PublicKey;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                // asInterface gives null for a null binder, and that case is reported like a
                // failed bind.
                if (service == null) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_SETUP_FAILED, "Billing service unavailable on device."));
                    return;
                }
                try {
                    // A non-OK answer still reaches the listener, but mService stays null, so
                    // every later call fails as not set up.
                    int response = service.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        mService = service;
                    }
                    listener.onIabSetupFinished(new IabResult(response, "Billing v3 support checked."));
                } catch (Exception e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error setting up in-app billing: " + e));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // No listener is told; calls made afterwards fail as if setup had never finished.
                mService = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Binding with an implicit service intent throws on newer Android versions, hence the
        // explicit package.
        serviceIntent.setPackage("com.android.vending");
        // A false return means no connection callback will come, so the listener is told here,
        // synchronously.
        if (!mContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(IABHELPER_SETUP_FAILED, "Billing service unavailable on device."));
        }
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        // The query runs here on the caller's thread and blocks for the service calls; only the
        // callback is deferred.
        final IabResult result = queryInventory(querySkuDetails, moreSkus, inventory);
        mUiHandler.post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    private IabResult queryInventory(boolean querySkuDetails, List<String> moreSkus, Inventory inventory) {
        if (mService == null) {
            return new IabResult(IABHELPER_SETUP_FAILED, "IAB helper is not set up.");
        }
        try {
            // The continuation token is null and none that comes back is followed, so one batch of
            // owned items is read.
            Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists pair up by index; purchases whose signature fails are left out, and
            // the result is still OK.
            for (int i = 0; i < dataList.size(); i++) {
                if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
                    inventory.addPurchase(new Purchase(dataList.get(i)));
                }
            }
            if (querySkuDetails) {
                Bundle skus = new Bundle();
                // Reached only when querySkuDetails is true; a null moreSkus then throws and ends
                // as IABHELPER_REMOTE_EXCEPTION.
                skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
                Bundle details = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, skus);
                response = details.getInt("RESPONSE_CODE");
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error refreshing inventory (querying prices of items).");
                }
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    inventory.addSkuDetails(new SkuDetails(json));
                }
            }
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        } catch (Exception e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        if (mService == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SETUP_FAILED, "IAB helper is not set up."), null);
            return;
        }
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored only after the buy intent came back OK, and before it is started, so
            // handleActivityResult can match the result.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            // Cleared so that a stray result with this request code is not taken for a purchase.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent: " + e), null);
        }
    }

    /** True when the result is the running purchase's; its listener then gets the outcome. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Both must match, e.g. after a launch with code 10001, a result for code 5, or a second
        // result for 10001, returns false and stays with the caller.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any callback, so each purchase is reported once even if the listener
        // starts another.
        mPurchaseListener = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        // A missing RESPONSE_CODE extra counts as OK.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (!verifyPurchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
        } else {
            try {
                // The Purchase constructor throws on malformed JSON, which is reported as
                // IABHELPER_BAD_RESPONSE.
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
            } catch (Exception e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        IabResult result;
        try {
            // Runs on the caller's thread; before setup, mService is null, the call throws, and
            // the catch turns that into IABHELPER_REMOTE_EXCEPTION.
            int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
            result = new IabResult(response, "Consuming sku " + purchase.getSku());
        } catch (Exception e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error consuming sku " + purchase.getSku() + ": " + e);
        }
        final IabResult finalResult = result;
        mUiHandler.post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, finalResult);
            }
        });
    }

    /** True only when signature is the SHA1withRSA signature of signedData by the public key. */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            // The key is decoded from base64 and parsed on every call; any failure here or in
            // decoding the signature is logged and yields false.
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            // Verifies over the UTF-8 bytes of the JSON exactly as the service returned it, so the
            // data must reach here unchanged.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Purchase not verified: " + e);
            return false;
        }
    }
}
