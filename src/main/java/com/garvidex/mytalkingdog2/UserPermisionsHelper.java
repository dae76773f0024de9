/*
 * Maps three numeric request codes to Android runtime permissions and runs a request flow that
 * tells Unity when to show its own explanation dialogs. RequestUserPermission asks the system
 * directly the first time and records a flag in default SharedPreferences when the system says a
 * rationale is due. After that it sends Unity a first-dialog or second-dialog message instead of
 * asking directly. The public PozoviPermisijuExternalStorage, PozoviPermisijuMicrophone and
 * GoToSettings methods reopen the system prompt or the app's settings page. Each request code is
 * passed to requestPermissions or startActivityForResult, so the activity's result callbacks
 * receive it.
 */
package com.garvidex.mytalkingdog2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

public class UserPermisionsHelper {

    /**
     * Each request code selects a permission, forms the suffix of the refused-once preference key,
     * and is returned in the activity's permission and activity results.
     */
    public static final int sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST = 2000;
    public static final int sPERMISSIONS_MICROPHONE_REQUEST_CONST = 2001;
    public static final int sPERMISSIONS_CAMERA_REQUEST_CONST = 2002;

    /**
     * Sentinel value meaning the request code matched none of the three constants.
     */
    private final String userPermissionNotFound = "USER_PERMISSION_NOT_FOUND";

    /**
     * Prefix for per-code flags; for example, code 2001 is stored under this text followed by
     * "2001".
     */
    private String SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX = "SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX";
    SharedPreferences sp;

    private Activity activityInstance;

    public UserPermisionsHelper(Activity instance)
    {
        activityInstance = instance;
        sp = PreferenceManager.getDefaultSharedPreferences(activityInstance);
    }

    boolean explanationDialogShown = false;

    public boolean isExplanationDialogShown()
    {
        return explanationDialogShown;
    }

    public void setExplanationDialogShown(boolean flag)
    {
        explanationDialogShown = flag;
    }



    //BEFORE YOU GET PERMISION, YOU SHOULD TRY TO EXPLAIN CLEARLY TO THE USER WHY YOU ARE REQUESTING PEROMISION
    //FOR SOME USER PERMISION, ACCEPTANCE / REFUSADIN THAT POPUP, THEY CAN CHECK "DONT SHOW AGAIN"!!!!
    public boolean CheckIfUserPermmisionGranted(int requestCode)

