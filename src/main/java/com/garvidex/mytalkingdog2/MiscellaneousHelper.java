/*
 * Connects a Unity game to Android features: it opens store, social and email screens through
 * intents, shares a bundled or given image through send intents, reports installed packages back
 * to Unity objects with UnitySendMessage, and shows a FAQ page in a full-screen WebView dialog.
 * Almost every method works through activityInstance, which the constructor sets before it builds
 * the FAQ dialog. ExternalGamesInstalled is shared by a three-step sequence:
 * ResetStringGamesInstalled, then one ProveriDownload per package, then VratiNakonProvere, which
 * sends the result and resets it. Loader stores a blocking dialog in mLoaderDialog, and only
 * onResume dismisses it. Language keys passed from Unity pick the share texts and the FAQ locale.
 */
package com.garvidex.mytalkingdog2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Holds no static state, so every call depends on the Activity given to this instance's
 * constructor.
 */
public class MiscellaneousHelper {

    /**
     * Recipient of the email that ContactUS prepares; it is placed in the mailto Uri, not in an
     * extra.
     */
    private String contactEmail = "feedback@mail.example";
    private String emailSubject = "My Talking Dog 2 Android OS Feedback";
    /**
     * Store page that Rate opens with a plain view intent, so any app that handles the Uri may
     * take it.
     */
    private String rateLink = "https://play.google.com/store/apps/details?id=com.garvidex.mytalkingdog2";
    private String privacyLink = "http://appsite.example/privacy-policy/";
    String VK_url = "http://vkontakte.ru/examplestudio";
    String YOUTUBE_url = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID";
    /**
     * App-scheme address used by CallFBLikePage only when the Facebook app package is installed;
     * otherwise the web address below is used.
     */
    String FACEBOOK_appurlPage = "fb://page/000000000000000";
    String FACEBOOK_weburlPage = "https://www.facebook.com/pages/Example-Page/000000000000000";
    /**
     * Same pairing as the page addresses above, used by CallFBLikeCompany.
     */
    String FACEBOOK_appurlCompany = "fb://page/111111111111111";
    String FACEBOOK_weburlCompany = "https://www.facebook.com/ExampleStudio";
    String TWITTER_url = "https://twitter.com/ExampleStudio";
    /**
     * Every intent, dialog, resource and package check goes through this Activity; it stays null
     * until the constructor runs.
     */
    public Activity activityInstance = null;
    public boolean logEnabled = false;
    /**
     * Grows by one character per ProveriDownload call, 'i' for installed and 'n' for missing. For
     * example, checking an installed, a missing and an installed package in that order gives
     * "ini".
     */
    String ExternalGamesInstalled = "";
    /**
     * Set by Loader and dismissed by onResume; it is null until Loader first runs, which is why
     * onResume checks it.
     */
    private AlertDialog mLoaderDialog;
    /**
     * The WebView inside webViewDialog; both are created once in initializeFAQWebView and reused
     * for every FAQ request.
     */
    WebView wb;
    Dialog webViewDialog;

