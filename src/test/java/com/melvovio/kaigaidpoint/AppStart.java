package com.melvovio.kaigaidpoint;

import android.app.Activity;

import com.melvovio.kaigaidpoint.ui.TopActivity;
import com.melvovio.kaigaidpoint.ui.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host (README "Start the app": mvn -Pstart test): the launcher opens the app
 * on a new install, and each screen it reaches is printed with the texts it shows, down to the top
 * screen with the content of the Firestore stand-in (stubs/firestore-data).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity screen = AppHost.launch();
        while (screen != null) {
            print(screen);
            if (screen instanceof TopActivity) {
                return;
            }
            if (screen instanceof TutorialActivity) {
                // a new user skips to the tutorial's last page and starts
                AppHost.tap(screen, R.id.skip);
                print(screen);
                AppHost.tap(screen, R.id.next_button);
            }
            screen = AppHost.next(15000);
        }
        throw new AssertionError("the top screen was not reached");
    }

    private static void print(Activity screen) throws InterruptedException {
        AppHost.show(screen);
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : AppHost.texts(screen)) {
            System.out.println("   " + text.replace('\n', ' '));
        }
    }
}
