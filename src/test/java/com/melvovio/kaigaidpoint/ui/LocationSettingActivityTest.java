/*
 * Checks the location setting from end to end. It opens the second row of the settings list
 * through the shared helper, builds the screen from the captured intent, and checks the switch
 * against the permission request and AplFenceManager's geofencing flag. The grant takes two steps,
 * because Robolectric records a permission request without answering it: the test grants on the
 * shadow application and then delivers the result callback itself.
 */
package com.melvovio.kaigaidpoint.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.CompoundButton;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.aplfence.AplFenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Location turned on from the settings menu: the screen asks the OS for the permission it lacks, and
 * geofencing becomes available once the user approves and the OS grants; turning it off withdraws it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationSettingActivityTest {
    /**
     * assertArrayEquals compares the arrays element by element, so the screen must request fine
     * location before coarse location.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Test
    public void switchAsksForPermissionAndGatesGeofencing() {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        Intent opened = NotificationSettingActivityTest.openSettingRow(settings, 1);
        assertEquals(LocationSettingActivity.class.getName(), opened.getComponent().getClassName());

        // setup() runs create, start and resume, so the switch already shows its stored state when
        // it is first checked.
        LocationSettingActivity activity = Robolectric.buildActivity(LocationSettingActivity.class, opened).setup().get();
        CompoundButton theSwitch = activity.findViewById(R.id.switch_locationsetting_location);
        assertFalse(theSwitch.isChecked());

        theSwitch.performClick();
        // The recorded request carries the request code. That code is passed back unchanged in the
        // result call below, so the activity can match the result to its own request.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        assertFalse(AplFenceManager.isGeofencingAvailable(activity));

        // Granting on the shadow application makes the app's later permission checks succeed. The
        // grant-result array passed to the callback does not change what the permission checks
        // report.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(theSwitch.isChecked());
        assertTrue(AplFenceManager.isGeofencingAvailable(activity));

        // A second click turns the switch off, and geofencing must be withdrawn at once with no
        // further permission step.
        theSwitch.performClick();
        assertFalse(AplFenceManager.isGeofencingAvailable(activity));
    }
}
