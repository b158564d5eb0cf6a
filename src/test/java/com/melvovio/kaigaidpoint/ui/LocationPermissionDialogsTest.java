/*
 * Checks the order of the location dialogs the top screen shows on start, under Robolectric. The
 * last known GPS location and the geocoder are set by this class, so this class decides the
 * country of that location. Each test answers a dialog by clicking its buttons, reads the
 * permission request the activity recorded, and delivers the OS answer by calling
 * onRequestPermissionsResult itself. PreferencesUtil flags carry the outcome from one start to the
 * next. Geofencing is detected by counting pending JobScheduler jobs, and tests wait for them so
 * that work a start began finishes inside that test.
 */
package com.melvovio.kaigaidpoint.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.ui.dialog.BackgroundLocationPermissionDialog;
import com.melvovio.kaigaidpoint.ui.dialog.MemberRegisterFacilitationDialog;
import com.melvovio.kaigaidpoint.ui.dialog.PermissionGuideDialog;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The top screen's first steps: the location-permission guide (its checkbox approves location in
 * the app, then the OS is asked; granted, geofencing starts), then, for a device last seen in
 * Japan, the prompt for background location; last seen elsewhere, the queued steps go on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationPermissionDialogsTest.JapanGeocoder.class)
public class LocationPermissionDialogsTest {
    /**
     * The order matters: assertArrayEquals expects the request to list fine, then coarse.
     */
    private static final String[] FOREGROUND = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void lastSeenInTokyo() {
        // A current GPS location in central Tokyo; 35.6815, 139.7668 lies inside the geocoder's
        // Japan box below, so it resolves to JP.
        Location tokyo = new Location(LocationManager.GPS_PROVIDER);
        tokyo.setLatitude(35.6815);
        tokyo.setLongitude(139.7668);
        tokyo.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, tokyo);
    }

    /** The platform's geocoding service, for the one place these tests need: Japan by its bounds. */
    @Implements(Geocoder.class)
    public static class JapanGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Checked first: any longitude beyond 154 answers an address with only a feature name,
            // so callers get a result with no country code, as at 30.0, 160.0.
            if (longitude > 154) {
                // the open Pacific: a place with no country code
                Address ocean = new Address(Locale.JAPAN);
                ocean.setFeatureName("North Pacific Ocean");
                return Collections.singletonList(ocean);
            }
            // Outside latitude 20 to 46 and longitude 122 to 154 there is no result at all;
            // Taipei's 121.565 lies west of 122 and gets an empty list.
            if (latitude < 20 || latitude > 46 || longitude < 122 || longitude > 154) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.JAPAN);
            address.setCountryCode("JP");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void grantedLocationStartsGeofencingThenAsksForBackground() throws Exception {
        TopActivity top = Robolectric.setupActivity(TopActivity.class);
        Dialog guide = shown(top, PermissionGuideDialog.class);
        ((CheckBox) guide.findViewById(R.id.checkbox)).setChecked(true);
        // With the checkbox ticked, the settings button stores location approval and asks the OS
        // for both foreground permissions.
        guide.findViewById(R.id.setting_btn).performClick();
        assertTrue(PreferencesUtil.getLocationApproval(app));
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        assertArrayEquals(FOREGROUND, request.requestedPermissions);

        // Granting on the shadow application first makes later permission checks pass; the result
        // call below only reports the answer.
        shadowOf(app).grantPermissions(FOREGROUND);
        // Robolectric does not deliver permission results, so the handler is called with the
        // request code it recorded.
        top.onRequestPermissionsResult(request.requestCode, FOREGROUND,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(PreferencesUtil.getIsOsLocationPermissionGranted(app));
        awaitGeofencingJobs();
        // The following steps are delayed on the main looper; moving its clock on by one second
        // runs them and records the guide as shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(PreferencesUtil.getIsAlreadyPermissionDialogShown(app));

        Dialog prompt = shown(top, BackgroundLocationPermissionDialog.class);
        // Allow asks for background location alone and stores that it has been asked.
        prompt.findViewById(R.id.allowButton).performClick();
        request = shadowOf(top).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, request.requestedPermissions);
        assertTrue(PreferencesUtil.getHasBackgroundLocationPermissionBeenRequested(app));
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(top, BackgroundLocationPermissionDialog.class));
    }

    @Test
    public void deniedLocationAsksNothingMore() {
        TopActivity top = Robolectric.setupActivity(TopActivity.class);
        Dialog guide = shown(top, PermissionGuideDialog.class);
        ((CheckBox) guide.findViewById(R.id.checkbox)).setChecked(true);
        guide.findViewById(R.id.setting_btn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        // Both foreground permissions are denied: no granted flag, no background prompt and no
        // geofencing job.
        top.onRequestPermissionsResult(request.requestCode, FOREGROUND,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        // Idles for the same second as the granted case, so any step delayed by that long would
        // have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(find(top, PermissionGuideDialog.class));
        assertTrue(PreferencesUtil.getIsAlreadyPermissionDialogShown(app));
        assertFalse(PreferencesUtil.getIsOsLocationPermissionGranted(app));
        assertNull(find(top, BackgroundLocationPermissionDialog.class));
        assertTrue(pendingGeofencingJobs() == 0);
    }

    @Test
    public void backgroundPromptCancelledIsNotAskedAgain() throws Exception {
        // a later start: the guide was answered and location granted
        PreferencesUtil.setIsAlreadyPermissionDialogShown(app, true);
        // Approval is stored and both permissions are granted, so this start goes straight to the
        // background prompt.
        PreferencesUtil.setLocationApproval(app, true);
        shadowOf(app).grantPermissions(FOREGROUND);
        TopActivity top = Robolectric.setupActivity(TopActivity.class);
        assertNull(find(top, PermissionGuideDialog.class));

        Dialog prompt = shown(top, BackgroundLocationPermissionDialog.class);
        // Cancel sends no request but still marks background location as requested, and the next
        // start reads that mark.
        prompt.findViewById(R.id.cancelButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(top, BackgroundLocationPermissionDialog.class));
        assertNull(shadowOf(top).getLastRequestedPermission());
        assertTrue(PreferencesUtil.getHasBackgroundLocationPermissionBeenRequested(app));

        // A second start in the same test reads the stored flag.
        TopActivity again = Robolectric.setupActivity(TopActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(again, BackgroundLocationPermissionDialog.class));
        // the later start runs geofencing: let it finish in this test
        awaitGeofencingJobs();
    }

    @Test
    public void backgroundPromptStaysThroughARotation() throws Exception {
        PreferencesUtil.setIsAlreadyPermissionDialogShown(app, true);
        PreferencesUtil.setLocationApproval(app, true);
        shadowOf(app).grantPermissions(FOREGROUND);
        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).setup();
        shown(controller.get(), BackgroundLocationPermissionDialog.class);

        // recreate destroys and rebuilds the activity; the dialog fragment comes back in the new
        // fragment manager, so the prompt is found and answered on the rotated instance, which
        // records the request.
        TopActivity rotated = controller.recreate().get();
        shown(rotated, BackgroundLocationPermissionDialog.class).findViewById(R.id.allowButton).performClick();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                shadowOf(rotated).getLastRequestedPermission().requestedPermissions);
        awaitGeofencingJobs();
    }

    @Test
    public void lastSeenOutsideJapanTheQueueGoesOn() throws Exception {
        lastSeenAtTheQueueGoesOn(25.033, 121.565); // Taipei
    }

    @Test
    public void lastSeenAtSeaTheQueueGoesOn() throws Exception {
        // Longitude 160 takes the ocean branch: an address, but no country code.
        lastSeenAtTheQueueGoesOn(30.0, 160.0); // the open Pacific: no country code
    }

    private void lastSeenAtTheQueueGoesOn(double latitude, double longitude) throws Exception {
        // The same state as a later start with location granted, so only the country of the last
        // location decides whether the prompt appears.
        PreferencesUtil.setIsAlreadyPermissionDialogShown(app, true);
        PreferencesUtil.setLocationApproval(app, true);
        shadowOf(app).grantPermissions(FOREGROUND);
        Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setLatitude(latitude);
        last.setLongitude(longitude);
        last.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        // The deep link queues a step; with no background prompt to show, that step's member
        // registration dialog is what appears.
        TopActivity top = Robolectric.buildActivity(TopActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dcm-kaigaidpoint://open/dpointcard"))).setup().get();
        assertNull(find(top, BackgroundLocationPermissionDialog.class));
        shown(top, MemberRegisterFacilitationDialog.class);
        awaitGeofencingJobs();
    }

    private static Dialog shown(TopActivity top, Class<? extends DialogFragment> type) {
        DialogFragment fragment = find(top, type);
        // Fails with the type's simple name unless the fragment exists and its dialog is showing.
        assertTrue(type.getSimpleName() + " not shown", fragment != null && fragment.getDialog().isShowing());
        return fragment.getDialog();
    }

    private static DialogFragment find(TopActivity top, Class<? extends DialogFragment> type) {
        // Running the main looper first commits pending fragment transactions, so dialogs that
        // were posted are found.
        shadowOf(Looper.getMainLooper()).idle();
        // Searches only the fragments held directly by the activity's manager; the first of the
        // type is returned, and null when there is none.
        for (Fragment fragment : top.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    private int pendingGeofencingJobs() {
        int jobs = 0;
        for (JobInfo job : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            // Counts only jobs whose service class name starts with this package prefix, leaving
            // the app's other jobs out.
            if (job.getService().getClassName().startsWith("com.zalrotix")) {
                jobs++;
            }
        }
        return jobs;
    }

    /** Geofencing starts after the registrations with the server stand-in (a job for each of its five features). */
    private void awaitGeofencingJobs() throws InterruptedException {
        // Polls for up to 20 seconds of real time, running main-looper work every 20 ms, until
        // five jobs are pending; the assert after the loop requires exactly five, so fewer at the
        // time limit fails, and so do more.
        for (long end = System.currentTimeMillis() + 20000; pendingGeofencingJobs() < 5 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(5, pendingGeofencingJobs());
    }
}
