package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK (not Flurry's code): sends nothing, logs each call under
 * "FlurryAgent", an event as "logEvent NAME".
 */
public class FlurryAgent {
    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String apiKey) {
        Log.i("FlurryAgent", "init " + apiKey);
    }

    public static void onStartSession(Context context) {
        Log.i("FlurryAgent", "onStartSession");
    }

    public static void onEndSession(Context context) {
        Log.i("FlurryAgent", "onEndSession");
    }

    public static void logEvent(String event) {
        Log.i("FlurryAgent", "logEvent " + event);
    }
}
