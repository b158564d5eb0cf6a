/*
 * Drives the tutorial activity under Robolectric by clicking the buttons inside each ViewPager
 * page, then reading the pager position, the intents it started and the stored preferences. The
 * page helper idles the main looper and then finds a page's fragment by its "position" argument,
 * so each lookup sees whatever pages the pager has attached by then. The first-boot test runs on
 * the preferences of a fresh application, and the help-menu test clears the first-boot flag before
 * the activity is built.
 */
package com.melvovio.kaigaidpoint.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tutorial on a new install, as the start opens it: next and skip move through the pages, the
 * last page links the terms and the policy, and its button ends the first boot on the top screen.
 * Opened later from the help menu, it just closes at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void firstBootGoesThroughThePagesToTop() {
        // setupActivity takes the activity through create, start and resume, so the pager and its
        // first pages exist before the first lookup.
        TutorialActivity tutorial = Robolectric.setupActivity(TutorialActivity.class);
        ViewPager pager = tutorial.findViewById(R.id.view_pager);

        View first = page(tutorial, 0);
        assertEquals(tutorial.getString(R.string.KDP_002_A_1), text(first, R.id.tutorial_title));
        // The first page hides the terms link.
        assertEquals(View.GONE, first.findViewById(R.id.terms).getVisibility());
        first.findViewById(R.id.next_button).performClick();
        // Next moves one page on, so from position 0 the pager is now at 1.
        assertEquals(1, pager.getCurrentItem());

        page(tutorial, 1).findViewById(R.id.skip).performClick();
        // Skip from page 1 lands on index 3, the last page, which shows that the pager holds four
        // pages.
        assertEquals(3, pager.getCurrentItem());

        View last = page(tutorial, 3);
        assertEquals(tutorial.getString(R.string.KDP_002_D_1), text(last, R.id.tutorial_title));
        // The last page hides the skip link.
        assertEquals(View.GONE, last.findViewById(R.id.skip).getVisibility());
        last.findViewById(R.id.terms).performClick();
        // getNextStartedActivity pops the recorded intent, so each click's intent is checked once
        // and a later call only sees starts made after it.
        Intent terms = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(EulaActivity.class.getName(), terms.getComponent().getClassName());
        // The view-name extra tells EulaActivity which document to show, here the terms of use.
        assertEquals(Constants.VIEW_NAME.TERMS_OF_USE, terms.getSerializableExtra(EulaActivity.REQUEST_VIEW_NAME));
        last.findViewById(R.id.policy).performClick();
        assertEquals(PrivacyPolicySimpleVersion.class.getName(),
                shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());

        // On a first boot, the last page's button starts the top screen, finishes the tutorial,
        // clears the first-boot flag and stores the EULA state as 2.
        last.findViewById(R.id.next_button).performClick();
        Intent top = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(TopActivity.class.getName(), top.getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
        assertFalse(PreferencesUtil.getIsFirstBoot(tutorial));
        assertEquals(2, PreferencesUtil.getEulaAgreed(tutorial));
    }

    @Test
    public void fromTheHelpMenuItClosesAtTheEnd() {
        // The flag is cleared before setupActivity, so the pages are built in their help-menu
        // form.
        PreferencesUtil.setIsFirstBoot(RuntimeEnvironment.getApplication(), false);
        TutorialActivity tutorial = Robolectric.setupActivity(TutorialActivity.class);
        // Skip from page 0 also lands on the last page.
        page(tutorial, 0).findViewById(R.id.skip).performClick();

        View last = page(tutorial, 3);
        assertEquals(View.GONE, last.findViewById(R.id.terms).getVisibility());
        // In this form the last button carries the KDP_002_D_5 label.
        assertEquals(tutorial.getString(R.string.KDP_002_D_5), text(last, R.id.next_button));
        last.findViewById(R.id.next_button).performClick();
        assertTrue(tutorial.isFinishing());
        // A null intent shows that the button only finishes the tutorial and starts no other
        // screen.
        assertNull(shadowOf(tutorial).getNextStartedActivity());
    }

    /** The view of the tutorial page at the position, once the pager has laid it out. */
    private static View page(TutorialActivity tutorial, int position) {
        // Idling first lets pending fragment transactions and layout run, so a page that was just
        // scrolled to can have its view.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : tutorial.getSupportFragmentManager().getFragments()) {
            // Pages are matched by their "position" argument rather than by their order in the
            // fragment manager, and a page with no view yet is passed over.
            if (fragment.getArguments() != null && fragment.getArguments().getInt("position") == position
                    && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        // A page that is still not attached after idling fails the test, naming its position.
        throw new AssertionError("page " + position + " not shown");
    }

    private static String text(View page, int id) {
        // The cast means the id must name a TextView or a subclass of it, such as a Button.
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
