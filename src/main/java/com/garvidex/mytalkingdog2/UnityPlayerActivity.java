/*
 * Hosts the Unity game view in an Android activity and connects it to Google Play in-app billing,
 * interstitial and video ads, analytics events, social and share links, app invites, local
 * notifications and a chat-head service. Lifecycle, key and touch callbacks are forwarded to the
 * UnityPlayer. Many public methods take strings, post their work to the UI thread and delegate to
 * MiscellaneousHelper or InterstitialHelper. Results go back to the game through
 * UnityPlayer.UnitySendMessage to the "Komunikacija" object. Billing starts only when
 * PokrenutUnity runs: a successful setup sets inAppPossible, registers a purchases-updated
 * receiver and queries inventory, and later purchases are gated one at a time by mozePozivInApp.
 */
package com.garvidex.mytalkingdog2;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.purchase.InAppPurchase;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.garvidex.mytalkingdog2.util.IabBroadcastReceiver;
import com.garvidex.mytalkingdog2.util.IabHelper;
import com.garvidex.mytalkingdog2.util.IabResult;
import com.garvidex.mytalkingdog2.util.Inventory;
import com.garvidex.mytalkingdog2.util.Purchase;
import com.garvidex.mytalkingdog2.util.SecurePublicKeyHelper;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IabBroadcastListener so that the receiver registered in PokrenutUnity can call
 * receivedBroadcast when Play reports that purchases changed.
 */
public class UnityPlayerActivity extends Activity implements IabBroadcastReceiver.IabBroadcastListener {


    // **************************************************** FIELD DECLARATIONS *********************************************************************** //

    private static final String TAG = "Kupovina";
    /**
     * Progress dialog shown while a purchase or consume is in flight; it is null whenever none is
     * open, because StopPleaseWaittDialog clears it.
     */
    ProgressDialog alertDialogPleaseWait;
    private Intent pomIntent;
    /**
     * Assigned in onCreate and used to build ChatHeadService intents and to look up system
     * services, so it is null until onCreate has run.
     */
    private Context context;
    MiscellaneousHelper miscellaneousHelper;
    /**
     * Default shared preferences, assigned in onCreate; they hold PREMIUM_APP_PREFS_KEY, so
     * isAppPremium and setPremiumMode need onCreate to have run first.
     */
    private SharedPreferences sp;
    /**
     * Created in onCreate and used by every lifecycle callback below, so those callbacks rely on
     * onCreate having run; the purchase listener reports to and clears its inAppPurchaseNash
     * field.
     */
    private InterstitialHelper interstitialHelper;

    // ************************** FLURRY ******************************* //

    boolean ukljuciFlurry = true;
    private final String MY_FLURRY_APIKEY = "YOUR_FLURRY_API_KEY";

    // *********************************** ZA INAPP **************************************** //


    IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Supplies the key that PokrenutUnity passes to the IabHelper constructor.
     */
    SecurePublicKeyHelper securePublicKeyHelper;

    // *********************** END ZA INAPP *************************** //
    private boolean konektovan = false;

    /**
     * Created in onCreate and set as the content view; every input event and lifecycle forward
     * below goes through it.
     */
    protected UnityPlayer mUnityPlayer;

    // *********************************** ZA CHAT HEAD JOB ***************************************** //

    private boolean PrikaziChatHead = false;
    /**
     * While true, onPause will not start the chat head; StartPleaseWaitDialog and OnemoguciResume
     * set it and onResume clears it, so a block lasts only until the next resume.
     */
    public boolean ZabraniChatHead = false;

    // *********************************** ZA KUPOVINU **************************************** //

    public final int INAPP_PURCHASE_REQUEST_CODE = 10000;
    /**
     * Only ever written with true here, so once a premium durable is recorded the flag stays set
     * across launches.
     */
    private final String PREMIUM_APP_PREFS_KEY = "PREMIUM_APP_PREFS_KEY"; // ako je ovo na true, onda je trajni inapp kupljen

    /**
     * Durable SKUs: the first two both turn on premium mode and the third turns on double coins,
     * both when bought and when found owned by an inventory query.
     */
    public final String inAppDurableKey = "buy_full_game_dog2";
    public final String inAppDurableKeySpecial = "special_offer_dog2";
    public final String inAppDurableDoubleCoins = "double_coins_dog2";

    /**
     * Consumable SKUs, consumed right after purchase or when an inventory query finds them still
     * owned; ConsumePurchase also uses them as switch labels, which needs them to stay final
     * fields with constant initializers.
     */
    public final String inAppPileOfCoins = "pile_of_coins_dog2";
    public final String inAppChestOfCoins = "chest_of_coins_dog2";

    /**
     * Becomes true only after billing setup succeeds in PokrenutUnity; GetUserCurrentinAppState
     * and RequestPurchase refuse to work while it is false.
     */
    boolean inAppPossible = false;
    /**
     * Single-flight guard for purchases: each buy method sets it false before requesting, and it
     * returns to true when the purchase listener fires or when RequestPurchase refuses because
     * billing is not ready.
     */
    boolean mozePozivInApp = true; // kad se klikne, onda onemoguci dalje klikove dok se ne utvrdi rezultat kupovine
    /**
     * Null until PokrenutUnity creates it; each billing callback checks it on arrival and returns
     * early if it is null.
     */
    IabHelper mHelper;


    // *********************************** ZA GOOGLE INAVITATION **************************************** //
    private int REQUEST_INVITE = 10001;


