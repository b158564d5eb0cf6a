package com.melvovio.kaigaidpoint.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.aplfence.AplFenceManager;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.location.LocationManager;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

/**
 * 位置情報サービスの設定
 * The app-level location approval. On, it asks the OS for location where the app lacks it and
 * starts geofencing once both are given; off, it stops geofencing. The switch shows whether location
 * is in use (approval and OS permission).
 */
public class LocationSettingActivity extends BaseAppCompatActivity {

    /**
     * The permission answer comes back to onRequestPermissionsResult with this code, as in the
     * permission guide.
     */
    private static final int REQUEST_CODE = 1000;

    /**
     * Sent as the screen view on every resume.
     */
    private final static Constants.VIEW_NAME viewName = Constants.VIEW_NAME.LOCATION_SETTING;

    private CompoundButton theSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_setting);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        theSwitch = findViewById(R.id.switch_locationsetting_location);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The OS permission may have changed in the system settings meanwhile.
        showLocationState();
        FirebaseManager.getInstance().screenView(viewName);
    }

    /**
     * Shows the state without reacting to it: the listener is attached after setChecked.
     */
    private void showLocationState() {
        theSwitch.setOnCheckedChangeListener(null);
        theSwitch.setChecked(LocationManager.checkPermission(this));
        theSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> updateLocationApproval(isChecked));
    }

    private void updateLocationApproval(boolean isApproved) {
        FirebaseManager.getInstance().logEvent(FirebaseManager.EVENT_NAME_LOCATION_APP_SETTING, null);
        PreferencesUtil.setLocationApproval(this, isApproved);
        if (!isApproved) {
            AplFenceManager.getInstance().stopServices(this);
        } else if (LocationManager.checkAppPermission(this)) {
            AplFenceManager.prepareAndStartGeofencing(this);
        } else {
            // Background location is asked with the others only on Android 10, as in the
            // permission guide.
            final String[] permissions = (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) ?
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION} :
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        FirebaseManager.getInstance().logOsLocationSettingEvent(this);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PreferencesUtil.setIsOsLocationPermissionGranted(this, true);
            AplFenceManager.prepareAndStartGeofencing(this);
        }
        showLocationState();
    }
}
