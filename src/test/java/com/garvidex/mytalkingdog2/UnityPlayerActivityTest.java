/*
 * Drives UnityPlayerActivity under Robolectric and checks what it sends to Unity, the player,
 * Flurry and Android. The checks cover the start messages picked by locale and music volume,
 * lifecycle and input forwarding, the invite screen's result, alarm-based notifications and small
 * calls. Each test starts the activity with Game.start(), and the returned controller moves it
 * through pause, stop and destroy.
 */
package com.garvidex.mytalkingdog2;

import static com.garvidex.mytalkingdog2.Game.lastTold;
import static com.garvidex.mytalkingdog2.Game.told;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "sr")
    public void startTellsUnityItsLanguageAndSoundThenPassesTheLifecycleToThePlayer() {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        ActivityController<UnityPlayerActivity> game = Game.start();
        UnityPlayerActivity activity = game.get();

        assertEquals(Arrays.asList("Komunikacija.PodesiJezik(Srpski)", "Komunikacija.UpaliIgru(nepali)"), told());
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        // Starting the game stops ChatHeadService.
        assertEquals(ChatHeadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Flurry is initialised before its session starts, in that order.
        assertEquals(Arrays.asList("init YOUR_FLURRY_API_KEY", "onStartSession"), told("FlurryAgent"));

        // The back key is consumed here, and it reaches the player as the injectEvent at index 1.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        activity.onConfigurationChanged(new Configuration());
        game.pause().stop().destroy();
        // Player order: resume at index 0, then the key event, then the configuration change, with
        // pause and quit after them.
        assertTrue(told("UnityPlayer").containsAll(Arrays.asList("resume", "pause", "quit")));
        assertTrue(told("UnityPlayer").get(1).startsWith("injectEvent"));
        assertTrue(told("UnityPlayer").get(2).startsWith("configurationChanged"));
        assertTrue(told("FlurryAgent").contains("onEndSession"));
    }

    @Test
    @Config(qualifiers = "el")
    public void aQuietPhoneInAnUntranslatedLanguageStartsWithMusicInEnglish() {
        Game.start();

        assertEquals(Arrays.asList("Komunikacija.PodesiJezik(Engleski)", "Komunikacija.UpaliIgru(pali)"), told());
    }

    @Test
    public void inviteOpensTheInviteScreenAndReportsItsAnswer() {
        UnityPlayerActivity activity = Game.start().get();
        activity.PokrenutUnity("x");

        activity.RazneFunkcije("CallGoogleInvite", "Engleski");
        ShadowActivity.IntentForResult invite = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", invite.intent.getAction());
        // Invites use request code 10001, separate from the purchase code 10000.
        assertEquals(10001, invite.requestCode);

        shadowOf(activity).receiveResult(invite.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS", new String[] {"a", "b"}));
        // A result carrying invitation ids counts as success; the ids themselves are not checked.
        assertEquals("Komunikacija.UspesanGoogleInvite(nebitno)", lastTold());
        assertTrue(told("FlurryAgent").contains("logEvent Uspesan GoogleInvite"));

        activity.CallGoogleInvite("x");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled invite with no data only shows the send_failed toast.
        assertEquals(app.getString(R.string.send_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDueNotificationOpensTheGameAndCanBeCancelled() {
        UnityPlayerActivity activity = Game.start().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        long now = System.currentTimeMillis();
        activity.NotifikacijaStandardna("Your dog misses you", 101, 60);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 60 seconds becomes 60,000 ms after the time of the call, checked within a 5,000 ms
        // margin.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60_000) < 5_000);
        alarms.fireAlarm(alarm);
        // Firing the alarm delivers its broadcast; idling lets the receiver post the notification.
        ShadowLooper.idleMainLooper();

        Notification posted = shadowOf(notifications).getNotification(101);
        assertEquals("Your dog misses you", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's channel id is the package name.
        assertEquals(app.getPackageName(), posted.getChannelId());
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // Removes the posted notification with id 101.
        activity.izbrisiNotifikaciju(101);
        assertNull(shadowOf(notifications).getNotification(101));

        activity.NotifikacijaStandardna("Come back", 100, 60);
        activity.NotifikacijaStandardna("Come back", 105, 60);
        // Cancels the alarms still pending for ids 100 and 105. The alarm for 101 was already
        // fired above.
        activity.BrisiSveNotifikacije("x");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void smallCallsToastLogAndDoNothingElse() {
        UnityPlayerActivity activity = Game.start().get();

        activity.Toastuj("Hello");
        activity.LogujFlurryDogadjaj("Event");
        activity.OsveziGaleriju("/sdcard/a.png");
        activity.ProveriInternet("x");

        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        assertTrue(told("FlurryAgent").contains("logEvent Event"));
        assertTrue(told("Unity").contains("Osvezi galerijuuuuuuuuu not used any more"));
        // The two entries are the start's language and sound messages, so none of the four calls
        // sends anything to Unity.
        assertEquals(2, told().size());
    }
}
