/*
 * Builds the top screen from several section helpers that share one inflated view, one
 * activity-scoped TopViewModel and the host's TopEventListener, then handles pull-to-refresh and
 * the first moments after each resume. onCreateView captures the inflater, view, model and
 * activity that every section constructor needs, and onViewCreated builds the sections, wires the
 * refresh gesture and starts pinning the scroll position. Each resume logs a screen view, starts
 * the top banner's paging and keeps the scroll view at the top for one second. A refresh checks
 * connectivity, reloads top data and, once every load task has finished, stops the spinner and
 * asks the host to update its theme.
 */
package com.melvovio.kaigaidpoint.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.viewmodel.TopViewModel;
import com.melvovio.kaigaidpoint.extension.TopEventListener;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.ui.top.TopAppInBanner;
import com.melvovio.kaigaidpoint.ui.top.TopBanner;
import com.melvovio.kaigaidpoint.ui.top.TopGame;
import com.melvovio.kaigaidpoint.ui.top.TopMenuAlpha;
import com.melvovio.kaigaidpoint.ui.top.TopMenuBeta;
import com.melvovio.kaigaidpoint.ui.top.TopService;
import com.melvovio.kaigaidpoint.ui.top.TopTopBanner;
import com.melvovio.kaigaidpoint.ui.top.TopVideo;
import com.melvovio.kaigaidpoint.ui.top.TopWowContents;
import com.melvovio.kaigaidpoint.util.LoadDataUtil;
import com.melvovio.kaigaidpoint.util.NetworkCheckUtil;
import com.google.android.gms.tasks.Tasks;

import java.lang.ref.WeakReference;

