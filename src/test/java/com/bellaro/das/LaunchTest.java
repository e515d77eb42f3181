/*
 * Drives the splash and licence screens. After a storage permission result, the splash opens the
 * licence screen after a delay, closes, or sends the user to the settings dialog, and the licence
 * screen refuses a wrong registration code. launch builds the splash through setup, then hands it
 * the permission result directly, granting the permission in the shadow application first when the
 * result is a grant.
 */
package com.bellaro.das;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.bellaro.das.activities.LicenseActivity;
import com.bellaro.das.activities.SplashActivity;
import com.bellaro.das.commons.SoundPoolHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

public class LaunchTest extends AppTestBase {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Request code 100 goes with the result. The permission is granted in the shadow application
     * only for PERMISSION_GRANTED, so a denial leaves it ungranted.
     */
    private SplashActivity launch(int grantResult) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(STORAGE);
        }
        splash.onRequestPermissionsResult(100, STORAGE, new int[]{grantResult});
        return splash;
    }

    @Test
    public void grantedOnFirstLaunchOpensTheLicenceScreenAfterTwoSeconds() {
        SplashActivity splash = launch(PackageManager.PERMISSION_GRANTED);
        assertEquals("V1.0", text(splash, R.id.tv_version));
        // The first started intent is the permission request itself; taking it off the queue lets
        // the later checks see only the screen started after it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        // At 1.9 s nothing has started yet, and 0.2 s more (2.1 s in all) brings the licence
        // screen, so the delay falls between the two.
        idle(1900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idle(200);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedClosesAndDeniedForGoodShowsTheSettingsDialog() {
        // With the rationale flag on, the denial counts as a plain refusal and the splash
        // finishes.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        assertTrue(launch(PackageManager.PERMISSION_DENIED).isFinishing());

        // With the flag off, the denial counts as permanent: the splash stays open and starts the
        // easypermissions holder activity for the settings dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
        SplashActivity splash = launch(PackageManager.PERMISSION_DENIED);
        assertFalse(splash.isFinishing());
        assertEquals(AppSettingsDialogHolderActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongLicenceCodeIsRefused() {
        LicenseActivity license = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        assertEquals("许可注册", text(license, R.id.tv_title));
        EditText uuid = license.findViewById(R.id.et_uuid);
        // The field shows getImeiNumber, which falls back to the Android id, or to a stored random
        // id, when there is no IMEI. A null key listener means the user cannot type into it.
        assertEquals(app.getImeiNumber(), uuid.getText().toString());
        assertFalse(uuid.getText().toString().isEmpty());
        assertNull(uuid.getKeyListener());

        ((EditText) license.findViewById(R.id.et_License)).setText("0123456789ABCDEF");
        license.findViewById(R.id.btn_register).performClick();
        assertEquals("注册码有误", ShadowToast.getTextOfLatestToast());
        // The refusal also plays the error sound, and it neither finishes the screen nor starts
        // another.
        assertTrue(shadowOf(SoundPoolHelper.mSoundPlayer).wasResourcePlayed(R.raw.error));
        assertFalse(license.isFinishing());
        assertNull(shadowOf(license).getNextStartedActivity());
    }
}
