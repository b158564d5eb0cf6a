/*
 * Sets up Firebase before each test, then opens the about screen in full, reads its version text
 * and presses its back view.
 */
package com.melvovio.kaigaidpoint.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The about screen shows the app's version in its layout, and its back control closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInformationActivityTest {

    @Before
    public void setUp() {
        // initFirebase runs before the activity is built, so the screen starts with Firebase
        // already set up for this application.
        FirebaseManager.getInstance().initFirebase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void showsTheVersionAndGoesBack() {
        AppInformationActivity activity = Robolectric.setupActivity(AppInformationActivity.class);

        TextView version = activity.findViewById(R.id.version);
        // The expected value is a literal version string, so it must change whenever the app's
        // version does.
        assertEquals("1.02.20", version.getText().toString());
        assertTrue(version.isShown());

        View back = activity.findViewById(R.id.back);
        assertTrue(back.isShown());
        // Checking that the screen is not finishing before the click shows that the click itself
        // finishes it.
        assertFalse(activity.isFinishing());
        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