    /**
     * Returns a fixed promotional text for a language key. An unknown key falls to the default
     * branch, which holds the same text as "Engleski", and a null key throws NullPointerException
     * from the String switch. CallShareGame, ShareSlikeTW and TumbrlShareSlike use it.
     */
    String VratiTextZaTwitterPhoto(String jezik)
    {
        // The capacity is only the builder's starting size; the builder grows as needed, so
        // nothing here cuts a text to that length.
        final StringBuilder builder = new StringBuilder(140);   // max character limit on twitter status (140 chars)

        switch(jezik) {
            case "Engleski":
                builder.append("Download #MyTalkingDog2, #Android #Game, by @ExampleStudio: http://hyperurl.co/MyTalkingDog2");
                break;
            case "Francuski":
                builder.append("T\u00e9l\u00e9charger #MonChienQuiParle2 #Android #jeux, de @ExampleStudio: http://hyperurl.co/MyTalkingDog2");
                break;
            case "Spanski":
                builder.append("Descarga #MiPerroQueHabla2, #Android #juegos, de @ExampleStudio: http://hyperurl.co/MyTalkingDog2");
                break;
            case "Portugalski":
                builder.append("Descarregar #MeuCachorroFalante2, #Android #jogos, por @ExampleStudio: http://hyperurl.co/MyTalkingDog2");
                break;
            case "Nemacki":
                builder.append("Herunterladen #MeineSpechenderHund2 #Android #spiele @ExampleStudio: http://hyperurl.co/MyTalkingDog2");
                break;
            case "Holandski":
                builder.append("Downloaden #MijnPratendeHond2 #Android #spelletjes door @ExampleStudio: http://hyperurl.co/MyTalkingDog2");
                break;
            case "Indonezanski":
                builder.append("Unduh #AnjingBerbicara2 #Android #permainan, oleh @ExampleStudio: http://hyperurl.co/MyTalkingDog2");
                break;
            case "Malezijski":
                builder.append("Muat turun #AnjingBerbicaraSaya2 #Android #permainan, oleh @ExampleStudio: http://hyperurl.co/MyTalkingDog2");
                break;
            case "Ruski":
                builder.append("\u0417\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u0435 #\u041c\u043e\u044f\u0413\u043e\u0432\u043e\u0440\u044f\u0449\u0430\u044f\u0421\u043e\u0431\u0430\u043a\u04302 #Android \u202a#\u200e\u0438\u0433\u0440\u044b, @ExampleStudio: http://hyperurl.co/MyTalkingDog2");
                break;
            case "Srpski":
                builder.append("Preuzmi #PasKojiGovori2, #Android #igrica, @ExampleStudio: http://hyperurl.co/MyTalkingDog2");
                break;
            case "Hrvatski":
                builder.append("Preuzmi #PasKojiGovori2, #Android #igrica #pas, @ExampleStudio: http://hyperurl.co/MyTalkingDog2");
                break;
            case "Vietnamski":
                builder.append("T\u1ea3i v\u1ec1 #Ch\u00f3Bi\u1ebftN\u00f3i2, #Android  #tr\u00f2ch\u01a1i @ExampleStudio: http://hyperurl.co/MyTalkingDog2");
                break;
            case "Turski":
                builder.append("Indir #BenimKonu\u015fanK\u00f6pek2 #Android #oyun @ExampleStudio taraf\u0131ndan: http://hyperurl.co/MyTalkingDog2");
                break;
            case "Tajlandski":
                builder.append(" \u0e14\u0e32\u0e27\u0e19\u0e4c\u0e42\u0e2b\u0e25\u0e14 #\u0e2a\u0e38\u0e19\u0e31\u0e02\u0e40\u0e01\u0e21\u0e2a\u0e31\u0e15\u0e27\u0e4c\u0e40\u0e25\u0e35\u0e49\u0e22\u0e072 #\u0e40\u0e01\u0e21\u0e1f\u0e23\u0e35\u202c\u202a @ExampleStudio: http://hyperurl.co/MyTalkingDog2");
                break;
            case "Kineski":
                builder.append("\u4e0b\u8f7d #\u4f1a\u8bf4\u8bdd\u7684\u72d72, #Android #\u200e\u904a\u6232, @ExampleStudio: http://hyperurl.co/MyTalkingDog2");
                break;
            case "Arapski":
                builder.append("\u062a\u062d\u0645\u064a\u0644 \u0627\u0644\u0643\u0644\u0628 \u0627\u0644\u0645\u062a\u0643\u0644\u0645 #\u200f\u0623\u0644\u0639\u0627\u0628\u202c @ ExampleStudio: http://hyperurl.co/MyTalkingDog2");
                break;

            // Any key not listed above, including the empty string, gets this text.
            default:
                builder.append("Download #MyTalkingDog2, #Android #Game, by @ExampleStudio: http://hyperurl.co/MyTalkingDog2");
                break;
        }

        return builder.toString();
    }

