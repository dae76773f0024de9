/*
 * Wraps the IronSource SDK for a Unity game: it sets up interstitial, rewarded-video and banner
 * units, shows interstitials under a 30-second cooldown, and passes ad events to Unity through
 * UnityPlayer.UnitySendMessage. The owning activity constructs it, calls loadInterstitialsOnStart
 * to run IronSource.init and register the two listeners, and forwards onResume and onPause.
 * CallInterstitial checks the interstitialShown flag and a last-ad timestamp kept in default
 * SharedPreferences. The interstitial listener sets that flag when an ad opens and clears it when
 * the ad closes, which writes a fresh timestamp and loads the next ad. A stored boolean decides
 * whether IronSource or a Unity-side full-screen native ad is tried first.
 */
package com.garvidex.mytalkingdog2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.ads.purchase.InAppPurchase;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.unity3d.player.UnityPlayer;

public class InterstitialHelper
{
    /**
     * Placement names a caller can pass to CallInterstitial; that method only logs the name and
     * shows the fixed "DefaultInterstitial" placement.
     */
    public static final String INTERSTITIAL_ON_SLEEP = "Sleep";
    public static final String INTERSTITIAL_ON_GAME_OVER = "KrajMiniIgrice";
    public static final String INTERSTITIAL_ON_INTRO = "Intro";
    public static final String INTERSTITIAL_ON_RESUME = "Resume";
    public static final String INTERSTITIAL_ON_LEADERBOARD_RESUME = "LeaderBoardResume";
    public static final String INTERSTITIAL_ON_LEVEL_UP = "LevelUp";
    public static final String INTERSTITIAL_ON_SKIP_TUTORIAL = "SkipTutorijal";

    static final String ChartboostappId = "YOUR_CHARTBOOST_APP_ID";
    static final String ChartboostappSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";

    private boolean odgledaoChartboost = false;

    private String facebookAdBrojPocetak = "YOUR_FACEBOOK_PLACEMENT_ID";
    private String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
    private String AdMobBroj = "YOUR_ADMOB_AD_UNIT_ID";
    private String ironsource_app_id =  "YOUR_IRONSOURCE_APP_KEY";
    Boolean skipChartboost = false , skipFaceBook = false , skipAdMob = false;


    SharedPreferences sp;
    private final String LOG_TAG = "interstitial_helper_log";

    boolean logEnabled = false;
    private final String KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD = "KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD";
    private final String INTERSTITIAL_FS_FIRST_PREFS_KEY = "INTERSTITIAL_FS_FIRST_PREFS_KEY";
    /**
     * Cooldown of 30 000 ms; CallInterstitial shows an ad only when strictly more than this has
     * passed since the stored last-ad time.
     */
    private final long MIN_TIME_BETWEEN_ADS = 30 * 1000 ;

    /**
     * True while an IronSource interstitial is on screen, which blocks CallInterstitial; the
     * interstitial listener sets and clears it through setInterstitialShown.
     */
    public boolean interstitialShown = false;
    public UnityPlayerActivity activityInstance = null;
    public InAppPurchase inAppPurchaseNash = null;

    /**
     * Registered in InicijalizujVideoReklame; it tells Unity when to mute and unmute around a
     * rewarded video and reports a granted reward.
     */
    RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAdOpened() {
            UnityPlayer.UnitySendMessage("Komunikacija", "UgasiZvukZaVideoReklame","sss");
        }

        @Override
        public void onRewardedVideoAdClosed() {
            UnityPlayer.UnitySendMessage ("Komunikacija", "UpaliZvukZaVideoReklame","sss");
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            //this method is called when the video availability has changed
            //if available is true, it means that there is a video available to be shown
            //if available is false, it means that there is no available video
        }

        @Override
        public void onRewardedVideoAdStarted() { }