    /**
     * Shows a modal, non-cancelable purchase-problem dialog whose single button closes it;
     * building a dialog requires the UI thread, which the purchase paths provide.
     */
    private void ShowErrorAlert(Activity act, String poruka) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(act.getResources().getString(R.string.problem_purchasing))
                .setMessage(poruka)
                .setCancelable(false)
                .setPositiveButton(act.getResources().getString(R.string.ok_label), new DialogInterface.OnClickListener() { // "OK"
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows an indeterminate please-wait spinner, first blocking the chat head so that leaving the
     * app while the dialog is open does not start ChatHeadService in onPause.
     */
    public void StartPleaseWaitDialog(Activity act) {

        ZabraniChatHead(); // NE mogu da se salju nikad dijalozi kad je u poslu ChatHead

        alertDialogPleaseWait = ProgressDialog.show(act, "",
                act.getResources().getString(R.string.please_wait), true); // Please wait
    }

    /**
     * Hides the dialog if it is showing and drops the reference either way, so a repeated call
     * does nothing and the next StartPleaseWaitDialog creates a fresh dialog.
     */
    public void StopPleaseWaittDialog() {
        if (alertDialogPleaseWait != null && alertDialogPleaseWait.isShowing()) {
            alertDialogPleaseWait.hide();
        }
        alertDialogPleaseWait = null;
    }


    // ***************************************************** FUNKCIJE ZA KUPOVINU ********************************************** //

    /** Verifies the developer payload of a purchase. */
    boolean verifyDeveloperPayload(Purchase p) {
        @SuppressWarnings("unused")
        String payload = p.getDeveloperPayload();

        return true;
    }

    /**
     * Asks Play for owned items and details of all five SKUs, then sends prices to Unity, restores
     * durable entitlements and consumes any consumables still owned. Runs after billing setup and
     * on every purchases-updated broadcast, and returns at once before setup has succeeded.
     */
    public void GetUserCurrentinAppState() {

        if (mHelper == null || !inAppPossible) {
            Log.d(TAG, "mHelper was not initialized, cannot find product data");
            return;
        }

        // This list decides which SKU details come back; ReturnProductDetailsForAllInApps reads
        // details for each of these five, so a SKU added there must be added here too.
        List<String> inAppProductsSkuList = new ArrayList<String>();
        inAppProductsSkuList.add(inAppDurableKey);
        inAppProductsSkuList.add(inAppDurableKeySpecial);
        inAppProductsSkuList.add(inAppDurableDoubleCoins);
        inAppProductsSkuList.add(inAppPileOfCoins);
        inAppProductsSkuList.add(inAppChestOfCoins);

        // dosta je da se proveri ownership za neki od durrable itema. Ako ima bilo koji onda dozvoli

        mHelper.queryInventoryAsync(true, inAppProductsSkuList,
                new IabHelper.QueryInventoryFinishedListener() {
                    // Called asynchronously when the query ends; a failed query returns silently,
                    // leaving the game with no prices and no restored purchases until the next
                    // query.
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                        // Have we been disposed of in the meantime? If so, quit.
                        if (mHelper == null) return;

                        // Is it a failure?
                        if (result.isFailure()) {
                            return;
                        }

                        // Prices are sent before entitlements are applied, so the game gets its
                        // price text whether or not a KupioInApp message follows.
                        ReturnProductDetailsForAllInApps(inventory);

                        /* ********************** DURRABLE ******************************** */

                        Purchase premiumPurchase = inventory.getPurchase(inAppDurableKey);
                        Purchase premiumPurchaseSpecial = inventory.getPurchase(inAppDurableKeySpecial);
                        Purchase premiumPurchaseDoubleCoins = inventory.getPurchase(inAppDurableDoubleCoins);

                        /* ********************** CONSUMABLE ******************************** */


                        Purchase premiumPurchasePileOfCoins = inventory.getPurchase(inAppPileOfCoins);
                        Purchase premiumPurchaseChestOfCoins = inventory.getPurchase(inAppChestOfCoins);

                        // ********************************** U OVOM TRENUTKU KORISNIK VEC IMA U TELEFONU DATE KUPOVINE ****************************

                        /* **************************************** DURRABLE ******************************************* */

                        // Da li je GAME prethodno kupljeno?

                        if ((premiumPurchase != null && verifyDeveloperPayload(premiumPurchase))) {

                            setPremiumMode(true); // na true znaci da je kupljen.
                        }

                        // Da li je ONO OSTALO prethodno kupljeno?

                        if ((premiumPurchaseSpecial != null && verifyDeveloperPayload(premiumPurchaseSpecial))) {

                            // Owning both the full game and the special offer calls setPremiumMode
                            // twice, so Unity receives KupioInApp twice in that case.
                            setPremiumMode(true); // na true znaci da je kupljen.
                        }

                        // Double coins is carried only by the message to Unity; nothing is stored
                        // in preferences for it, so it is restored only by this query.
                        if ((premiumPurchaseDoubleCoins != null && verifyDeveloperPayload(premiumPurchaseDoubleCoins))) {

                            setDoubleCoins(true); // na true znaci da je kupljen.
                        }

                        /* ***************************************** CONSUMABLE NEKI PROIZVOD ******************************************* */

                        CheckConsumablePurchase(premiumPurchasePileOfCoins);
                        // Each owned consumable starts its own ConsumePurchase call with its own
                        // please-wait dialog; coins are granted only when that consume succeeds.
                        CheckConsumablePurchase(premiumPurchaseChestOfCoins);
                    }
                });
    }

    /**
     * Reads the localized price string for each of the five SKUs and sends each to a separate
     * Unity method; getPrice is called directly on every lookup, so each SKU must have details in
     * the inventory.
     */
    private void ReturnProductDetailsForAllInApps(Inventory inventory) {
        String durableInAppPrice = inventory.getSkuDetails(inAppDurableKey).getPrice(); // "My play cena"
        String durableInAppPriceSpecial = inventory.getSkuDetails(inAppDurableKeySpecial).getPrice(); // "My play cena special"
        String durableInAppDoubleCoins = inventory.getSkuDetails(inAppDurableDoubleCoins).getPrice(); // "My play cena Special dva puta vise coina"

        String consumablePileOfCoins = inventory.getSkuDetails(inAppPileOfCoins).getPrice();
        String consumableChestOfCoins = inventory.getSkuDetails(inAppChestOfCoins).getPrice();

        UnityPlayer.UnitySendMessage("Komunikacija", "CenaFullGameText", durableInAppPrice);
        UnityPlayer.UnitySendMessage("Komunikacija", "CenaSpecial", durableInAppPriceSpecial);
        UnityPlayer.UnitySendMessage("Komunikacija", "CenaDoubleCoinsText", durableInAppDoubleCoins);

        UnityPlayer.UnitySendMessage("Komunikacija", "CenaPileOFCoinsText", consumablePileOfCoins);
        UnityPlayer.UnitySendMessage("Komunikacija", "CenaChestOfCoinsText", consumableChestOfCoins);
    }

    /**
     * Accepts any purchase, not only the coin pile; null means the item is not owned and is
     * skipped.
     */
    public void CheckConsumablePurchase(Purchase premiumPurchasePileOfCoins) {
        // LOGIKA:
        // ako je desio fejl u konzumeAsync ili je korisnik nesto kupio pre a promenio telefon pa pokrenuo igru,
        // onda ce ovaj deo da vidi da je premiumPurchasePileOfCoins != null i da je onda developer payload verifikovan, pa mu automatski da coine i ukonzumira ga

        if (premiumPurchasePileOfCoins != null && verifyDeveloperPayload(premiumPurchasePileOfCoins)) {
            ConsumePurchase(premiumPurchasePileOfCoins);
        }
    }

    /**
     * Only true has an effect: it stores the premium flag and tells Unity; passing false does
     * nothing and leaves any stored flag in place.
     */
    public void setPremiumMode(boolean isAppPremium) {
        if (isAppPremium) {

            sp.edit().putBoolean(PREMIUM_APP_PREFS_KEY, true).apply();

            // ********************************* KOMUNIKACIJA SA UNITY ********************* //

            UnityPlayer.UnitySendMessage("Komunikacija", "KupioInApp", "nebitno");

        }
    }

    /**
     * Sends the DoubleCoins message whatever the argument; nothing is persisted, so after a
     * restart the game gets it again only from the inventory query after billing setup.
     */
    public void setDoubleCoins(boolean isAppPremium) {

        // ********************************* KOMUNIKACIJA SA UNITY ********************* //
        UnityPlayer.UnitySendMessage("Komunikacija", "KupioInApp", "DoubleCoins");
    }

    /**
     * Returns the stored flag, or false if it was never written; onCreate uses it to skip loading
     * interstitials for premium users.
     */
    public boolean isAppPremium() {

        return sp.getBoolean(PREMIUM_APP_PREFS_KEY, false);
    }

    /**
     * Re-running the full inventory query reapplies entitlements and consumes any leftover
     * consumables after the change.
     */
    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        GetUserCurrentinAppState();
    }

