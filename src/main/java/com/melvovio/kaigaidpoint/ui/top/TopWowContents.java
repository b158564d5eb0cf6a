/*
 * Renders the view model's content items as a vertical list with dividers and a see-all control,
 * and inflates nothing when the list is empty. execute clears the container and rebuilds it.
 * setLayout inflates first because setSeeAll and setRecyclerView look up views that exist only in
 * the inflated layout. Tapping see-all logs an analytics event and hands navigation to the
 * TopEventListener supplied by the caller.
 */
package com.melvovio.kaigaidpoint.ui.top;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.model.wowcontentsapp.Item;
import com.melvovio.kaigaidpoint.data.viewmodel.TopViewModel;
import com.melvovio.kaigaidpoint.extension.TopEventListener;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.ui.adapter.contentlist.ItemBetaAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TopWowContents {

    /**
     * Supplied by the caller, which decides what happens when see-all is tapped.
     */
    private final TopEventListener topEventListener;
    private final WeakReference<Activity> weakActivity;
    private final LayoutInflater layoutInflater;
    private final View view;
    private final TopViewModel model;
    private final ConstraintLayout mainConstraintLayout;
    private List<Item> dataList;

    public TopWowContents(
            final LayoutInflater layoutInflater,
            final View view,
            final TopViewModel model,
            final Activity activity,
            final TopEventListener topEventListener) {
        this.layoutInflater = layoutInflater;
        this.view = view;
        this.model = model;
        this.weakActivity = new WeakReference<>(activity);
        this.topEventListener = topEventListener;

        mainConstraintLayout = view.findViewById(R.id.constraintlayout_top_wowcontents);
    }

    public void execute() {
        init();
    }

    private void init() {
        // Clearing first stops repeated execute calls from stacking layouts.
        mainConstraintLayout.removeAllViews();

        setData();

        if (dataList.size() > 0) {
            setLayout();
        }
    }

    private void setData() {
        List<Item> items = model.getWowContents().getValue();
        // A missing LiveData value is treated as an empty list, which skips the whole section.
        if (items == null) {
            items = new ArrayList<>();
        }
        dataList = items;
    }

    private void setLayout() {
        layoutInflater.inflate(R.layout.layout_top_wowcontents, mainConstraintLayout);
        // Both calls depend on views from the layout inflated just above, so the inflate must come
        // first.
        setSeeAll();
        setRecyclerView();
    }

    private void setSeeAll() {
        // The listener reaches this object only through a weak reference, so it does not keep it
        // alive.
        final WeakReference<TopWowContents> weakTopWowContents = new WeakReference<>(this);

        ConstraintLayout constraintLayout = view.findViewById(R.id.constraintlayout_top_wowcontents_seeall);
        constraintLayout.setOnClickListener(v -> {

            TopWowContents topWowContents = weakTopWowContents.get();
            if (topWowContents == null) {
                return;
            }

            // The event is logged before the button is disabled and before navigation, on every
            // accepted tap.
            FirebaseManager.getInstance().logEvent("top_tap_japan_info_see_all", null);

            // Disabling the control for 1000 ms blocks rapid repeated taps from firing navigation
            // several times.
            v.setEnabled(false);
            new Handler().postDelayed(() -> v.setEnabled(true), 1000);

            topWowContents.topEventListener.clickNavigationContents();
        });
    }

    private void setRecyclerView() {
        final RecyclerView recyclerView = view.findViewById(R.id.recyclerview_top_wowcontents);
        // The layout manager receives the Activity from the weak reference, which may be null.
        recyclerView.setLayoutManager(new LinearLayoutManager(weakActivity.get()));
        // The divider takes its context from the RecyclerView, not from the weakly held Activity.
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setNestedScrollingEnabled(false);

        ItemBetaAdapter itemBetaAdapter = new ItemBetaAdapter(dataList);
        recyclerView.setAdapter(itemBetaAdapter);
    }
}
