package com.melvovio.kaigaidpoint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: what the system does for the app in its host. Opens a started screen as the
 * activity manager does (resolved through the package manager, so it must be in the manifest), and
 * runs the main looper, its clock going on with the time, while the app's workers load. It keeps
 * the running screens: a start aimed at a running screen with FLAG_ACTIVITY_CLEAR_TOP, or at the top
 * one when it is singleTop, reaches that screen through onNewIntent (the screens above it finish);
 * a screen started for result that finishes hands its result to the screen that started it.
 */
public final class AppHost {

    /** A running screen, the intent that started it and for whom (request code -1: no result). */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        final Activity caller;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Activity caller) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }
    }

    private static final List<Screen> screens = new ArrayList<>();

    private AppHost() {
    }

    /** The screen the launcher opens: the MAIN/LAUNCHER intent of the package. */
    public static Activity launch() {
        screens.clear();
        Application app = RuntimeEnvironment.getApplication();
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Creates, starts, resumes and shows the screen the intent resolves to. */
    public static Activity open(Intent intent) {
        return open(intent, -1);
    }

    private static Activity open(Intent intent, int requestCode) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new IllegalStateException("no screen in the manifest for " + intent);
        }
        // the screens of an earlier test's application are gone with it
        screens.removeIf(screen -> screen.controller.get().getApplication() != RuntimeEnvironment.getApplication());
        settle();
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity running = screens.get(i).controller.get();
            boolean top = i == screens.size() - 1;
            if (running.getClass().getName().equals(info.activityInfo.name)
                    && ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                        || (top && info.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP))) {
                while (screens.size() > i + 1) {
                    screens.get(screens.size() - 1).controller.get().finish();
                    settle();
                }
                screens.get(i).controller.newIntent(intent);
                return running;
            }
        }
        try {
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            Activity caller = screens.isEmpty() ? null : screens.get(screens.size() - 1).controller.get();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            screens.add(new Screen(controller, intent, requestCode, caller));
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes the finished screens; each started for result hands its result to its caller. */
    private static void settle() {
        screens.removeIf(screen -> screen.controller.get().getApplication() != RuntimeEnvironment.getApplication());
        for (int i = screens.size() - 1; i >= 0; i--) {
            Screen screen = screens.get(i);
            Activity activity = screen.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            screens.remove(i);
            screen.controller.pause().stop().destroy();
            if (screen.requestCode >= 0 && screen.caller != null && !screen.caller.isFinishing()) {
                shadowOf(screen.caller).receiveResult(screen.intent,
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
        }
    }

    /**
     * Runs the main looper until the app starts another screen, then opens it; null if none is
     * started within the time.
     */
    public static Activity next(long timeoutMillis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + timeoutMillis; System.currentTimeMillis() < end; ) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                // the activity manager's own record of the start (any screen's shadow reads it)
                int requestCode = screens.isEmpty() ? -1 : shadowOf(screens.get(screens.size() - 1).controller.get())
                        .getNextStartedActivityForResult().requestCode;
                return open(started, requestCode);
            }
            settle();
            run(50);
        }
        return null;
    }

    /** Runs the main looper for about the given time, its clock going on with it. */
    public static void run(long millis) throws InterruptedException {
        settle();
        for (long step = 0; step < millis; step += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper for half a second and draws the screen meanwhile, as the display does:
     * scrolls and page changes move on only when drawn.
     */
    public static void show(Activity screen) throws InterruptedException {
        View decor = screen.getWindow().getDecorView();
        for (int step = 0; step < 10; step++) {
            run(50);
            if (decor.getWidth() > 0 && decor.getHeight() > 0) {
                decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    /** The texts the screen shows, then those of the dialogs shown over it. */
    public static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    /** Taps the view with this id that is on the screen (the pages beside the shown one hold the same ids). */
    public static void tap(Activity screen, int id) throws InterruptedException {
        List<View> found = new ArrayList<>();
        find(screen.getWindow().getDecorView(), id, found);
        for (View view : found) {
            if (onScreen(view)) {
                view.performClick();
                show(screen);
                return;
            }
        }
        throw new IllegalStateException("nothing to tap with id " + screen.getResources().getResourceEntryName(id));
    }

    private static void find(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** Shown, on the screen's width: pages beside the shown one lie to its right or left (below it is scrolled to). */
    private static boolean onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return view.isShown() && at[0] + view.getWidth() > 0 && at[0] < view.getRootView().getWidth();
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && onScreen(view)) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
