/*
 * Checks that pausing the game starts ChatHeadService only when nothing blocks it, and that the
 * service adds an overlay window. It then checks that tapping the window reopens the game, stops
 * the service and removes the view on destroy, and that the final resume stops the service.
 * Robolectric's shadows record started and stopped services and activities as queues that are read
 * in order.
 */
package com.garvidex.mytalkingdog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatHeadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The shadow window manager lists every view added and not yet removed.
     */
    private List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void inTheBackgroundTheHeadFloatsOverOtherAppsUnlessForbiddenAndATapBringsTheGameBack() {
        ActivityController<UnityPlayerActivity> game = Game.start();
        game.get().PodesiChatHead("UpaliHead");

        // Each of the first two pauses follows a call that, as the null checks show, keeps the
        // head from starting.
        game.get().OnemoguciResume("x");
        game.pause();
        assertNull(shadowOf(app).getNextStartedService());
        game.resume();
        // A second passes so an interstitial is ready and Reklame shows one before the pause.
        Game.pass(1);
        game.get().Reklame("Intro");
        game.pause();
        assertNull(shadowOf(app).getNextStartedService());
        game.resume();

        game.pause();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ChatHeadService.class.getName(), started.getComponent().getClassName());
        ServiceController<ChatHeadService> head = Robolectric.buildService(ChatHeadService.class, started).create();
        // The head is the most recently added window view.
        View view = windowViews().get(windowViews().size() - 1);
        // Holds because the test runs at Android O or later.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) view.getLayoutParams()).type);

        view.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(head.get()).isStoppedBySelf());
        head.destroy();
        assertFalse(windowViews().contains(view));

        // Empties the queue so that the next read sees only the stop made by the last resume.
        while (shadowOf(app).getNextStoppedService() != null) {
            // the stops from the start and the earlier resumes
        }
        game.resume();
        assertEquals(ChatHeadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