public class TopFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Obtained from the activity's ViewModelProvider, so every fragment of the same activity gets
	 * this same instance.
	 */
	private TopViewModel model;
	/**
	 * Set only when the host activity implements TopEventListener; the network check, the refresh
	 * callback and most section helpers call back into it.
	 */
	private TopEventListener topEventListener;
	/**
	 * Kept as a field because its paging is started and stopped with the fragment's resume and
	 * pause.
	 */
	private TopTopBanner topTopBanner;
	private TopMenuAlpha topMenuAlpha;
	private TopMenuBeta topMenuBeta;
	private TopService topService;
	private TopWowContents topWowContents;
	private TopGame topGame;
	private TopVideo topVideo;
	private TopAppInBanner topAppInBanner;
	private TopBanner topBanner;
	private LayoutInflater layoutInflater;
	private View view;
	private FragmentActivity activity;
	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * True while layout passes should force the scroll view back to the top; onResume clears it
	 * one second after each resume.
	 */
	private boolean isAllowedToScrollToTop = true; // Used in scrollToTopForAndroid6().

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof TopEventListener) {
			topEventListener = (TopEventListener) context;
		}
	}

	// Called to have the fragment instantiate its user interface view.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutInflater = inflater;
		view = inflater.inflate(R.layout.fragment_main_top, container, false);
		// Scoped to the activity rather than the fragment, so the model outlives this fragment's
		// view.
		model = new ViewModelProvider(requireActivity()).get(TopViewModel.class);
		activity = getActivity();

		return view;
	}

	// Called immediately after onCreateView(LayoutInflater, ViewGroup, Bundle).
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		setLayout();
		setSwipeRefreshLayout();
		// Reset before registering the listener, because a flag left false by an earlier resume
		// would make the new listener remove itself on its first layout pass.
		isAllowedToScrollToTop = true;
		scrollToTopForAndroid6();
	}

	@Override
	public void onResume() {
		super.onResume();

		FirebaseManager.getInstance().screenView(Constants.VIEW_NAME.TOP);

		// topTopBanner is assigned in onViewCreated, which always runs before the first onResume.
		topTopBanner.startPaging();

		// Keep the scroll position at the top again on this resume if an earlier resume ended it.
		if (!isAllowedToScrollToTop) {
			isAllowedToScrollToTop = true;
			scrollToTopForAndroid6();
		}

		// Stop keeping the scroll position at the top one second after resuming.
		WeakReference<TopFragment> weakSelf = new WeakReference<>(this);
		// The handler uses the main looper because onResume runs on the main thread; the weak
		// reference keeps the pending post from holding a removed fragment in memory.
		new Handler().postDelayed(() -> {
			TopFragment self = weakSelf.get();
			if (self == null) return;

			// Clearing the flag does not remove the layout listener at once; it removes itself on
			// the next layout pass.
			self.isAllowedToScrollToTop = false;
		}, 1000);
	}

	@Override
	public void onPause() {
		super.onPause();

		topTopBanner.stopPaging();
	}

	@Override
	public void onRefresh() {
		if (!onRefreshCheckNetwork()) {
			return;
		}
		onRefreshLoadData();
	}

	private boolean onRefreshCheckNetwork() {
		boolean canLoadData = false;

		// The host is told to check the network before the local connectivity test below.
		topEventListener.checkNetwork(null);

		if (NetworkCheckUtil.isConnect(activity)) {
			canLoadData = true;
		}
		else {
			// The spinner is stopped here only when offline; when online it keeps running until
			// the load tasks complete.
			swipeRefreshLayout.setRefreshing(false);
		}

		return canLoadData;
	}

	private void onRefreshLoadData() {
		// The cast requires the host activity to be a BaseAppCompatActivity.
		LoadDataUtil loadData = new LoadDataUtil((BaseAppCompatActivity) activity);

		loadData.loadDataTop();
		// whenAll completes once every task has ended, whether it succeeded or failed, so the
		// spinner is stopped and the theme updated in both cases.
		Tasks.whenAll(loadData.getTaskList()).addOnCompleteListener(task -> {
			swipeRefreshLayout.setRefreshing(false);
			topEventListener.updateTheme();
		});
	}

	public void updateDPoint() {
		// A fresh TopMenuAlpha is built over the current view and model on each call, so this
		// needs onCreateView to have run first.
		new TopMenuAlpha(layoutInflater, view, model, activity, topEventListener).updateDPoint();
	}

	/**
	 * All sections are built once per view, in this order, on the same inflated layout.
	 */
	private void setLayout() {
		setTopMenuAlpha();
		setTopMenuBeta();
		setTopBanner();
		setService();
		setWowContents();
		setGame();
		setVideo();
		setAppInBanner();
		setBanner();
	}

	private void setTopMenuAlpha() {
		topMenuAlpha = new TopMenuAlpha(layoutInflater, view, model, activity, topEventListener);
		topMenuAlpha.setLayout();
	}

	private void setTopMenuBeta() {
		topMenuBeta = new TopMenuBeta(layoutInflater, view, model, activity, topEventListener);
		topMenuBeta.setLayout();
	}

	private void setTopBanner() {
		topTopBanner = new TopTopBanner(layoutInflater, view, model, activity);
		topTopBanner.execute();
	}

	private void setService() {
		topService = new TopService(layoutInflater, view, model, activity, topEventListener);
		topService.execute(); // Do not use TopService instance later.
	}

	private void setWowContents() {
		topWowContents = new TopWowContents(layoutInflater, view, model, activity, topEventListener);
		topWowContents.execute(); // Do not use TopWowContents instance later.
	}

	private void setGame() {
		topGame = new TopGame(layoutInflater, view, model, activity, topEventListener);
		topGame.execute(); // Do not use TopGame instance later.
	}

	private void setVideo() {
		topVideo = new TopVideo(layoutInflater, view, model, activity);
		topVideo.execute(); // Do not use TopVideo instance later.
	}

	private void setAppInBanner() {
		topAppInBanner = new TopAppInBanner(layoutInflater, view, model, activity, topEventListener);
		topAppInBanner.execute(); // Do not use TopAppInBanner instance later.
	}

	private void setBanner() {
		topBanner = new TopBanner(layoutInflater, view, model, activity);
		topBanner.execute(); // Do not use TopBanner instance later.
	}

	private void setSwipeRefreshLayout() {
		swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout_top);
		swipeRefreshLayout.setOnRefreshListener(this);
	}

	private void scrollToTopForAndroid6() {
		// Keep the scroll view at the top on every layout pass until scrolling is no longer forced.
		WeakReference<TopFragment> weakSelf = new WeakReference<>(this);
		NestedScrollView nestedScrollView = view.findViewById(R.id.nestedscrollview_top);
		// Example: resume at 0 ms, and every layout pass until 1000 ms scrolls to (0, 0); the
		// first pass after the flag is cleared unregisters the listener.
		nestedScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				TopFragment self = weakSelf.get();
				// Returns without unregistering when the fragment has been collected.
				if (self == null) return;

				if (!self.isAllowedToScrollToTop) {
					nestedScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					return;
				}

				nestedScrollView.scrollTo(0, 0);
			}});
	}
}
