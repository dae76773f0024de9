/*
 * Checks how UserPermisionsHelper maps its request codes to Android permissions: 2000 is external
 * storage writes, 2001 the microphone and 2002 the camera, while 1999 and 2003 map to nothing. The
 * tests cover grant checks, system requests, the app-settings screen and the choice between the
 * system prompt and Unity's two dialogs, which depends on the rationale flag.
 */
package com.garvidex.mytalkingdog2;

import static com.garvidex.mytalkingdog2.Game.lastTold;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UserPermisionsHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test gets its own started activity and
     * helper.
     */
    private final UnityPlayerActivity activity = Game.start().get();
    /** Made by the game with the activity, as Unity's AndroidJavaObject does. */
    private final UserPermisionsHelper permissions = new UserPermisionsHelper(activity);

    private String[] asked() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Returns null when no permission has been requested yet.
        return request == null ? null : request.requestedPermissions;
    }

    @Test
    public void grantedPermissionsAreReportedAndTheSystemOrTheSettingsPageAsked() {
        assertFalse(permissions.CheckIfUserPermmisionGranted(2001));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        assertTrue(permissions.CheckIfUserPermmisionGranted(2000));
        assertTrue(permissions.CheckIfUserPermmisionGranted(2001));
        assertTrue(permissions.CheckIfUserPermmisionGranted(2002));
        // 2003 stays false even with all three permissions granted.
        assertFalse(permissions.CheckIfUserPermmisionGranted(2003));

        permissions.GoToSettingsMicrophone("x");
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.garvidex.mytalkingdog2", settings.intent.getDataString());
        // The microphone's settings screen opens for a result under the microphone's code, 2001.
        assertEquals(2001, settings.requestCode);

        permissions.PozoviPermisijuMicrophone("x");
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, asked());
        permissions.PozoviPermisijuExternalStorage("x");
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked());
    }

    @Test
    public void aRequestAsksTheSystemFirstThenUnitysFirstDialogThenItsSecond() {
        permissions.RequestUserPermission(2000);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        permissions.RequestUserPermission(2000);
        // Once the system says to show a rationale, the helper asks Unity for its first dialog
        // instead of the system.
        assertEquals("Komunikacija.PrikaziPrviDijalog(writeExternal)", lastTold());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        // The flag is false again, as it was on the first call, yet this gives the second dialog.
        // The answer therefore also depends on the requests this helper made earlier.
        permissions.RequestUserPermission(2000);
        assertEquals("Komunikacija.PrikaziDrugiDijalog(writeExternal)", lastTold());
    }

    @Test
    public void theCameraAlwaysAsksTheSystemAndUnknownCodesNothing() {
        permissions.RequestUserPermission(1999);
        // An unmapped code asks nothing.
        assertNull(asked());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        permissions.RequestUserPermission(2002);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked());
        // This is the sound message a start with no volume set ends with, so the camera request
        // sent no dialog message to Unity.
        assertEquals("Komunikacija.UpaliIgru(pali)", lastTold());
    }
}
