/*
 * Shows a fixed end-of-service screen, which the splash screen opens when its loaded configuration
 * marks the service as terminated. It logs a screen view each time it comes to the front.
 */
package com.melvovio.kaigaidpoint.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.log.DcmLog;

public class ServiceTerminationActivity extends BaseAppCompatActivity {

    private static final String TAG = ServiceTerminationActivity.class.getSimpleName();
    private Constants.VIEW_NAME viewName = Constants.VIEW_NAME.SERVICE_TERMINATION;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DcmLog.debug(TAG, "onCreate");

        setContentView(R.layout.activity_service_terminaion);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseManager.getInstance().screenView(viewName);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes this screen and moves the whole task to the background rather than
        // returning to an earlier screen. Returning false reports the key as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            moveTaskToBack(true);
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }
}