    /**
     * Same lookup as VratiTextZaTwitterPhoto but with a different set of texts, used by CallTweet.
     * This switch has no "Hrvatski" case, so that key gets the default text.
     */
    String VratiTextZaTwitterShare(String jezik)
    {
        final StringBuilder statusBuilder = new StringBuilder(140);   // max character limit on twitter status (140 chars)

        switch(jezik) {
            case "Engleski":
                statusBuilder.append("Playing My Talking Dog 2 http://hyperurl.co/MyTalkingDog2 #mytalkingdog #examplestudio #freegame");
                break;
            case "Francuski":
                statusBuilder.append("Jouer Le Chien Qui Parle Charlie 2 http://hyperurl.co/MyTalkingDog2 #monchienquiparle #examplestudio #jeux");
                break;
            case "Spanski":
                statusBuilder.append("Jugando Mi Perro que Habla Virtual 2 http://hyperurl.co/MyTalkingDog2 #miperroquehabla #perrito #examplestudio #juegos");
                break;
            case "Portugalski":
                statusBuilder.append("Jogando Meu Cachorro Falante 2 http://hyperurl.co/MyTalkingDog2 #caofalante #examplestudio #jogos");
                break;
            case "Nemacki":
                statusBuilder.append("Spielen Mein Sprechender Hund 2 http://hyperurl.co/MyTalkingDog2  #h\u00fcndin #examplestudio #spiele");
                break;
            case "Holandski":
                statusBuilder.append("Het spelen van Pratende Hond 2: Kinderspel http://hyperurl.co/MyTalkingDog2 #hond #examplestudio #spelletjes");
                break;
            case "Indonezanski":
                statusBuilder.append("Bermain Anjing Berbicara 2: Game Hewan http://hyperurl.co/MyTalkingDog2 #permainananjing #examplestudio #permainan");
                break;
            case "Malezijski":
                statusBuilder.append("Bermain Anjing Berbicara Saya 2 http://hyperurl.co/MyTalkingDog2  #anjingbercakap #examplestudio #permainan");
                break;
            case "Ruski":
                statusBuilder.append("\u0418\u0433\u0440\u0430\u044e \u041c\u043e\u044f \u0413\u043e\u0432\u043e\u0440\u044f\u0449\u0430\u044f \u0421\u043e\u0431\u0430\u043a\u0430 \u0427\u0430\u0440\u043b\u0438 2 http://hyperurl.co/MyTalkingDog2 #\u0433\u043e\u0432\u043e\u0440\u044f\u0449\u0430\u044f\u0441\u043e\u0431\u0430\u043a\u0430 #examplestudio \u202a#\u200e\u0438\u0433\u0440\u044b\u202c");
                break;
            case "Srpski":
                statusBuilder.append("Igram igricu Pas koji Govori 2:Igre za decu http://hyperurl.co/MyTalkingDog2 #paskojigovori #psic #examplestudio #igre");
                break;
            case "Vietnamski":
                statusBuilder.append("Ch\u01a1i Ch\u00f3 Bi\u1ebft N\u00f3i 2: Game Nuoi Thu http://hyperurl.co/MyTalkingDog2 #conch\u00f3bi\u1ebftn\u00f3i #examplestudio #tr\u00f2ch\u01a1i");
                break;
            case "Turski":
                statusBuilder.append("Benim Konu\u015fan K\u00f6pek Bakma 2 Oyna http://hyperurl.co/MyTalkingDog2 #konu\u015fank\u00f6pekoyunu #examplestudio #oyunlar");
                break;
            case "Tajlandski":
                statusBuilder.append("\u0e40\u0e25\u0e48\u0e19\u0e2a\u0e38\u0e19\u0e31\u0e02 \u0e40\u0e01\u0e21 \u0e2a\u0e31\u0e15\u0e27\u0e4c \u0e40\u0e25\u0e35\u0e49\u0e22\u0e07 2 http://hyperurl.co/MyTalkingDog2 #\u0e1e\u0e39\u0e14\u0e04\u0e38\u0e22\u0e2a\u0e38\u0e19\u0e31\u0e02 #examplestudio \u202a#\u200e\u0e40\u0e01\u0e21\u0e2a\u0e38\u0e19\u0e31\u0e02");
                break;
            case "Kineski":
                statusBuilder.append("\u73a9\u4f1a\u8bf4\u8bdd\u7684\u72d7 2 - \u5ba0\u7269\u6e38\u620f http://hyperurl.co/MyTalkingDog2 #\u4f1a\u8bf4\u8bdd\u7684\u72d7 #examplestudio #\u200e\u904a\u6232");
                break;
            case "Arapski":
                statusBuilder.append("\u0644\u0639\u0628 \u0627\u0644\u0643\u0644\u0628 \u0627\u0644\u0645\u062a\u0643\u0644\u0645 2 - \u0627\u0644\u0639\u0627\u0628 \u0643\u0644\u0627\u0628 http://hyperurl.co/MyTalkingDog2 #\u0627\u0644\u0643\u0644\u0628 \u0627\u0644\u0645\u062a\u0643\u0644\u0645 #examplestudio #\u200f\u0623\u0644\u0639\u0627\u0628\u202c");
                break;

            default:
                statusBuilder.append("Playing My Talking Dog 2 http://hyperurl.co/MyTalkingDog2 #mytalkingdog #examplestudio #freegame");
                break;
        }

        return statusBuilder.toString();
    }

    /**
     * Builds the FAQ dialog at once, so acty must already be an Activity that can host a Dialog.
     * enableLog is only stored.
     */
    public MiscellaneousHelper(Activity acty, boolean enableLog) {
        activityInstance = acty;
        logEnabled = enableLog;
        initializeFAQWebView();
    }