        @Override
        public void onRewardedVideoAdEnded() { }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            String rewardName = placement.getRewardName();
            int rewardAmount = placement.getRewardAmount();
            // onDestroy sets activityInstance to null; Unity is told of the reward either way.
            if(activityInstance != null)
            {
                activityInstance.LogujFlurryDogadjaj("OdgledaoVideoSuperSonic");
            }
            UnityPlayer.UnitySendMessage("Komunikacija", "OdgledaoVideoReklame","sss");
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) { }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError error) {
        }
    };

    /**
     * Registered in InicijalizujVideoReklame; only the open and close callbacks act, and they
     * drive interstitialShown and the cooldown timestamp.
     */
    InterstitialListener mInterstitialListener = new InterstitialListener() {
/**
 * Invoked when Interstitial Ad is ready to be shown after load function was called
 */
        @Override
        public void onInterstitialAdReady() {
        }
    /**
     * invoked when there is no Interstitial Ad available after calling load function
     *
     * @param error - will provide a reason for the error
     */
        @Override
        public void onInterstitialAdLoadFailed(IronSourceError error) {
        }
    /**
     * Invoked when the Interstitial Ad Unit is opened
     */
        @Override
        public void onInterstitialAdOpened() {
            setInterstitialShown(true);
        }
    /*
     * Invoked when the ad is closed and the user is about to return to the application.
     */
        @Override
        public void onInterstitialAdClosed() {
            setInterstitialShown(false);
            // Requests the next interstitial right away, so isInterstitialReady can already be
            // true at the next CallInterstitial.
            LoadIronSourceInterstitial();
        }
    /**
     * Invoked when the ad was opened and shown successfully
     */
        @Override
        public void onInterstitialAdShowSucceeded() {
        }
    /**
     * Invoked when the ad failed to show
     * @param error - will provide a reason for the error
     */
        @Override
        public void onInterstitialAdShowFailed(IronSourceError error) {
        }
    /**
     * Invoked when end user clicked on the interstitial ad
     */
        @Override
        public void onInterstitialAdClicked() {
        }
    };





    /**
     * Setting false also stores the current time as the last-ad time, so the cooldown counts from
     * when the ad closes, not when it opens; setting true leaves the stored time unchanged.
     */
    public void setInterstitialShown(boolean interstitialShown)
    {
        this.interstitialShown = interstitialShown;

        if(interstitialShown == false)
        {
            long timeWhenInterstitialWasShown = System.currentTimeMillis();
            sp.edit().putLong(KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD, timeWhenInterstitialWasShown).apply();
        }
    }

    /**
     * activityInstance must be non-null, because it is used at once to get the default
     * SharedPreferences that hold the cooldown timestamp and the native-first flag.
     */
    public  InterstitialHelper(UnityPlayerActivity  activityInstance, boolean logEnabled)
    {
        this.logEnabled = logEnabled;
        LogToConsole("----> Interstitial helper initialized");

        this.activityInstance = activityInstance;
        interstitialShown = false;

        // Pretend the last ad was shown long enough ago so the first ad may show right away
        long currentTimeInMiliseconds = System.currentTimeMillis();
        sp = PreferenceManager.getDefaultSharedPreferences(activityInstance);
        // Example: at now = 1 000 000 ms this stores 969 900, so the first CallInterstitial sees a
        // difference of at least 30 100, which is above 30 000.
        sp.edit().putLong(KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD, currentTimeInMiliseconds - MIN_TIME_BETWEEN_ADS - 100).apply();
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * Must run before any show or load call, because it performs IronSource.init and registers
     * both listeners.
     */
    public void loadInterstitialsOnStart()
    {
        InicijalizujVideoReklame();
        
    }

    /**
     * Defaults to true when the key was never written, so IronSource interstitials are tried first
     * until false is stored through setInterstitial_fs_first.
     */
    public boolean isInterstitial_fs_first()
    {
        return sp.getBoolean(INTERSTITIAL_FS_FIRST_PREFS_KEY, true);
    }

    public void setInterstitial_fs_first(boolean value)
    {
        Log.i("tag_remote", "setInterstitial_fs_first setter " + value);
        sp.edit().putBoolean(INTERSTITIAL_FS_FIRST_PREFS_KEY, value).apply();
    }

    /**
     * Nothing is shown while an ad is already open, after onDestroy has cleared activityInstance,
     * or when ativityCtx is null; those cases are only logged.
     */
    public void CallInterstitial(Activity ativityCtx,String placementName)
    {

        LogToConsole("----> Interstitial helper CallInterstitial called for location " + placementName);

        if(interstitialShown || activityInstance == null || ativityCtx ==  null)
        {
            LogToConsole("----> Interstitial helper can't show interstitial");

            if(interstitialShown)
            {
                LogToConsole("----> Interstitial is allready shown");
            }
            else if(activityInstance == null)
            {
                LogToConsole("----> Activity instance for interstitial helper is null");
            }
            else if(ativityCtx == null)
            {
                LogToConsole("----> Activity for presenting interstitial helper is null");
            }
        }
        else
        {
            long currentTimeInMiliseconds = System.currentTimeMillis();
            // The fallback matches the constructor's backdated value, so a missing key still lets
            // the ad show.
            long lastTimeAdWasShown = sp.getLong(KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD, currentTimeInMiliseconds - MIN_TIME_BETWEEN_ADS - 100);
            long difference = currentTimeInMiliseconds - lastTimeAdWasShown;

            LogToConsole("----> Difference is ---> between time last shown ad was shown and current time is: " + difference);

            // Within the cooldown the call does nothing and sends Unity no message.
            if (difference > MIN_TIME_BETWEEN_ADS)
            {
                if(isInterstitial_fs_first())
                {
                    if(IronSource.isInterstitialReady())
                    {
                        IronSource.showInterstitial("DefaultInterstitial");
                        Log.i("Reklame", "prikazuje MOBILE CORE");
                    }
                    else
                    {
                        // When no ad is ready, a load starts for a later call and Unity is asked
                        // to show its own full-screen native ad this time.
                        LoadIronSourceInterstitial();
                        UnityPlayer.UnitySendMessage("Komunikacija", "ShowFullScreenNativeAdAsBackup", "sss");
                    }
                }
                else
                {
                    // In native-first mode Unity decides whether it has a native ad loaded, and
                    // IronSource is not used.
                    UnityPlayer.UnitySendMessage("Komunikacija", "ShowFullScreenNativeIfLoaded", "sss");
                }
            }
        }
    }

    /**
     * Shows an IronSource interstitial if one is ready and otherwise starts a load; unlike
     * CallInterstitial, it skips the shown-flag, activity and cooldown checks.
     */
    public void CallStandardInterstitialBackups()
    {
        if(IronSource.isInterstitialReady())
        {
            IronSource.showInterstitial("DefaultInterstitial");
            Log.i("Reklame", "prikazuje MOBILE CORE");
        }
        else
        {
            LoadIronSourceInterstitial();
        }
    }

    /**
     * Reports rewarded-video availability to Unity as "ima" when a video is available and "nema"
     * otherwise; the check is global, not per placement.
     */
    public void ProveraVideoReklama(String placementName)
    {
        if(CheckVideoAds(placementName) == true)
        {
            UnityPlayer.UnitySendMessage("Komunikacija", "ProverioVideoReklame","ima");
        }
        else
        {
            UnityPlayer.UnitySendMessage("Komunikacija", "ProverioVideoReklame","nema");
        }

    }

    public void LoadIronSourceInterstitial()
    {
        Log.i("Reklame", "Ucitavam mMediationAgent");
        IronSource.loadInterstitial();
    }

    /**
     * Initializes the three IronSource ad units for activityInstance, registers both listeners so
     * their callbacks drive the flag and the Unity messages, starts the first interstitial load,
     * then validates the SDK integration.
     */
    void InicijalizujVideoReklame()
    {
        IronSource.init(activityInstance, ironsource_app_id, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.BANNER);
        IronSource.setRewardedVideoListener(mRewardedVideoListener);
        IronSource.setInterstitialListener(mInterstitialListener);

        LoadIronSourceInterstitial();

        IntegrationHelper.validateIntegration(activityInstance);
    }


    public boolean CheckVideoAds(final String location)
    {
        LogToConsole("AdmobRewaredVideo CheckVideoAds called");

        return IronSource.isRewardedVideoAvailable();
    }

    /**
     * Shows a rewarded video only when one is available and otherwise returns without a reply; the
     * reward itself arrives later in onRewardedVideoAdRewarded.
     */
    public void PustiVideoReklame(final String location)
    {
        LogToConsole("AdmobRewaredVideo PustiVideoReklame pozvano");
        if(IronSource.isRewardedVideoAvailable())
        {
            Log.i("Reklame", " Pusta video Reklame");
            IronSource.showRewardedVideo();
        }
    }

    /**
     * Any exception from the IronSource lifecycle call is caught and dropped, so it never reaches
     * the activity.
     */
    public void onResume()
    {
        try
        {
            IronSource.onResume(activityInstance);
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Catches and drops exceptions in the same way as onResume.
     */
    public void onPause()
    {
        try
        {
            IronSource.onPause(activityInstance);}
        catch (Exception ex)

        {
        }
    }


    /**
     * Clearing activityInstance makes every later CallInterstitial a no-op and skips the Flurry
     * event in the reward callback.
     */
    public void onDestroy() {

        LogToConsole("----> Interstitial helper onDestroy called");

        activityInstance = null;
    }


    /**
     * Logs at warning level, and only when logEnabled was true at construction.
     */
    private void LogToConsole(String message)
    {
        if(logEnabled)
        {
            Log.w(LOG_TAG, message);
        }
    }

}