    /**
     * Consumes a purchase so it can be bought again and, on success, tells Unity which coin pack
     * to grant and logs an analytics event. The dialog opens here and closes in the listener; on
     * failure nothing is sent, so the item stays owned and the next inventory query retries it.
     */
    public void ConsumePurchase(final Purchase purchase) {

        StartPleaseWaitDialog(this);

        IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(final Purchase purchase, IabResult result) {

                if (mHelper == null) return;

                StopPleaseWaittDialog();

                // uspesno smo kupili neki proizvod

                if (result.isSuccess()) {
                    Log.i(TAG, "Product with SKU = " + purchase.getSku() + " succsessfully consumed");

                    // Only the two consumable SKUs reach a case; any other SKU is consumed without
                    // a message to Unity. Switching on a String works here because the labels are
                    // constant fields.
                    switch (purchase.getSku()) {

                        case inAppPileOfCoins:
                            // ********************************* KOMUNIKACIJA SA UNITY ********************* //
                            UnityPlayer.UnitySendMessage("Komunikacija", "KupioInApp", "PileOfCoins");
                            FlurryAgent.logEvent("kupio_consumable_innApp: " + inAppPileOfCoins);
                            break;

                        case inAppChestOfCoins:
                            // ********************************* KOMUNIKACIJA SA UNITY ********************* //
                            UnityPlayer.UnitySendMessage("Komunikacija", "KupioInApp", "ChestOfCoins");
                            FlurryAgent.logEvent("kupio_consumable_innApp: " + inAppChestOfCoins);
                            break;
                    }
                }
            }
        };
        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
    }

    /**
     * Maps a game-side id to a consumable SKU and starts the purchase on the UI thread, for
     * example "ChestOfCoins" becomes chest_of_coins_dog2. Returns at once while another purchase
     * is still pending.
     */
    public void KupiConsumableInApp(final String idKupovine) {

        if (!mozePozivInApp) {
            return;
        }
        else {
            mozePozivInApp = false; // ovo se stavlja na TRUE u OnIabPurchaseFinishedListener u RequestPurchase
            Log.i("test_consumable", "pozvao za " + idKupovine);
        }

        String SkuForConsumableInApp = null;

        // ID kojim prepoznajem proizvod

        switch (idKupovine) {
            case "PileOfCoins":
                SkuForConsumableInApp = inAppPileOfCoins;
                break;
            case "ChestOfCoins":

                SkuForConsumableInApp = inAppChestOfCoins;
                break;
        }

        // An unknown id leaves the SKU null, so no purchase starts and only a log line is written.
        if (SkuForConsumableInApp != null) {


            FlurryAgent.logEvent("pozvao_consumable_innApp_" + SkuForConsumableInApp);

            // Copied into a final local because the anonymous Runnable can only capture
            // effectively final variables, and the switch assigns the original more than once.
            final String SkuForConsumableInAppFinal = SkuForConsumableInApp;

            // Posted to the UI thread because RequestPurchase builds dialogs and launches the Play
            // purchase activity.
            runOnUiThread(new Runnable() {
                public void run() {

                    RequestPurchase(SkuForConsumableInAppFinal);
                }
            });

        }
        else {
            Log.i("test_consumable", "Sku for consumable inApp not defined properly");
        }
    }

    /**
     * Requests the full-game durable SKU under the same single-flight guard as the consumable
     * path, then hops to the UI thread to launch it.
     */
    public void BuyFullGame(String id) {

        String SkuForDurableInApp = null;

        SkuForDurableInApp = inAppDurableKey;

        if (mozePozivInApp) {
            mozePozivInApp = false;
        } else {
            return;
        }

        if (SkuForDurableInApp != null) {

            FlurryAgent.logEvent("pozvao_durable_innApp_" + SkuForDurableInApp);

            final String SkuForDurableInAppFinal = SkuForDurableInApp;

            runOnUiThread(new Runnable() {
                public void run() {

                    RequestPurchase(SkuForDurableInAppFinal);
                }
            });
        } else {
            Log.i(TAG, "Sku for durable inApp not defined properly");
        }
    }

    /**
     * Same flow as BuyFullGame for the special-offer SKU, which also turns on premium mode when
     * bought.
     */
    public void SpecialOffer(String id) {

        String SkuForDurableInApp = null;

        SkuForDurableInApp = inAppDurableKeySpecial;

        if (mozePozivInApp) {
            mozePozivInApp = false;
        } else {
            return;
        }

        if (SkuForDurableInApp != null) {

            FlurryAgent.logEvent("pozvao_durable_innAppSpecial_" + SkuForDurableInApp);

            final String SkuForDurableInAppFinal = SkuForDurableInApp;

            runOnUiThread(new Runnable() {
                public void run() {

                    RequestPurchase(SkuForDurableInAppFinal);
                }
            });
        } else {
            Log.i(TAG, "Sku for durable inApp not defined properly");
        }
    }

    /**
     * Same flow for the double-coins SKU; a successful purchase sends DoubleCoins to Unity instead
     * of setting premium mode.
     */
    public void BuyDoubleCoins(String id) {

        String SkuForDurableInApp = null;

        SkuForDurableInApp = inAppDurableDoubleCoins;

        if (mozePozivInApp) {
            mozePozivInApp = false;
        } else {
            return;
        }

        if (SkuForDurableInApp != null) {

            FlurryAgent.logEvent("pozvao_durable_inappDoubleCoins_" + SkuForDurableInApp);

            final String SkuForDurableInAppFinal = SkuForDurableInApp;

            runOnUiThread(new Runnable() {
                public void run() {

                    RequestPurchase(SkuForDurableInAppFinal);
                }
            });
        } else {
            Log.i(TAG, "Sku for durable inApp not defined properly");
        }
    }

    /**
     * Launches the Play purchase flow for one SKU and handles its outcome: the durables set
     * premium mode or double coins, and any other SKU goes to CheckConsumablePurchase. Must run on
     * the UI thread.
     */
    public void RequestPurchase(String product_SKU) {

        // Before billing setup succeeds the user sees a try-again alert and the guard is released,
        // so a later tap can retry once setup completes.
        if (mHelper == null || !inAppPossible) {

            ShowErrorAlert(this, getResources().getString(R.string.please_try_again_later));
            Log.d(TAG, "mHelper was not initialized, canot list product data");
            mozePozivInApp = true;
            return;

        } else {

            String payloadForInApp = "";

            IabHelper.OnIabPurchaseFinishedListener onIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                    // Released first, before any early return, so every finished flow, successful
                    // or not, lets the next purchase through.
                    mozePozivInApp = true;

                    if (mHelper == null) return;

                    StopPleaseWaittDialog();

                    // On failure a pending house-ad purchase record, if any, is told the purchase
                    // failed, then cleared so a later purchase does not report against it.
                    if (result.isFailure()) {

                        if (interstitialHelper.inAppPurchaseNash != null)
                        {
                            interstitialHelper.inAppPurchaseNash.recordPlayBillingResolution(InAppPurchase.RESOLUTION_FAILURE);
                            Log.d("TestHouseAds","RESOLUTION_FAILURE failure");
                        }

                        interstitialHelper.inAppPurchaseNash = null;

                        Log.d(TAG, "Error purchasing: " + result);

                        ShowErrorAlert(UnityPlayerActivity.this, getResources().getString(R.string.please_try_again_later));
                        return;
                    } else if (!verifyDeveloperPayload(purchase)) {

                        if (interstitialHelper.inAppPurchaseNash != null)
                        {
                            interstitialHelper.inAppPurchaseNash.recordPlayBillingResolution(InAppPurchase.RESOLUTION_FAILURE);
                            Log.d("TestHouseAds","RESOLUTION_FAILURE user not uthenticated");
                        }

                        interstitialHelper.inAppPurchaseNash = null; // stavljam da je null...

                        Log.d(TAG, "Error purchasing: user not uthenticated");
                        ShowErrorAlert(UnityPlayerActivity.this, getString(R.string.please_try_again_later));
                        return;
                    }

                    // ako je uspesno bilo kupovanje

                    if (purchase.getSku().equals(inAppDurableKey)) {


                        // The three durable branches mirror each other: log, analytics event,
                        // entitlement, then clear the house-ad record.
                        Log.d(TAG, "Product with sku " + inAppDurableKey + " succsessfully bought");

                        FlurryAgent.logEvent("kupio_durrable_innApp " + inAppDurableKey);

                        setPremiumMode(true);

                        interstitialHelper.inAppPurchaseNash = null;
                    } else if (purchase.getSku().equals(inAppDurableKeySpecial)) {

                        Log.d(TAG, "Product with sku " + inAppDurableKeySpecial + " succsessfully bought");

                        FlurryAgent.logEvent("kupio_durrable_innAppSpecial " + inAppDurableKeySpecial);

                        setPremiumMode(true);

                        interstitialHelper.inAppPurchaseNash = null;
                    } else if (purchase.getSku().equals(inAppDurableDoubleCoins)) {

                        Log.d(TAG, "Product with sku " + inAppDurableDoubleCoins + " succsessfully bought");

                        FlurryAgent.logEvent("kupio_durrable_innAppDoubleCoins " + inAppDurableDoubleCoins);

                        setDoubleCoins(true);

                        interstitialHelper.inAppPurchaseNash = null;
                    } else { // consumable purchase

                        // Consumables go through CheckConsumablePurchase, so coins are granted
                        // only after consumeAsync succeeds, not on the purchase alone.
                        CheckConsumablePurchase(purchase);
                    }

                }
            };

            // START PLEASE WAIT DIJALOG

            StartPleaseWaitDialog(this);

            // The dialog opened just above is closed by the listener; Play returns to
            // onActivityResult with request code 10000, and that method hands the result to
            // mHelper.
            mHelper.launchPurchaseFlow(this, product_SKU, INAPP_PURCHASE_REQUEST_CODE, onIabPurchaseFinishedListener, payloadForInApp);
        }
    }

    // ************************************************************************** ANDROID LIFECYCLE METODE ****************************** //

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // mHelper gets first refusal on every result; only results it does not claim reach the
        // invite handling, and while mHelper is null no result is handled at all, invites
        // included.
        if (mHelper != null) {
            // Pass on the activity result to the helper for handling
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
                // REQUEST_INVITE is 10001, one above the purchase request code, so the two kinds
                // of result stay distinguishable.
                if (requestCode == REQUEST_INVITE) {
                    if (resultCode == RESULT_OK) {
                        // Check how many invitations were sent and log.
                        String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                        // The invitation count is only logged; Unity receives the same fixed
                        // success message whatever the number sent.
                        Log.d(TAG, getString(R.string.sent_invitations_fmt, ids.length));
                        UnityPlayer.UnitySendMessage("Komunikacija", "UspesanGoogleInvite", "nebitno");
                        LogujFlurryDogadjaj("Uspesan GoogleInvite");

                    } else {
                        // Any result code other than RESULT_OK, including the user backing out,
                        // counts as a failed invite: a toast is shown and a failure event is
                        // logged.
                        Log.d(TAG, "invite failed");
                        Toastuj(getString(R.string.send_failed));
                        LogujFlurryDogadjaj("Neuspesan GoogleInvite");
                    }
                }
            } else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }

    }


    /**
     * Creates the billing helper and starts its asynchronous setup; no other billing method does
     * anything useful until the setup listener sets inAppPossible.
     */
    public void PokrenutUnity(String nebitno)
    {
        securePublicKeyHelper = new SecurePublicKeyHelper();

        mHelper = new IabHelper(this, securePublicKeyHelper.returnSecurekey());

        // START INAPP SETUP

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                // A failed setup only logs, leaving inAppPossible false, so later purchase
                // attempts show the try-again alert.
                if (!result.isSuccess()) {

                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                    return;
                }
                else
                {
                    if (mHelper == null) return;
                    inAppPossible = true;
                    Log.d(TAG, "setting up In-app Billing success");

                    // Dynamically register for broadcast messages about updated purchases.

                    mBroadcastReceiver = new IabBroadcastReceiver(UnityPlayerActivity.this);

                    // Registered only after setup succeeds; on each purchases-updated broadcast
                    // the receiver calls receivedBroadcast, which queries inventory again.
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");

                    registerReceiver(mBroadcastReceiver, broadcastFilter);

                    // First inventory query, which sends prices, restores owned durables and
                    // consumes leftover consumables.
                    GetUserCurrentinAppState();
                }
            }
        });

        // END INAPP SETUP

    }


    /**
     * Order matters: the no-title feature is requested before any content is set, and the
     * UnityPlayer becomes the content view before PodesiUnityPocetak sends its first
     * UnitySendMessage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Requests a 32-bit RGBX window format for the Unity surface.
        getWindow().setFormat(PixelFormat.RGBX_8888);

        mUnityPlayer = new UnityPlayer(this);

        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        context = this;

        // Stops any chat-head service that an earlier onPause started, so it is not shown over the
        // game.
        Intent pomIntent = new Intent(context, ChatHeadService.class);
        stopService(pomIntent);


        sp = PreferenceManager.getDefaultSharedPreferences(this);

        // ==================== FLURRY =================== //


        if(ukljuciFlurry)
        {
            InicijalizujFlurry();
        }

        miscellaneousHelper = new MiscellaneousHelper(this, true); // ne zovem metodu, samo ponudim instancu, da bi mogao da radim sa njenim javnim metodama
        // Created regardless of premium status because the lifecycle callbacks use it for every
        // user; only the loading of interstitials is skipped for premium users.
        interstitialHelper = new InterstitialHelper(this, true);

        if (!isAppPremium())
        {
            interstitialHelper.loadInterstitialsOnStart();
        }

        // Runs last so the player, preferences and helpers exist when the language and start mode
        // are sent to Unity.
        PodesiUnityPocetak();
    }

    /**
     * The player quits before the base class tears down the activity, and the interstitial helper
     * is released after that.
     */
    @Override
    protected void onDestroy() {
        mUnityPlayer.quit();
        super.onDestroy();

        interstitialHelper.onDestroy();

    }


    /**
     * Decides whether to float the chat head as the app leaves the screen: it starts only if the
     * game asked for it, no interstitial is showing and nothing has blocked it since the last
     * resume.
     */
    @Override
    protected void onPause() {

        pomIntent = new Intent(context, ChatHeadService.class);

        if (PrikaziChatHead && !interstitialHelper.interstitialShown && !ZabraniChatHead) {

            startService(pomIntent);
        }

        super.onPause();
        mUnityPlayer.pause();

        interstitialHelper.onPause();
    }

    /**
     * Stops the chat head when the user returns and clears the block, so the next pause may show
     * it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();

        interstitialHelper.onResume();
        miscellaneousHelper.onResume();

        Intent pomIntent = new Intent(context, ChatHeadService.class);
        stopService(pomIntent);
        DozvoliChatHead();

    }

    /**
     * Analytics sessions open here and close in onStop under the same ukljuciFlurry check, which
     * keeps the calls paired.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if(ukljuciFlurry)
            FlurryAgent.onStartSession(this);

        interstitialHelper.onStart();
    }

    @Override
    protected void onStop() {
        if(ukljuciFlurry)
            FlurryAgent.onEndSession(this);

        interstitialHelper.onStop();
        super.onStop();
    }

// ******************************************************************** UNITY STVARI *************************************************************************

    void PodesiUnityPocetak(){
        // Sends the language string, then a start mode chosen from media volume: a level below 3,
        // such as 0 or 2, sends "pali", and 3 or more sends "nepali". Any exception is swallowed
        // so startup continues.
        try {
            AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            int volume_level = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

            Log.i("Reklame","Volume je" + String.valueOf(volume_level));

            // ===================== PROVERI UCITAN JEZIK ===================

            UnityPlayer.UnitySendMessage("Komunikacija", "PodesiJezik", getString(R.string.jezik));

            if(volume_level < 3)
            {

                UnityPlayer.UnitySendMessage("Komunikacija", "UpaliIgru", "pali");
            }
            else
            {

                UnityPlayer.UnitySendMessage("Komunikacija", "UpaliIgru", "nepali");
            }
        }
        catch (Exception e){

        }


    }

    /**
     * Turns analytics logging off and initializes the agent; onCreate calls this only while
     * ukljuciFlurry is true.
     */
    void InicijalizujFlurry()
    {
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, MY_FLURRY_APIKEY);
    }

    /**
     * Can be called from any thread: the toast is built and shown on the UI thread using the
     * application context.
     */
    public void Toastuj(final String poruka)
    {
        runOnUiThread(new Runnable() {
            public void run()
            {

                Toast.makeText(getApplicationContext(), poruka, Toast.LENGTH_LONG).show();
            }
        });
    }

    // ================================ TEST REKLAME ==========================================//
    public void Reklame(final String location)
    {
        // Shows an interstitial for the given location, posted to the UI thread.
        runOnUiThread(new Runnable() {
            public void run()
            {
                interstitialHelper.CallInterstitial(UnityPlayerActivity.this, location);
            }
        });
    }

    public void PustiVideoReklame(final String location)
    {
        // Starts a video ad for the given location on the UI thread.
        runOnUiThread(new Runnable() {
            public void run()
            {
                interstitialHelper.PustiVideoReklame(location);
            }
        });
    }

    public void ProveraVideoReklama(String bitno)
    {
        // Posts the video-ad check to the UI thread with a fixed argument for the helper.
        runOnUiThread(new Runnable() {
            public void run()
            {
                interstitialHelper.ProveraVideoReklama("nebitno");
            }
        });
    }

    // ================================ END REKLAME ==========================================//

    public void RazneFunkcije(String parametar, String jezik) {

        // Dispatches on an exact, case-sensitive command name, for example "RateUS" calls Rate; an
        // unknown name does nothing. Only CallTweet and CallShareGame receive jezik, and every
        // other target gets a fixed placeholder string.
        if(parametar.equals("CallGoogleInvite"))
        {
            Log.i("Unity", "CallGoogleInvite");
            CallGoogleInvite("sss");
        }else if(parametar.equals("CallFBLikeCompany"))
        {
            Log.i("Unity", "LikeCompany");
            CallFBLikeCompany("sss");
        }else if(parametar.equals("CallFBLikePage"))
        {
            Log.i("Unity", "LikeGame");
            CallFBLikePage("sss");
        }else if(parametar.equals("CallFollowOnTwitter"))
        {
            Log.i("Unity", "FollowOnTwitter");
            CallFollowOnTwitter("sss");
        }else if(parametar.equals("CallTweet"))
        {
            Log.i("Unity", "Tweet");
            CallTweet(jezik);
        }else if(parametar.equals("CallShareGame"))
        {
            Log.i("Unity", "Share");
            CallShareGame(jezik);
        }else if(parametar.equals("CallFollowVK"))
        {
            Log.i("Unity", "FollowOnVK");
            CallFollowVK("sss");
        }else if(parametar.equals("CallSubscribeYoutube"))
        {
            Log.i("Unity", "YouTube");
            CallSubscribeYoutube("sss");
        }else if(parametar.equals("MoreGames"))
        {
            Log.i("Unity", "MoreGames");
            MoreGames("sss");
        }else if(parametar.equals("ContactUs"))
        {
            Log.i("Unity", "MailUS");
            ContactUs("sss");
        }else if(parametar.equals("RateUS"))
        {
            Log.i("Unity", "RateUS");
            Rate("sss");
        }else if(parametar.equals("PrivacyPolicy"))
        {
            Log.i("Unity", "PrivacyPolicy");
            PrivacyPolicy("sss");
        }
    }

    /**
     * Sends an analytics event when ukljuciFlurry is on, otherwise only writes a logcat line; most
     * external actions below report through it.
     */
    public void LogujFlurryDogadjaj(String parametar)
    {
        if(ukljuciFlurry) {
            String shareKom = "Loguj Flurry Dogadjaj android studio : " + parametar;
            Log.i("Unity", shareKom);
            FlurryAgent.logEvent(parametar);
        }else
        {
            Log.i("Unity", "Ugasen Flurry : " + parametar);

        }

    }
    // ================================ CHAT HEAD =============================================///

    public void PodesiChatHead(String ukljuciHead)
    {
        // Only the exact string "UpaliHead" enables the chat head; any other value disables it.
        if(ukljuciHead.equals("UpaliHead"))
        {
            PrikaziChatHead = true;
        }
        else
        {
            PrikaziChatHead = false;
        }
    }

    /**
     * Blocks the chat head until the next onResume.
     */
    public void OnemoguciResume(String cscs)
    {
        ZabraniChatHead();
    }

    void ZabraniChatHead()
    {
        ZabraniChatHead = true;
    }

    void DozvoliChatHead()
    {
        ZabraniChatHead = false;
    }


    // ============================== KOMUNIKACIJA SA JAVOM - EXTERNE METODE ================================================== //

    // ==================== EXTERNE VAZNE FUNKCIJE =================== //

    public void PrivacyPolicy(String zone) {
        // The helper call runs later on the UI thread, while the analytics event is logged right
        // away on the calling thread, so the event is recorded before the page opens; the methods
        // below follow the same pattern.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                miscellaneousHelper.OpenPrivacy();

            }
        });

        LogujFlurryDogadjaj("Otvara PrivacyPolicy");
    }

    public void CallFAQ(final String jezik)

    {
        // Passes jezik on to the FAQ helper on the UI thread, then logs the event.
        runOnUiThread(new Runnable()
        {
            public void run()
            {

                miscellaneousHelper.CallFAQ(jezik);
            }
        });

        LogujFlurryDogadjaj("Otvara FAQ");
    }

    // ====================== GOOGLE PLAY ORIJENTISANE ================= //

    public void ContactUs(String zone)
    {
        // Opens the contact action through the helper on the UI thread.
        runOnUiThread(new Runnable() {

            public void run()
            {

                Log.i("Unity", "ContactUs" );
                miscellaneousHelper.ContactUS();
            }
        });
        LogujFlurryDogadjaj("Otvara ContactUs");
    }


    public void Rate(String zone)
    {
        runOnUiThread(new Runnable() {

            public void run()
            {

                miscellaneousHelper.Rate();
            }
        });
        LogujFlurryDogadjaj("Otvara RATELINK");
    }

    public void MoreGames(final String zone)
    {
        // The zone value is captured by the Runnable and handed to the helper unchanged.
        runOnUiThread(new Runnable() {

            public void run()
            {

                miscellaneousHelper.MoreGames(zone);
            }
        });
        LogujFlurryDogadjaj("Otvara MOREGAMES LINK");
    }

    public void CallFollowVK(final String zone)
    {
        runOnUiThread(new Runnable() {

            public void run()
            {
                miscellaneousHelper.CallFollowVK();
            }
        });
        LogujFlurryDogadjaj("CallFollowVK");
    }

    public void CallSubscribeYoutube(final String zone)
    {
        runOnUiThread(new Runnable() {

            public void run()
            {
                miscellaneousHelper.CallSubscribeYoutube();
            }
        });
        LogujFlurryDogadjaj("CallSubscribeYoutube");
    }

    public void CallFBLikePage(final String zone)
    {
        runOnUiThread(new Runnable() {

            public void run()
            {
                miscellaneousHelper.CallFBLikePage();
            }
        });
        LogujFlurryDogadjaj("CallFBLikePage");
    }

    public void CallFBLikeCompany(final String zone)
    {
        runOnUiThread(new Runnable() {

            public void run()
            {
                miscellaneousHelper.CallFBLikeCompany();
            }
        });
        LogujFlurryDogadjaj("CallFBLikeCompany");
    }

    public void CallFollowOnTwitter(final String zone)
    {
        runOnUiThread(new Runnable() {

            public void run()
            {
                miscellaneousHelper.CallFollowOnTwitter();
            }
        });
        LogujFlurryDogadjaj("CallFollowOnTwitter");
    }

    public void CallShareGame(final String jezik)
    {
        runOnUiThread(new Runnable() {

            public void run()
            {
                miscellaneousHelper.CallShareGame(jezik);
            }
        });
        LogujFlurryDogadjaj("CallShareGame");
    }

    public void CallTweet(final String jezik)
    {
        runOnUiThread(new Runnable() {

            public void run()
            {
                miscellaneousHelper.CallTweet(jezik);
            }
        });
        LogujFlurryDogadjaj("CallTweet");
    }

    public void ProveriInstaliraneAplikacije(String zone)
    {
        // Unlike the share and link methods, this check and the download checks below log no
        // analytics event.
        runOnUiThread(new Runnable() {

            public void run()
            {
            miscellaneousHelper.ProveriInstaliraneAplikacije();
            }
        });
    }

    public void ProveriDownload(final String package_name)
    {
        runOnUiThread(new Runnable() {

            public void run()
            {
              miscellaneousHelper.ProveriDownload(package_name);
            }
        });
    }

    public void ProveriDownloadObican(final String package_name)
    {
        runOnUiThread(new Runnable() {

            public void run()
            {
            miscellaneousHelper.ProveriDownloadObican(package_name);
            }
        });
    }

    public void VratiNakonProvere(String package_name)
    {
        runOnUiThread(new Runnable() {

            public void run()
            {
              miscellaneousHelper.VratiNakonProvere();
            }
        });
    }

    public void ProveriInternet(String zone) {


    }

    public void OtvoriExternuIgru(String package_name) {

        runOnUiThread(new Runnable() {

            public void run() {
                // package_name is captured by the Runnable, so it must not be reassigned in this
                // method.
                miscellaneousHelper.OtvoriExternuIgru(package_name);
            }
        });
    }

    public void OsveziGaleriju(final String mPath) {

        runOnUiThread(new Runnable() {

            public void run() {
                // Hands the file path to the helper on the UI thread.
                miscellaneousHelper.OsveziGaleriju(mPath);
            }
        });
    }


    /**
     * The share methods all follow one pattern: pass the path, plus jezik for Twitter and Tumblr,
     * to the helper on the UI thread, then log an event named after the method.
     */
    public void ShareSlikeIN(final String mPath)
    {

        runOnUiThread(new Runnable() {

            public void run() {

                miscellaneousHelper.ShareSlikeIN(mPath);
            }
        });


        LogujFlurryDogadjaj("ShareSlikeIN");
    }

    public void ShareSlikeTW(final String mPath, final String jezik)
    {
        runOnUiThread(new Runnable() {

            public void run() {

                miscellaneousHelper.ShareSlikeTW(mPath, jezik);
            }
        });


        LogujFlurryDogadjaj("ShareSlikeTW");
    }

    public void ShareSlikeFB(final String mPath)
    {
        runOnUiThread(new Runnable() {

            public void run() {

                miscellaneousHelper.ShareSlikeFB(mPath);
            }
        });


        LogujFlurryDogadjaj("ShareSlikeFB");
    }

    public void TumbrlShareSlike(final String mPath, final String jezik)
    {
        runOnUiThread(new Runnable() {

            public void run() {

                miscellaneousHelper.TumbrlShareSlike(mPath, jezik);
            }
        });

        LogujFlurryDogadjaj("TumbrlShareSlike");
    }

    public void DefaultShareSlike(final String mPath)
    {
        runOnUiThread(new Runnable() {

            public void run() {

                miscellaneousHelper.DefaultShareSlike(mPath);
            }
        });

        LogujFlurryDogadjaj("DefaultShareSlike");
    }
    // ================= GOOGLE INVITATION

    public void CallGoogleInvite(final String zone){

        try {

            runOnUiThread(new Runnable() {
                public void run()
                {
                    String shareKom = "Poziva GoogleInvite";
                    LogujFlurryDogadjaj(shareKom);

                    // The invite screen's result returns to onActivityResult under REQUEST_INVITE;
                    // the message is the localized text followed by a fixed character sequence
                    // passed through Html.fromHtml.
                    Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                            .setMessage(getString(R.string.invitation_message) + Html.fromHtml("\ud83d\ude03"))
                            .setCustomImage(Uri.parse(getString(R.string.invitation_custom_image)))
                            .setCallToActionText(getString(R.string.invitation_cta))
                            .build();
                    startActivityForResult(intent, REQUEST_INVITE);
                }
            });
        }
        catch(Exception e)
        {
            Log.i("inviteGreska", e.toString());
        }
    }

    /**
     * Schedules a one-shot broadcast to MyReceiver carrying the text and id, vreme seconds from
     * now; for example vreme 60 fires at the current time plus 60000 ms. The id is also the
     * PendingIntent request code, so scheduling the same id again replaces the earlier alarm and
     * its extras instead of adding a second one.
     */
    public void NotifikacijaStandardna(String textNotif, int id, int vreme){


        Intent intent = new Intent(this, MyReceiver.class);
        intent.putExtra(MyReceiver.SUBJECT_KEY, textNotif);
        intent.putExtra(MyReceiver.ID_KEY, id);

        // set
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);

        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // vreme*1000 is computed in int arithmetic before widening to long, so vreme must stay at
        // or below 2147483 seconds; RTC_WAKEUP uses wall-clock time and wakes the device when it
        // fires.
        alarmMgr.set(AlarmManager.RTC_WAKEUP,java.lang.System.currentTimeMillis() + vreme*1000, alarmIntent);
        Log.i("Unity", "Notif je --->"+textNotif.toString()+" za vreme " + vreme + " id je:  " + "subject_key");


    }

    /**
     * Cancels both the pending alarm for this id and any notification currently posted under the
     * same id.
     */
    public void izbrisiNotifikaciju(int id) {

        NotificationManager NM = (NotificationManager)

                context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Context.NOTIFICATION_SERVICE != null) {

            CancelNotification(id);

            NM.cancel(id);

            Log.i("Unity", "Brisem notif. Sve");

        }
    }

    /**
     * Rebuilds an intent for the same receiver with the same request code; PendingIntent matching
     * ignores extras, so this finds the alarm set in NotifikacijaStandardna for that id, then
     * cancels both the PendingIntent and the alarm.
     */
    public void CancelNotification(int id){

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(ALARM_SERVICE);

        Intent intent = new Intent(this, MyReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, id, intent, 0);

        alarmIntent.cancel();
        alarmMgr.cancel(alarmIntent);

    }

    /**
     * Clears the six fixed ids 100 through 105; alarms scheduled under any other id are left
     * alone.
     */
    public void BrisiSveNotifikacije(String sss){

        izbrisiNotifikaciju(100);
        izbrisiNotifikaciju(101);
        izbrisiNotifikaciju(102);
        izbrisiNotifikaciju(103);
        izbrisiNotifikaciju(104);
        izbrisiNotifikaciju(105);

    }

    // ================================= UNITY ===================================================================================================

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)     { return mUnityPlayer.injectEvent(event); }
    /**
     * Key and touch events go straight to the player, whose return value tells Android whether the
     * event was consumed.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)   { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event)          { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event)  { return mUnityPlayer.injectEvent(event); }


    // ==================== UNITY =============================== //
    @Override public void onWindowFocusChanged(boolean hasFocus)      {


        super.onWindowFocusChanged(hasFocus);
        // Focus changes reach the player after the base class handles them.
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Pass configuration change to the player
        mUnityPlayer.configurationChanged(newConfig);
    }

    /**
     * Only ACTION_MULTIPLE key events, such as repeats or character strings, are injected here;
     * all others follow normal dispatch, which reaches onKeyDown and onKeyUp above.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

}
