package com.garvidex.mytalkingdog2;

import static com.garvidex.mytalkingdog2.Game.lastTold;
import static com.garvidex.mytalkingdog2.Game.pass;
import static com.garvidex.mytalkingdog2.Game.told;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.ironsource.mediationsdk.model.Placement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperTest {
    private static int shown() {
        // Each showInterstitial of the default placement adds one such IronSource line, so the
        // count equals the number shown.
        return Collections.frequency(told("IronSource"), "showInterstitial DefaultInterstitial");
    }

    private static InterstitialHelper helper(ActivityController<UnityPlayerActivity> game) {
        // Private field, read by reflection.
        return ReflectionHelpers.getField(game.get(), "interstitialHelper");
    }

    @Test
    public void reklameShowsAReadyInterstitialElseLoadsOneAndAsksUnityForItsBackup() {
        ActivityController<UnityPlayerActivity> game = Game.start();

        // Right after start no interstitial is ready yet, so Unity is asked for its backup ad and
        // nothing is shown.
        game.get().Reklame("Intro");
        assertEquals("Komunikacija.ShowFullScreenNativeAdAsBackup(sss)", lastTold());
        assertEquals(0, shown());

        pass(1);
        game.get().Reklame("Sleep");
        assertEquals(1, shown());
        assertTrue(helper(game).interstitialShown);
    }

    @Test
    public void anOpenInterstitialOrOneClosedWithin30SecondsBlocksTheNext() {
        ActivityController<UnityPlayerActivity> game = Game.start();
        pass(1);
        game.get().Reklame("Intro");
        game.get().Reklame("Sleep");
        assertEquals(1, shown());

        // Stands in for the ad being shown and left; a Reklame within 30 seconds of it is then
        // blocked.
        game.pause().resume();
        pass(1);
        game.get().Reklame("LevelUp");
        assertEquals(1, shown());

        // Backdates the last ad time by 30.5 seconds, just past the 30-second limit, so the next
        // call shows one.
        PreferenceManager.getDefaultSharedPreferences(game.get()).edit()
                .putLong("KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD", System.currentTimeMillis() - 30_500).apply();
        game.get().Reklame("LevelUp");
        assertEquals(2, shown());
    }

    @Test
    public void withFsFirstOffUnityShowsItsOwnAdFromThenOnAndBackupsStillShowOne() {
        ActivityController<UnityPlayerActivity> game = Game.start();
        pass(1);
        helper(game).setInterstitial_fs_first(false);
        // The setting outlives this activity: the next start reads it back.
        game.destroy();

        ActivityController<UnityPlayerActivity> next = Game.start();
        pass(1);
        next.get().Reklame("Intro");
        assertEquals("Komunikacija.ShowFullScreenNativeIfLoaded(sss)", lastTold());
        assertEquals(0, shown());

        helper(next).CallStandardInterstitialBackups();
        assertEquals(1, shown());
    }

    @Test
    public void aRewardedVideoMutesTheGameRewardsItAndUnmutesIt() {
        ActivityController<UnityPlayerActivity> game = Game.start();

        game.get().ProveraVideoReklama("x");
        assertEquals("Komunikacija.ProverioVideoReklame(ima)", lastTold());

        game.get().PustiVideoReklame("Shop");
        assertEquals("Komunikacija.UgasiZvukZaVideoReklame(sss)", lastTold());

        // Coming back from the video is what delivers the reward and turns the sound back on.
        game.pause().resume();
        assertEquals(Arrays.asList("Komunikacija.OdgledaoVideoReklame(sss)", "Komunikacija.UpaliZvukZaVideoReklame(sss)"),
                told().subList(told().size() - 2, told().size()));
        assertTrue(told("FlurryAgent").contains("logEvent OdgledaoVideoSuperSonic"));
    }

    @Test
    public void aRewardThatArrivesAfterTheGameIsDestroyedStillReachesUnity() {
        ActivityController<UnityPlayerActivity> game = Game.start();
        InterstitialHelper helper = helper(game);
        game.get().PustiVideoReklame("Shop");
        game.pause().stop().destroy();

        // The helper and its listener were kept from before the destroy; the reward must still
        // reach Unity.
        helper.mRewardedVideoListener.onRewardedVideoAdRewarded(new Placement("coins", 1));
        assertEquals("Komunikacija.OdgledaoVideoReklame(sss)", lastTold());
    }
}