    {
        // Unknown codes return false without asking the system; for example, code 2002 maps to
        // CAMERA and returns true only if that permission is granted now.
        String permission = userPermissionNotFound;
        if (requestCode == sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST)
        {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        else if (requestCode == sPERMISSIONS_MICROPHONE_REQUEST_CONST)
        {
            permission = Manifest.permission.RECORD_AUDIO;
        }
        else if (requestCode == sPERMISSIONS_CAMERA_REQUEST_CONST)
        {
            permission = Manifest.permission.CAMERA;
        }

        if(permission.equals(userPermissionNotFound))
        {
            return false;
        }

        int result = ContextCompat.checkSelfPermission(activityInstance, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * The camera code skips the rationale check and refusal tracking and goes straight to the
     * system prompt; unknown codes do nothing.
     */
    public void RequestUserPermission(int requestCode)
    {
        String permission = userPermissionNotFound;

        if (requestCode == sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST)
        {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        else if (requestCode == sPERMISSIONS_MICROPHONE_REQUEST_CONST)
        {
            permission = Manifest.permission.RECORD_AUDIO;
        }
        else if (requestCode == sPERMISSIONS_CAMERA_REQUEST_CONST)
        {
            ShowSystemDialogForPermission(Manifest.permission.CAMERA, requestCode);
            return;
        }

        if(permission.equals(userPermissionNotFound))
        {
            return;
        }

        // The user refused before: remember it and let the game explain why the permission is needed
        boolean userAlreadyDeniedPermission = ActivityCompat.shouldShowRequestPermissionRationale(activityInstance, permission);
        if (userAlreadyDeniedPermission)
        {
            // This flag is never cleared here, so once it is set, any later call without a
            // rationale sends this code to the second dialog instead of the system prompt.
            sp.edit().putBoolean(SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX + Integer.toString(requestCode), true).apply();
            ShowBackupDialogIfUserRefused(permission, requestCode);
        }
        else
        {
            // Never refused before, so ask the system directly
            if(sp.getBoolean(SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX + Integer.toString(requestCode), false) == false)
            {
                ShowSystemDialogForPermission(permission, requestCode);
            }
            else //VEC JE ODBIJAN, IMAO CHECK BOX NE POKAZUJ VISE SA TRENUTNOG UREDJAJA
            {
                // After an earlier refusal with no rationale now requested, Unity's second dialog
                // is shown instead of the system prompt.
                ShowBackupDialogIfNotShownAgainChoosen(requestCode);
            }
        }
    }

    private void ShowSystemDialogForPermission(String systemPermission, int requestCode)
    {
        ActivityCompat.requestPermissions(activityInstance, new String[]{systemPermission},requestCode);
    }

    /**
     * Sends the first-dialog message for the storage and microphone codes only; any other code
     * sends nothing.
     */
    private void ShowBackupDialogIfUserRefused(String systemPermission, int requestCode)
    {
        if(requestCode == sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST)
        {
            UnityPlayer.UnitySendMessage("Komunikacija", "PrikaziPrviDijalog","writeExternal");
        }
        else if(requestCode == sPERMISSIONS_MICROPHONE_REQUEST_CONST)
        {
            UnityPlayer.UnitySendMessage("Komunikacija", "PrikaziPrviDijalog","microphone");
        }
    }

    /**
     * Opens the storage system prompt directly, bypassing the rationale and refusal checks in
     * RequestUserPermission; the String argument is not read.
     */
    public void PozoviPermisijuExternalStorage(String dummy)
    {
        Log.i("Unity", "nika: " + " PozoviPermisijuExternalStorage");

        ShowSystemDialogForPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST);
    }


    public void PozoviPermisijuMicrophone(String dummy)
    {
        Log.i("Unity", "nika: " + " PozoviPermisijuMicrophone");

        ShowSystemDialogForPermission(Manifest.permission.RECORD_AUDIO, sPERMISSIONS_MICROPHONE_REQUEST_CONST);
    }

    /**
     * Sends the second-dialog message for the storage and microphone codes only.
     */
    private void ShowBackupDialogIfNotShownAgainChoosen(int requestCode)
    {
        if(requestCode == sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST)
        {
            UnityPlayer.UnitySendMessage("Komunikacija", "PrikaziDrugiDijalog","writeExternal");
        }
        else if(requestCode == sPERMISSIONS_MICROPHONE_REQUEST_CONST)
        {
            UnityPlayer.UnitySendMessage("Komunikacija", "PrikaziDrugiDijalog","microphone");
        }
    }

    /**
     * Opens this app's system settings page; the storage request code comes back to the activity's
     * result callback, so the activity can tell which settings visit returned.
     */
    public void GoToSettingsExternalStorage(String dummy)
    {
        Log.i("Unity", "nika: " + " GoToSettingsExternalStorage");
        Intent appInfoIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activityInstance.getPackageName()));
        appInfoIntent.addCategory(Intent.CATEGORY_DEFAULT);
        activityInstance.startActivityForResult(appInfoIntent,sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST);
    }

    /**
     * Works like GoToSettingsExternalStorage, but returns the microphone request code.
     */
    public void GoToSettingsMicrophone(String dummy)
    {
        Log.i("Unity", "nika: " + " GoToSettingsMicrophone");
        Intent appInfoIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activityInstance.getPackageName()));
        appInfoIntent.addCategory(Intent.CATEGORY_DEFAULT);
        activityInstance.startActivityForResult(appInfoIntent,sPERMISSIONS_MICROPHONE_REQUEST_CONST);
    }

}
