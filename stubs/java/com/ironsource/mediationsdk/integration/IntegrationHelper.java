package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the IronSource SDK's integration check (not IronSource's code): it only logs. */
public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        Log.i("IronSource", "validateIntegration");
    }
}