    /**
     * Uses the application context, so the toast does not hold a reference to the Activity.
     */
    public void Toastuj(String msg) {
        Toast.makeText(activityInstance.getApplicationContext(),
                msg,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the developer page of the store. The first attempt names the store app's package; if
     * startActivity throws (for example when no activity in that package can handle the intent),
     * the second attempt drops the package so any handler of the Uri can open it. A failure of the
     * second attempt is swallowed, and tmp is ignored.
     */
    public void MoreGames(String tmp) {
        try {
            // it will directly show all games
            String moreGameURL = "https://play.google.com/store/apps/dev?id=0000000000000000000";

            Uri uri = Uri.parse(moreGameURL);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.setPackage("com.android.vending");
            activityInstance.startActivity(goToMarket);
        }
        catch (Exception e)
        {
            try {
                String moreGameURL = "https://play.google.com/store/apps/dev?id=0000000000000000000";

                Uri uri = Uri.parse(moreGameURL);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                activityInstance.startActivity(goToMarket);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Builds a debug block from device and memory information and opens an email chooser with it
     * as the body. Nothing is sent by this code; the user finishes the email in the chosen app.
     */
    public void ContactUS() {
        Log.i("Unity", "MailTo funkcija");
        String deviceinfo="\nDebug-infos:";

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) activityInstance.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Dividing by 1048576 (2^20) turns bytes into whole MiB with truncation; for example
        // 1,610,612,736 bytes gives 1536. This available-memory figure is what appears under the
        // "Free Space" label.
        long availableMegs = mi.availMem / 1048576L;
        boolean isWiFi = false;
        ConnectivityManager cm = (ConnectivityManager) activityInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only the Wi-Fi network is checked, so the "Internet" line appears only when Wi-Fi is
        // connected or connecting and is left out otherwise.
        if(info.isConnectedOrConnecting())isWiFi=true;

        long x = 0;

        // totalMem exists only from API 16 (JELLY_BEAN), so on older systems x stays 0 and the
        // matching line below is left out.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            x = mi.totalMem / 1048576L;
        }

        deviceinfo+="\n - Device Model: "+Build.MANUFACTURER+"  Name: "+Build.MODEL+" ("+Build.PRODUCT+")";
        // Reports the numeric API level, for example 29, rather than a release name.
        deviceinfo+="\n - Operating System: "+Build.VERSION.SDK_INT;

        if(isWiFi)
            deviceinfo+="\n - Internet: WIFI";

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
            deviceinfo+="\n - Total Space: "+x;

        deviceinfo+="\n - Free Space: "+availableMegs;

        // ACTION_SENDTO with a mailto Uri limits the candidates to apps that handle email
        // addresses, and createChooser makes the system show a picker even when one app is the
        // default.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", contactEmail, null));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, deviceinfo);
        activityInstance.startActivity(Intent.createChooser(sendIntent, "Send email..."));


    }

    /**
     * No package is set, so a missing handler makes startActivity throw to the caller, unlike the
     * guarded Facebook methods.
     */
    public void Rate() {
        Uri uri = Uri.parse(rateLink);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        activityInstance.startActivity(goToMarket);
    }

    public void OpenPrivacy() {
        Uri uri = Uri.parse(privacyLink);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        activityInstance.startActivity(goToMarket);
    }

    public void CallFollowVK() {
        Intent viewIntent =
                new Intent(Intent.ACTION_VIEW);
        viewIntent.setData(Uri.parse(VK_url));
        activityInstance.startActivity(viewIntent);
    }

    public void CallSubscribeYoutube() {
        Intent viewIntent =
                new Intent(Intent.ACTION_VIEW);
        viewIntent.setData(Uri.parse(YOUTUBE_url));
        activityInstance.startActivity(viewIntent);
    }

    /**
     * Picks the app Uri only when the Facebook app package is found by isPackageInstalled. Any
     * exception, including no activity for the Uri, is swallowed, so the call then does nothing
     * visible.
     */
    public void CallFBLikePage() {
        try {
            String url = FACEBOOK_weburlPage;

            if (isPackageInstalled("com.facebook.katana", activityInstance.getApplicationContext()))
                url = FACEBOOK_appurlPage;

            Intent viewIntent =
                    new Intent(Intent.ACTION_VIEW);
            viewIntent.setData(Uri.parse(url));
            activityInstance.startActivity(viewIntent);
        } catch (Exception e) {
        }
    }

    public void CallFBLikeCompany() {
        try {
            String url = FACEBOOK_weburlCompany;

            if (isPackageInstalled("com.facebook.katana", activityInstance.getApplicationContext()))
                url = FACEBOOK_appurlCompany;

            Intent viewIntent =
                    new Intent(Intent.ACTION_VIEW);
            viewIntent.setData(Uri.parse(url));
            activityInstance.startActivity(viewIntent);
        } catch (Exception e) {
        }
    }

    public void CallFollowOnTwitter() {
        Intent viewIntent =
                new Intent(Intent.ACTION_VIEW);
        viewIntent.setData(Uri.parse(TWITTER_url));
        activityInstance.startActivity(viewIntent);

    }

    /**
     * Clears the accumulated flags; the argument is ignored.
     */
    public void ResetStringGamesInstalled(String tst) {
        ExternalGamesInstalled = "";
    }

    /**
     * Appends one flag per call, so the order of calls decides which character belongs to which
     * package. The receiving Unity code must read the result by position.
     */
    public void ProveriDownload(String app) {
        if (isPackageInstalled(app, activityInstance.getApplicationContext()))
            ExternalGamesInstalled += "i";
        else
            ExternalGamesInstalled += "n";
    }

    /**
     * Sends the accumulated flags to the "Komunikacija" object and then clears them, so the next
     * batch of ProveriDownload calls starts from an empty string.
     */
    public void VratiNakonProvere() {
        Log.i("Unity", "instalirane su: " + ExternalGamesInstalled);
        UnityPlayer.UnitySendMessage("Komunikacija", "VracaNakonProvere", ExternalGamesInstalled);
        ResetStringGamesInstalled("sss");
    }

    /**
     * Checks seven fixed packages in a fixed order and sends a seven-character string of 'i' and
     * 'n' flags. For example, if only the first and last packages are installed, the result is
     * "innnnni". It does not touch ExternalGamesInstalled, and tst is ignored.
     */
    public void ProveriDownloadObican(String tst) {
        String instalirane = "";
        if (isPackageInstalled("com.myvirtualpetdog.louiethepuggame", activityInstance.getApplicationContext()))
            instalirane += "i";
        else
            instalirane += "n";

        if (isPackageInstalled("com.pregnantcatemma.virtualpet", activityInstance.getApplicationContext()))
            instalirane += "i";
        else
            instalirane += "n";

        if (isPackageInstalled("com.kimmysuperstarcat.virtualpet", activityInstance.getApplicationContext()))
            instalirane += "i";
        else
            instalirane += "n";

        if (isPackageInstalled("com.oscarthecat.myvirtualpet", activityInstance.getApplicationContext()))
            instalirane += "i";
        else
            instalirane += "n";

        if (isPackageInstalled("com.mashathedog.myvirtualpet", activityInstance.getApplicationContext()))
            instalirane += "i";
        else
            instalirane += "n";

        if (isPackageInstalled("com.mycatemma.virtualpet", activityInstance.getApplicationContext()))
            instalirane += "i";
        else
            instalirane += "n";

        if (isPackageInstalled("com.mytalkingdogvirtualpet.puppygames", activityInstance.getApplicationContext()))
            instalirane += "i";
        else
            instalirane += "n";

        Log.i("Unity", "instalirane su: " + instalirane);
        UnityPlayer.UnitySendMessage("KontrolaInstaliranih", "PodesiIkonice", instalirane);
    }

    /**
     * Sends one message per checked package, choosing between two method names on "Komunikacija"
     * by the install result and passing a label string as the argument. The last check sends a
     * message only when its package is found.
     */
    public void ProveriInstaliraneAplikacije() {
        if (isPackageInstalled("com.google.android.youtube", activityInstance.getApplicationContext()))
            UnityPlayer.UnitySendMessage("Komunikacija", "PodesavamAkoImaInstalirane", "youtube");
        else
            UnityPlayer.UnitySendMessage("Komunikacija", "PodesavamAkoNemaInstalirane", "youtube");

        if (isPackageInstalled("com.twitter.android", activityInstance.getApplicationContext()))
            UnityPlayer.UnitySendMessage("Komunikacija", "PodesavamAkoImaInstalirane", "Twitter");
        else
            UnityPlayer.UnitySendMessage("Komunikacija", "PodesavamAkoNemaInstalirane", "Twitter");

        if (isPackageInstalled("com.facebook.katana", activityInstance.getApplicationContext()))
            UnityPlayer.UnitySendMessage("Komunikacija", "PodesavamAkoImaInstalirane", "Facebook");
        else
            UnityPlayer.UnitySendMessage("Komunikacija", "PodesavamAkoNemaInstalirane", "Facebook");

        if (isPackageInstalled("com.vkontakte.android", activityInstance.getApplicationContext()))
            UnityPlayer.UnitySendMessage("Komunikacija", "PodesavamAkoImaInstalirane", "vkontakte");
        else
            UnityPlayer.UnitySendMessage("Komunikacija", "PodesavamAkoNemaInstalirane", "vkontakte");

        if (isPackageInstalled("com.instagram.android", activityInstance.getApplicationContext()))
            UnityPlayer.UnitySendMessage("Komunikacija", "PodesavamAkoImaInstalirane", "instagram");
        else
            UnityPlayer.UnitySendMessage("Komunikacija", "PodesavamAkoNemaInstalirane", "instagram");

        if (isPackageInstalled("com.tumblr", activityInstance.getApplicationContext()))
            UnityPlayer.UnitySendMessage("Komunikacija", "PodesavamAkoNemaInstalirane", "tumblr");
    }

    // 0. Share Game
    public void CallShareGame(String jezik) {
        // Decodes a bundled drawable, writes it as a JPEG into a subfolder of the app's private
        // files directory, and shares it with a localized text. Each call overwrites the same
        // featured.jpg. Any failure, including a path that the FileProvider does not cover, is
        // swallowed, so the user then sees nothing.
        try {

            Bitmap bm = BitmapFactory.decodeResource(activityInstance.getResources(), com.unity3d.player.R.drawable.sl1024x500);

            String newFolder = "temp_image_folder";

            String fullPathToNewFolder = activityInstance.getFilesDir().getAbsolutePath() + File.separator + newFolder;
            File newFolderFile = new File(fullPathToNewFolder);
            // mkdirs returns false when the folder already exists; the result is not checked, and
            // opening the output stream fails if the folder could not be made.
            newFolderFile.mkdirs();

            File picFile = new File(newFolderFile, "featured.jpg");
            FileOutputStream out = new FileOutputStream(picFile);

            // Quality 100 is the highest JPEG setting, so the file is larger but decodes closest
            // to the source.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);

            out.flush();
            out.close();
            // The bitmap is recycled only after compress has written it, because a recycled bitmap
            // can no longer be read. System.gc only asks for a collection.
            bm.recycle();
            System.gc();

            // No target package is set, so the system lets the user pick any app that accepts
            // image/jpg.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpg");

            share.putExtra(Intent.EXTRA_SUBJECT, "Check out this game");
            share.putExtra(Intent.EXTRA_TEXT, VratiTextZaTwitterPhoto(jezik));
            share.putExtra(Intent.EXTRA_STREAM, ReturnFileProviderUri(activityInstance, picFile.getAbsolutePath()));

            activityInstance.startActivity(share);
        }catch (Exception e)
        {

        }
    }

    // 0.share game na tweeter
    public void CallTweet(String jezik) {

        // Like CallShareGame, but it writes to the app's external cache directory and sends the
        // image only to the Twitter app package.
        Bitmap bm = BitmapFactory.decodeResource(activityInstance.getResources(), com.unity3d.player.R.drawable.sl1024x500);

        File sdCard = activityInstance.getExternalCacheDir();
        File dir = new File(sdCard + "/image.jpg");

        try {
            FileOutputStream out = new FileOutputStream(dir);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            // Unlike the other share methods, a write failure is rethrown as an unchecked
            // exception and reaches the caller.
            throw new RuntimeException(e);
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpg");

        share.putExtra(Intent.EXTRA_SUBJECT, "Check out this game");
        share.putExtra(Intent.EXTRA_TEXT, VratiTextZaTwitterShare(jezik));
        share.putExtra(Intent.EXTRA_STREAM, ReturnFileProviderUri(activityInstance, dir.getAbsolutePath()));


        // startActivity here is outside any try block, so if that package is not installed,
        // ActivityNotFoundException reaches the caller.
        share.setPackage("com.twitter.android");


        activityInstance.startActivity(share);


    }

    /**
     * Launches the given package if it is installed, otherwise opens its store page with an
     * unrestricted view intent.
     */
    public void OtvoriExternuIgru(String packagename) {
        if (isPackageInstalled(packagename, activityInstance.getApplicationContext())) {
            startNewActivity(packagename);
        } else {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packagename.toString());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            activityInstance.startActivity(goToMarket);
        }
    }

    /**
     * Starts the package's launcher activity and then finishes this Activity.
     * getLaunchIntentForPackage returns null when the package has no launcher entry, and in that
     * case a market: details Uri is opened instead and this Activity stays open.
     */
    public void startNewActivity(String packagename) {
        PackageManager manager = activityInstance.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(packagename);
        if (i == null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packagename));
            activityInstance.startActivity(intent);

        } else {
            // CLEAR_TOP together with NEW_TASK brings the other app's task to the front with its
            // launcher activity on top, rather than stacking a new copy above old screens.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityInstance.startActivity(i);
            activityInstance.finish();
        }
    }


    /**
     * Only writes a log line; tmp is ignored.
     */
    public void OsveziGaleriju(String tmp) {
        Log.i("Unity", "Osvezi galerijuuuuuuuuu not used any more");
    }

    /**
     * Copies src to dst through file channels; try-with-resources closes both streams even if the
     * transfer throws, and opening dst truncates any existing file.
     */
    public void copy(File src, File dst) throws IOException {
        try (FileInputStream inStream = new FileInputStream(src);
             FileOutputStream outStream = new FileOutputStream(dst)) {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            // Transfers from position 0 up to the source size as it is when the call is made.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
    }

    /**
     * Must be forwarded from the host activity's onResume. It is the only place that closes the
     * non-cancelable loader shown once a share intent has started, so the loader covers the screen
     * until the user returns from the other app.
     */
    public void onResume() {

        if (mLoaderDialog != null) {
            mLoaderDialog.dismiss();
        }
    }

    ///////// share slike na instagr
    public void ShareSlikeIN(String photoPath) {
        // Sends the image at photoPath to the Instagram app package with fixed caption text.
        // Unlike the Twitter, Facebook, default and Tumblr image shares, it shows no loader.
        // photoPath must lie under the FileProvider's paths, and any failure is swallowed.
        try {
            Log.i("EclipseLOG", "ShareSlikeIN");
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, ReturnFileProviderUri(activityInstance, photoPath));
            share.putExtra(Intent.EXTRA_TEXT, "Go to @examplepetsstudio profile to get the download link! #dog #examplestudio #talkinggames #talkinganimals #talkingdog #talkingpet #virtualpet #doggame #talkingpuppy #talkingcat #animalgames #animalcare #tags4likes #bestgameever #gamesforgirls #gamesforboys #gamesforkids #talkingfriends #petdog");
            share.setPackage("com.instagram.android");
            activityInstance.startActivity(share);
        } catch (Exception e) {

        }
    }

    ///////// share slike na twitter
    public void ShareSlikeTW(String photoPath, String jezik) {
        // Loader runs only after startActivity returns normally, so when the share fails the catch
        // skips it and no blocking dialog is left on screen.
        try {
            Log.i("EclipseLOG", "ShareSlikeTwiiter");
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, ReturnFileProviderUri(activityInstance, photoPath));
            share.putExtra(Intent.EXTRA_TEXT, VratiTextZaTwitterPhoto(jezik));
            share.setPackage("com.twitter.android");
            activityInstance.startActivity(share);
            Loader("nesto");
        } catch (Exception e) {

        }
    }

