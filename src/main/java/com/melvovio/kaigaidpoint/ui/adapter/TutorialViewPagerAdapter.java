/*
 * Supplies the pages of a four-page tutorial pager: the pager asks getCount for the page total and
 * getItem for each page. Each of positions 0 to 3 becomes a new TutorialFragment that learns its
 * page index from an argument bundle.
 */
package com.melvovio.kaigaidpoint.ui.adapter;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melvovio.kaigaidpoint.extension.ViewPagerListener;
import com.melvovio.kaigaidpoint.ui.TutorialFragment;

public class TutorialViewPagerAdapter extends FragmentPagerAdapter {

    private Activity activity;
    private ViewPagerListener listener;
    /**
     * Page total returned by getCount; it has to match the case labels in getItem, or some pages
     * fall through to a blank Fragment.
     */
    private static final int PAGE_AMOUNT = 4;
    /**
     * Bundle key under which getItem stores the page index.
     */
    public static final String POSITION = "position";

    public TutorialViewPagerAdapter(@NonNull FragmentManager fm, int behavior, Activity activity, ViewPagerListener listener) {
        super(fm, behavior);
        this.activity = activity;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Positions 0–3 each get their own TutorialFragment; any other position gets an empty
        // Fragment.
        switch (position) {
            case 0:
            case 1:
            case 2:
            case 3:
                fragment = new TutorialFragment();
                Bundle bundle = new Bundle();
                bundle.putInt(POSITION, position);
                // The index goes in as arguments, so it stays available if Android recreates the
                // fragment.
                fragment.setArguments(bundle);
                break;
            default:
                fragment = new Fragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_AMOUNT;
    }
}
