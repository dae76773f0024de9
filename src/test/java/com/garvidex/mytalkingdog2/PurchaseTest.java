/*
 * Tests the activity's in-app purchase path against PlayStoreBillingService, which the test binds
 * in place of the store's billing service so the activity's billing helper talks to it in-process.
 * Each test gets a new store and a new RSA key pair. Purchases are JSON strings signed with the
 * private key. startBillingWithTestKey swaps in a helper built on the matching public key so that
 * signed data verifies, while startBilling keeps the key PokrenutUnity sets up. The store screen's
 * answer is simulated through onActivityResult, and the main looper is idled after each step so
 * posted work runs. Checks read what Game.told reports and the latest dialog.
 */
package com.garvidex.mytalkingdog2;

import static com.garvidex.mytalkingdog2.Game.told;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.android.vending.billing.PlayStoreBillingService;
import com.garvidex.mytalkingdog2.util.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Action that the last test declares unbindable, so a bind for it fails instead of reaching
     * the store.
     */
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Any bindService resolving to this component gets the store's binder once playStore has
     * registered it.
     */
    private final ComponentName storeName = new ComponentName("com.android.vending", "InAppBillingService");
    /**
     * Tests add owned purchases here before starting billing, so the helper's purchase query finds
     * them.
     */
    private PlayStoreBillingService store;
    private KeyPair keys;

    /**
     * Runs before each test, so no owned purchase or key carries over from another test.
     */
    @Before
    public void playStore() throws Exception {
        store = new PlayStoreBillingService(app);
        shadowOf(app).setComponentNameAndServiceForBindService(storeName, store);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // sign uses the private half with SHA1withRSA. The public half's getEncoded form (X.509)
        // is what the helper gets in Base64.
        keys = generator.generateKeyPair();
    }

    /**
     * Runs every task queued on the main looper. Setup callbacks and activity results post work
     * there, so assertions made before idling would see nothing.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static UnityPlayerActivity startBilling() {
        UnityPlayerActivity activity = Game.start().get();
        // Starts billing setup. Idling lets setup finish and send the prices to Unity before the
        // caller checks anything.
        activity.PokrenutUnity("x");
        idle();
        return activity;
    }

    /** The activity's helper, made and set up as PokrenutUnity does, but on the test's own key. */
    private UnityPlayerActivity startBillingWithTestKey() {
        UnityPlayerActivity activity = startBilling();
        // Replaces the helper that PokrenutUnity made, after its setup has run. NO_WRAP keeps line
        // breaks out of the key string.
        activity.mHelper = new IabHelper(activity, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        // The listener ignores the result; tests check only the effects that follow.
        activity.mHelper.startSetup(result -> { });
        idle();
        return activity;
    }

    /**
     * The token is "token-" plus the SKU so that the stub's consumePurchase can find the purchase
     * again. For example, purchase("a") has productId a, purchaseToken token-a and an empty
     * payload.
     */
    private static String purchase(String sku) {
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\",\"developerPayload\":\"\"}";
    }

    /**
     * Signs the exact UTF-8 bytes of data, so signing any other string, such as another SKU's
     * JSON, gives a signature that fails for this data.
     */
    private String sign(String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    private static void storeAnswers(UnityPlayerActivity activity, String data, String signature) {
        // Request code 10000 is the one BuyFullGame starts the store screen with, as the second
        // test asserts. RESPONSE_CODE 0 marks the answer as paid.
        shadowOf(activity).callOnActivityResult(10000, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature));
        idle();
    }

    private static boolean problemPurchasingShown() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so the purchase wait dialog would otherwise count as
        // the latest alert.
        return alert != null && alert.isShowing() && !(alert instanceof ProgressDialog)
                && "Problem purchasing".contentEquals(shadowOf(alert).getTitle());
    }

    @Test
    public void billingStartSendsTheFivePricesToUnity() {
        startBilling();

        // Entries 0 and 1 are the language and sound messages sent at start, so the five prices
        // are entries 2 to 6. Each price comes from billing-catalogue.properties through the
        // store's getSkuDetails.
        assertEquals(Arrays.asList("Komunikacija.CenaFullGameText($2.99)", "Komunikacija.CenaSpecial($1.99)",
                "Komunikacija.CenaDoubleCoinsText($0.99)", "Komunikacija.CenaPileOFCoinsText($0.99)",
                "Komunikacija.CenaChestOfCoinsText($4.99)"), told().subList(2, 7));
    }

    @Test
    public void aPurchaseWaitsForTheStoreOneAtATimeAndAnUnpaidOneShowsTheAlert() {
        UnityPlayerActivity activity = startBilling();

        // The buy shows a progress dialog and starts the store screen for a result, then waits for
        // that result.
        activity.BuyFullGame("x");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.vending.billing.PURCHASE", screen.intent.getAction());
        assertEquals(10000, screen.requestCode);

        // A second buy while the first is still waiting starts no new screen.
        activity.SpecialOffer("x");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // A cancelled screen with no data counts as unpaid and shows the alert.
        shadowOf(activity).callOnActivityResult(10000, Activity.RESULT_CANCELED, null);
        assertTrue(problemPurchasingShown());

        // "Nothing" is not a known consumable name, so the buy is only logged and no screen
        // starts.
        activity.KupiConsumableInApp("Nothing");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(told("test_consumable").contains("Sku for consumable inApp not defined properly"));
    }

    @Test
    public void changedPurchasesAreQueriedAgain() {
        startBilling();
        // Clears earlier output, so the price asserted below must come from the query that the
        // broadcast triggers.
        ShadowLog.clear();

        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        idle();

        assertTrue(told().contains("Komunikacija.CenaFullGameText($2.99)"));
    }

    @Test
    public void anOwnedFullGameSignedByTheKeyMakesTheGamePremiumWithNoAdsNextStart() throws Exception {
        // Owned before start, so the query in GetUserCurrentinAppState finds it and stores the
        // premium flag.
        store.addOwnedPurchase(purchase("buy_full_game_dog2"), sign(purchase("buy_full_game_dog2")));
        UnityPlayerActivity activity = startBillingWithTestKey();

        activity.GetUserCurrentinAppState();
        idle();
        assertTrue(told().contains("Komunikacija.KupioInApp(nebitno)"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("PREMIUM_APP_PREFS_KEY", false));

        ShadowLog.clear();
        // A fresh start reads the stored flag, and no IronSource output follows.
        Game.start();
        assertEquals(Collections.emptyList(), told("IronSource"));
    }

    @Test
    public void anOwnedCoinPackIsConsumedOnceAndSent() throws Exception {
        store.addOwnedPurchase(purchase("chest_of_coins_dog2"), sign(purchase("chest_of_coins_dog2")));
        UnityPlayerActivity activity = startBillingWithTestKey();

        activity.GetUserCurrentinAppState();
        idle();
        // The first query consumes the pack, and the stub then removes it, so the second query
        // finds nothing. The count below is therefore 1, not 2.
        activity.GetUserCurrentinAppState();
        idle();

        assertEquals(1, Collections.frequency(told(), "Komunikacija.KupioInApp(ChestOfCoins)"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void boughtItemsSignedByTheKeyAreHandled() throws Exception {
        UnityPlayerActivity activity = startBillingWithTestKey();

        activity.BuyDoubleCoins("x");
        storeAnswers(activity, purchase("double_coins_dog2"), sign(purchase("double_coins_dog2")));
        assertTrue(told().contains("Komunikacija.KupioInApp(DoubleCoins)"));

        activity.KupiConsumableInApp("PileOfCoins");
        // The consumable must be owned in the store before its answer arrives, because consuming
        // it looks it up by token.
        store.addOwnedPurchase(purchase("pile_of_coins_dog2"), sign(purchase("pile_of_coins_dog2")));
        storeAnswers(activity, purchase("pile_of_coins_dog2"), sign(purchase("pile_of_coins_dog2")));
        assertTrue(told().contains("Komunikacija.KupioInApp(PileOfCoins)"));
        assertFalse(problemPurchasingShown());
    }

    @Test
    public void aWrongSignatureOrThePlaceholderKeyVerifiesNoPurchase() throws Exception {
        UnityPlayerActivity activity = startBillingWithTestKey();
        activity.BuyFullGame("x");
        // Full-game data carries a signature made over special-offer data, so verification fails
        // and the alert shows.
        storeAnswers(activity, purchase("buy_full_game_dog2"), sign(purchase("special_offer_dog2")));
        assertTrue(problemPurchasingShown());

        // Clears the first alert, so the next assertion needs a new one.
        ShadowAlertDialog.reset();
        store.addOwnedPurchase(purchase("buy_full_game_dog2"), sign(purchase("buy_full_game_dog2")));
        // Keeps the activity's own key, so even test-signed data and the owned full game fail to
        // verify and nothing is reported as bought.
        UnityPlayerActivity placeholder = startBilling();
        placeholder.SpecialOffer("x");
        storeAnswers(placeholder, purchase("special_offer_dog2"), sign(purchase("special_offer_dog2")));

        assertTrue(problemPurchasingShown());
        assertFalse(told().toString().contains("KupioInApp"));
    }

    @Test
    public void withoutTheBillingServiceSetupFailsAndABuyShowsTheAlert() {
        // With no service registered for the component, setup fails on the first start.
        shadowOf(app).setComponentNameAndServiceForBindService(storeName, null);
        startBilling().BuyFullGame("x");
        assertTrue(problemPurchasingShown());

        ShadowAlertDialog.reset();
        // Makes bindService for the billing action return false, which is a second way for setup
        // to fail.
        shadowOf(app).declareActionUnbindable(BIND);
        startBilling().BuyFullGame("x");
        assertTrue(problemPurchasingShown());

        // One setup failure line for each of the two starts.
        assertEquals(2, told("Kupovina").stream().filter(line -> line.startsWith("Problem setting up In-app Billing")).count());
    }
}