    /**
     * photoPath must be a file path under the FileProvider's paths. Only the image is sent, with no
     * text extra. Failures are swallowed.
     */
    public void ShareSlikeFB(String photoPath) {
        try {
            Log.i("EclipseLOG", "ShareSlikeFB");
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, ReturnFileProviderUri(activityInstance, photoPath));
            share.setPackage("com.facebook.katana");
            activityInstance.startActivity(share);
            Loader("nesto");
        } catch (Exception e) {

        }
    }

    /**
     * No package is set, so any app that accepts images can receive it. The caption is fixed and
     * matches the default text of VratiTextZaTwitterShare, so no language choice applies here.
     */
    public void DefaultShareSlike(String photoPath) {
        try {
            Log.i("EclipseLOG", "ShareSlikeDefault");
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, ReturnFileProviderUri(activityInstance, photoPath));
            share.putExtra(Intent.EXTRA_TEXT, "Playing My Talking Dog 2 http://hyperurl.co/MyTalkingDog2 #mytalkingdog #examplestudio #freegame");

            activityInstance.startActivity(share);
            Loader("nesto");
        } catch (Exception e) {

        }
    }

    /**
     * Same flow as ShareSlikeTW, with the Tumblr app package as target and the text from
     * VratiTextZaTwitterPhoto.
     */
    public void TumbrlShareSlike(String photoPath, String jezik) {
        try {
            Log.i("EclipseLOG", "ShareSlikeTumblr");
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, ReturnFileProviderUri(activityInstance, photoPath));
            share.putExtra(Intent.EXTRA_TEXT, VratiTextZaTwitterPhoto(jezik));
            share.setPackage("com.tumblr");
            activityInstance.startActivity(share);
            Loader("nesto");
        } catch (Exception e) {

        }
    }

    // provera da li je instaliran pakage ------------------------------------------------------------------------------------------------------
    private boolean isPackageInstalled(String packagename, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // loader prikaz -----------------------------------------------------------------------------------------------------------------------------
    public void Loader(String tmp) {
        // Creates a new dialog on every call and replaces the stored reference, so onResume
        // dismisses only the most recent loader. Because it is not cancelable, the back key does
        // not close it. tmp is ignored.
        mLoaderDialog = new AlertDialog.Builder(activityInstance).create();
        mLoaderDialog.setCancelable(false);
        mLoaderDialog.setTitle(com.unity3d.player.R.string.please_wait_title);

        LayoutInflater inflater = activityInstance.getLayoutInflater();
        // A null parent is passed because the view is handed to the dialog with setView rather
        // than attached to an existing layout.
        View loading_screen = inflater.inflate(com.unity3d.player.R.layout.view_loading, null);

        mLoaderDialog.setView(loading_screen);

        mLoaderDialog.show();
    }

    

    /**
     * Built once from the constructor, so ShowWebViewDialog can show the dialog and load a page
     * without inflating anything again.
     */
    private void initializeFAQWebView() {
        Dialog dialog = new Dialog(activityInstance, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        webViewDialog = dialog;
        dialog.setContentView(com.unity3d.player.R.layout.web_view_dialog);
        dialog.setCancelable(true);
        // setLayout runs after setContentView so the window, and with it the WebView, fills the
        // whole screen.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        wb = dialog.findViewById(com.unity3d.player.R.id.webView1);
        wb.setWebViewClient(new HelloWebViewClient());
        //enable the JavaScript for web view
        WebSettings webSettings = wb.getSettings();
        // JavaScript is turned on for every page this WebView loads, including pages reached by
        // following links.
        webSettings.setJavaScriptEnabled(true);

        // keep the dialog hidden until it is requested
        dialog.dismiss();

        // The close image is looked up in the dialog's own layout, so the layout must contain this
        // id or setOnClickListener throws.
        ImageView closeImageView = dialog.findViewById(com.unity3d.player.R.id.closeImageBtn);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // causes the dialog to close on click on image
                CloseWebViewDialog();
            }
        });

    }

    /**
     * Takes a locale code, not a language key, and appends it as the locale query value. The
     * dialog is shown first, so it is already visible while the page loads. For example,
     * CallFAQ("Nemacki") passes "de_DE".
     */
    public void ShowWebViewDialog(String url)
    {
        webViewDialog.show();

        wb.loadUrl("http://appsite.example/faq/?locale=" + url);
    }

    public void CloseWebViewDialog()
    {
        webViewDialog.dismiss();
    }

    /**
     * Maps a language key to a locale code for the FAQ page. Unknown keys get "en_US", and a null
     * key throws NullPointerException from the String switch. The first assignment is always
     * replaced by one of the branches.
     */
    public void CallFAQ(String jezik)
    {
        String zadatiJezik="en_US";
        switch (jezik) {
            case "Engleski":
                zadatiJezik="en_US";
                break;
            case "Ceski":
                zadatiJezik="cs_CZ";
                break;
            case "Danski":
                zadatiJezik="da_DK";
                break;
            case "Francuski":
                zadatiJezik="fr_FR";
                break;
            case "Spanski":
                zadatiJezik="es_ES";
                break;
            case "Portugalski":
                zadatiJezik="pt_PT";
                break;
            case "Nemacki":
                zadatiJezik="de_DE";
                break;
            case "Holandski":
                zadatiJezik="nl_NL";
                break;
            case "Indonezanski":
                zadatiJezik="id_ID";
                break;
            case "Malezijski":
                zadatiJezik="ms_MY";
                break;
            case "Ruski":
                zadatiJezik="ru_RU";
                break;
            case "Srpski":
                zadatiJezik="sr_RS";
                break;
            case "Hrvatski":
                zadatiJezik="hr_HR";
                break;
            case "Vietnamski":
                zadatiJezik="vi_VN";
                break;
            case "Turski":
                zadatiJezik="tr_TR";
                break;
            case "Tajlandski":
                zadatiJezik="th_TH";
                break;
            case "Kineski":
                zadatiJezik="zn_CN";
                break;
            case "Arapski":
                zadatiJezik="ar_SA";
                break;
            case "Madjarski":
                zadatiJezik="hu_HU";
                break;
            case "Italijanski":
                zadatiJezik="it_IT";
                break;
            case "Japanski":
                zadatiJezik="ja_JP";
                break;
            case "Koreanski":
                zadatiJezik="ko_KP";
                break;
            case "Norveski":
                zadatiJezik="no_NO";
                break;
            case "Poljski":
                zadatiJezik="pl_PL";
                break;
            case "Rumunski":
                zadatiJezik="ro_RO";
                break;
            case "Svedski":
                zadatiJezik="sv_SE";
                break;
            default: zadatiJezik="en_US"; break;
        }

        Log.i("Unity", "FAQ  " + jezik);
        ShowWebViewDialog(zadatiJezik);
    }

    /**
     * Any installed client, even one that returns false for every URL, keeps followed links inside
     * the dialog's WebView instead of handing them to another app.
     */
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false; // let the WebView load the URL itself
        }
    }

    /**
     * Creates and returns a content Uri based on the
     * authority declared in the manifest. This is required
     * to prevent FileUriExposedExceptions.
     */
    Uri ReturnFileProviderUri(Context context, String photoPath){
        // The authority must equal the provider's authority in the manifest. getUriForFile throws
        // IllegalArgumentException for a path outside the provider's configured roots; the share
        // methods' catch blocks swallow it, while CallTweet lets it reach its caller.
        String authority = "com.garvidex.mytalkingdog2" + ".fileProvider";

        Uri uri = FileProvider.getUriForFile(
                context,
                authority,
                new File(photoPath));

        return uri;
    }


}
