package com.garvidex.mytalkingdog2;

import static com.garvidex.mytalkingdog2.Game.lastTold;
import static com.garvidex.mytalkingdog2.Game.told;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MiscellaneousHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** FileProvider keeps the roots it read, and each test has other folders. */
    @Before
    public void forgetFileProviderRoots() {
        // sCache is the library's private static map of path roots; emptying it before each test
        // makes the next content URI read this test's folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Each call takes the next started activity off the queue, so checks must follow the order of
     * the calls.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * A package added to the shadow manager counts as installed for the activity's checks.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void linksOpenTheirPagesAndLogTheirEvents() {
        UnityPlayerActivity activity = Game.start().get();

        activity.RazneFunkcije("PrivacyPolicy", "Engleski");
        assertEquals("http://appsite.example/privacy-policy/", started().getDataString());
        activity.RazneFunkcije("RateUS", "Engleski");
        assertEquals("https://play.google.com/store/apps/details?id=com.garvidex.mytalkingdog2", started().getDataString());
        activity.MoreGames("x");
        assertEquals("com.android.vending", started().getPackage());
        activity.CallFollowVK("x");
        assertEquals("http://vkontakte.ru/examplestudio", started().getDataString());
        activity.CallSubscribeYoutube("x");
        assertEquals("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID", started().getDataString());
        activity.CallFollowOnTwitter("x");
        assertEquals("https://twitter.com/ExampleStudio", started().getDataString());
        activity.CallFBLikePage("x");
        assertEquals("https://www.facebook.com/pages/Example-Page/000000000000000", started().getDataString());
        activity.CallFBLikeCompany("x");
        assertEquals("https://www.facebook.com/ExampleStudio", started().getDataString());

        // subList(2, 10) skips the two lines logged before these calls; the remaining eight follow
        // the calls one for one.
        assertEquals(Arrays.asList("logEvent Otvara PrivacyPolicy", "logEvent Otvara RATELINK", "logEvent Otvara MOREGAMES LINK",
                "logEvent CallFollowVK", "logEvent CallSubscribeYoutube", "logEvent CallFollowOnTwitter",
                "logEvent CallFBLikePage", "logEvent CallFBLikeCompany"), told("FlurryAgent").subList(2, 10));
    }

    @Test
    public void facebookLinksUseTheAppWhenItIsInstalled() {
        UnityPlayerActivity activity = Game.start().get();
        install("com.facebook.katana");

        activity.CallFBLikePage("x");
        assertEquals("fb://page/000000000000000", started().getDataString());
        activity.CallFBLikeCompany("x");
        assertEquals("fb://page/111111111111111", started().getDataString());
    }

    @Test
    public void moreGamesFallsBackToAnyViewerWithoutTheStoreApp() {
        UnityPlayerActivity activity = Game.start().get();
        // Starts that no activity resolves now fail, and only the viewer registered below
        // resolves, so the store-pinned intent cannot start.
        shadowOf(app).checkActivities(true);
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "browser";
        viewer.activityInfo.name = "Browser";
        // Registered for the developer-page link, so that exact intent resolves to the viewer.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000")), viewer);

        activity.MoreGames("x");

        Intent opened = started();
        // No package means the link is left to any viewer.
        assertNull(opened.getPackage());
        assertEquals("https://play.google.com/store/apps/dev?id=0000000000000000000", opened.getDataString());
    }

    @Test
    public void contactUsOffersTheMailAppsAReportToTheFeedbackAddress() {
        // Only the chooser is started directly; the mail intent inside it is what the mail apps
        // receive.
        Game.start().get().ContactUs("x");

        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Decoded because the mailto data string may be percent-encoded.
        assertEquals("mailto:feedback@mail.example", Uri.decode(mail.getDataString()));
        assertEquals("My Talking Dog 2 Android OS Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body carries device details for the report.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Device Model"));
    }

    @Test
    public void faqOpensThePageOfTheLanguageInsideItsDialogUntilItsCloseImageIsTapped() {
        UnityPlayerActivity activity = Game.start().get();

        activity.CallFAQ("Srpski");
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = dialog.findViewById(R.id.webView1);
        assertTrue(dialog.isShowing());
        assertEquals("http://appsite.example/faq/?locale=sr_RS", shadowOf(page).getLastLoadedUrl());
        // False means the WebView loads the link itself, so navigation stays inside the dialog.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://appsite.example/faq/other"));

        dialog.findViewById(R.id.closeImageBtn).performClick();
        assertFalse(dialog.isShowing());

        // An unknown language falls back to en_US, loaded in the same WebView as before.
        activity.CallFAQ("Klingonski");
        assertEquals("http://appsite.example/faq/?locale=en_US", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theGameIsSharedWithItsFeatureImageAndTweetedThroughTheTwitterApp() {
        UnityPlayerActivity activity = Game.start().get();

        activity.CallShareGame("Nemacki");
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The feature image is copied into files/temp_image_folder and served under the
        // temp_images root.
        assertEquals("content://com.garvidex.mytalkingdog2.fileProvider/temp_images/featured.jpg",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Herunterladen"));
        // A non-zero length shows the image file was actually written, not just named.
        assertTrue(new File(activity.getFilesDir(), "temp_image_folder/featured.jpg").length() > 0);

        activity.CallTweet("Spanski");
        Intent tweet = started();
        assertEquals("com.twitter.android", tweet.getPackage());
        // The tweet image goes through the external cache and the external_cache root instead.
        assertEquals("content://com.garvidex.mytalkingdog2.fileProvider/external_cache/image.jpg",
                tweet.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).startsWith("Jugando"));
        // The same check for the cached tweet image.
        assertTrue(new File(activity.getExternalCacheDir(), "image.jpg").length() > 0);
    }

    @Test
    public void aSavedPictureGoesToEachAppWhileTheLoaderCoversTheGame() {
        ActivityController<UnityPlayerActivity> game = Game.start();
        UnityPlayerActivity activity = game.get();
        // A picture saved in the external files folder, reached through the external_files root as
        // stream.
        String picture = new File(activity.getExternalFilesDir(null), "picture.png").getPath();
        String stream = "content://com.garvidex.mytalkingdog2.fileProvider/external_files/picture.png";

        // Each targeted share pins its app's package; the default share pins none.
        activity.ShareSlikeIN(picture);
        assertEquals("com.instagram.android", started().getPackage());
        activity.ShareSlikeTW(picture, "Francuski");
        assertEquals("com.twitter.android", started().getPackage());
        activity.ShareSlikeFB(picture);
        assertEquals("com.facebook.katana", started().getPackage());
        activity.DefaultShareSlike(picture);
        assertNull(started().getPackage());

        activity.TumbrlShareSlike(picture, "Francuski");
        Intent tumblr = started();
        assertEquals(Intent.ACTION_SEND, tumblr.getAction());
        assertEquals("com.tumblr", tumblr.getPackage());
        assertEquals(stream, tumblr.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // The text follows the language argument passed to the share.
        assertTrue(tumblr.getStringExtra(Intent.EXTRA_TEXT).startsWith("T\u00e9l\u00e9charger"));

        // Sharing leaves a loader dialog over the game until the game resumes.
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader.isShowing());
        game.pause().resume();
        assertFalse(loader.isShowing());
    }

    @Test
    public void aShareThatNoAppTakesLeavesNoLoaderOverTheGame() {
        UnityPlayerActivity activity = Game.start().get();
        String picture = new File(activity.getExternalFilesDir(null), "picture.png").getPath();
        // With nothing to resolve them the starts fail, and none of the four shares may leave its
        // loader showing.
        shadowOf(app).checkActivities(true);

        activity.ShareSlikeTW(picture, "Francuski");
        activity.ShareSlikeFB(picture);
        activity.DefaultShareSlike(picture);
        activity.TumbrlShareSlike(picture, "Francuski");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void installedAppsAreReportedToUnity() {
        UnityPlayerActivity activity = Game.start().get();
        install("com.twitter.android");
        install("com.mashathedog.myvirtualpet");

        activity.ProveriInstaliraneAplikacije("x");
        // Five reports in this order, one per app. Among them only Twitter is installed, so only
        // it gets PodesavamAkoImaInstalirane. subList(2, 7) skips two earlier messages.
        assertEquals(Arrays.asList("Komunikacija.PodesavamAkoNemaInstalirane(youtube)", "Komunikacija.PodesavamAkoImaInstalirane(Twitter)",
                "Komunikacija.PodesavamAkoNemaInstalirane(Facebook)", "Komunikacija.PodesavamAkoNemaInstalirane(vkontakte)",
                "Komunikacija.PodesavamAkoNemaInstalirane(instagram)"), told().subList(2, 7));

        activity.ProveriDownloadObican("x");
        // One letter per app the activity checks, in its own order: i for installed, n for not.
        assertEquals("KontrolaInstaliranih.PodesiIkonice(nnnninn)", lastTold());
    }

    @Test
    public void eachDownloadCheckAddsAnIOrAnNUntilTheyAreSentAndReset() {
        UnityPlayerActivity activity = Game.start().get();
        install("com.twitter.android");

        activity.ProveriDownload("com.twitter.android");
        activity.ProveriDownload("com.tumblr");
        activity.ProveriDownload("com.twitter.android");
        activity.VratiNakonProvere("x");
        // Installed, not installed, installed gives ini, one letter per check in call order.
        assertEquals("Komunikacija.VracaNakonProvere(ini)", lastTold());

        activity.VratiNakonProvere("x");
        // Sending resets the letters, so a second send is empty.
        assertEquals("Komunikacija.VracaNakonProvere()", lastTold());
    }

    @Test
    public void anotherGameIsLaunchedWhenInstalledElseItsStorePageOpens() {
        UnityPlayerActivity activity = Game.start().get();

        activity.OtvoriExternuIgru("com.mycatemma.virtualpet");
        // Not installed: the store page opens and the game stays open.
        assertEquals("https://play.google.com/store/apps/details?id=com.mycatemma.virtualpet", started().getDataString());
        assertFalse(activity.isFinishing());

        install("com.mycatemma.virtualpet");
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.mycatemma.virtualpet";
        launcher.activityInfo.name = "Main";
        // A launcher activity for the package lets the game find how to start it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.mycatemma.virtualpet"), launcher);

        activity.OtvoriExternuIgru("com.mycatemma.virtualpet");
        assertEquals("com.mycatemma.virtualpet", started().getComponent().getPackageName());
        // Launching the other game also finishes this one.
        assertTrue(activity.isFinishing());
    }
}
