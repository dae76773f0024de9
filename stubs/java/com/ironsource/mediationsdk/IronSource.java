package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;

/**
 * Stand-in for the IronSource mediation SDK (not IronSource's code); it shows no ad. After init a
 * load makes an interstitial ready a second later, as if fetched; showing it opens it until the
 * game is in front again (onResume), which closes it. A rewarded video is available once init
 * named REWARDED_VIDEO; showing it plays it until the next onResume, which ends, rewards and
 * closes it.
 */
public class IronSource {
    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO, BANNER }

    static boolean initialized, videoAvailable, interstitialReady, interstitialOpen, videoPlaying;
    static InterstitialListener interstitialListener;
    static RewardedVideoListener rewardedVideoListener;

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        Log.i("IronSource", "init " + appKey + " " + Arrays.toString(adUnits));
        initialized = true;
        videoAvailable = Arrays.asList(adUnits).contains(AD_UNIT.REWARDED_VIDEO);
        interstitialReady = interstitialOpen = videoPlaying = false;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadInterstitial() {
        if (initialized) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    interstitialReady = true;
                    interstitialListener.onInterstitialAdReady();
                }
            }, 1000);
        }
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial(String placementName) {
        Log.i("IronSource", "showInterstitial " + placementName);
        interstitialReady = false;
        interstitialOpen = true;
        interstitialListener.onInterstitialAdOpened();
        interstitialListener.onInterstitialAdShowSucceeded();
    }

    public static boolean isRewardedVideoAvailable() {
        return videoAvailable;
    }

    public static void showRewardedVideo() {
        Log.i("IronSource", "showRewardedVideo");
        videoPlaying = true;
        rewardedVideoListener.onRewardedVideoAdOpened();
        rewardedVideoListener.onRewardedVideoAdStarted();
    }

    public static void onResume(Activity activity) {
        if (interstitialOpen) {
            interstitialOpen = false;
            Log.i("IronSource", "interstitial closed");
            interstitialListener.onInterstitialAdClosed();
        }
        if (videoPlaying) {
            videoPlaying = false;
            Log.i("IronSource", "rewarded video closed");
            rewardedVideoListener.onRewardedVideoAdEnded();
            rewardedVideoListener.onRewardedVideoAdRewarded(new Placement("coins", 1));
            rewardedVideoListener.onRewardedVideoAdClosed();
        }
    }

    public static void onPause(Activity activity) {
    }
}
