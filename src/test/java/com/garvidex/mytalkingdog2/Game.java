package com.garvidex.mytalkingdog2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the tests share: the start as Android makes it, and what the stand-ins were told. */
final class Game {
    static ActivityController<UnityPlayerActivity> start() {
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    /** Unity's messages as "object.method(argument)", or another stand-in's log lines. */
    static List<String> told(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    static List<String> told() {
        return told("UnitySendMessage");
    }

    static String lastTold() {
        List<String> told = told();
        return told.isEmpty() ? null : told.get(told.size() - 1);
    }

    static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
