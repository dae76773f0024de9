package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player view (not Unity's code): it draws nothing and logs what
 * the activity hands to the player under "UnityPlayer", and each message to the game's scripts
 * under "UnitySendMessage", as "object.method(argument)".
 */
public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        currentActivity = (Activity) context;
    }

    public static void UnitySendMessage(String object, String method, String argument) {
        Log.i("UnitySendMessage", object + "." + method + "(" + argument + ")");
    }

    public void quit() {
        Log.i("UnityPlayer", "quit");
    }

    public void pause() {
        Log.i("UnityPlayer", "pause");
    }

    public void resume() {
        Log.i("UnityPlayer", "resume");
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i("UnityPlayer", "windowFocusChanged " + hasFocus);
    }

    public void configurationChanged(Configuration configuration) {
        Log.i("UnityPlayer", "configurationChanged " + configuration.orientation);
    }

    public boolean injectEvent(InputEvent event) {
        Log.i("UnityPlayer", "injectEvent " + event);
        return true;
    }
}
