/*
 * Shows one tutorial page, chosen by the "position" argument, from the lists the host activity
 * placed in the shared TutorialViewModel. onCreateView draws an indicator dot per page, loads the
 * page's raw video, texts and button labels, and wires the buttons to the host's
 * ViewPagerListener; the last page swaps the skip button for terms and policy links on first boot,
 * or for a closing label otherwise. The video starts looping on resume and is hidden and stopped
 * on pause and stop.
 */
package com.melvovio.kaigaidpoint.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.viewmodel.TutorialViewModel;
import com.melvovio.kaigaidpoint.extension.ViewPagerListener;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

import java.util.List;

public class TutorialFragment extends Fragment {
	/**
	 * Member
	 */
	private TutorialViewModel tutorialViewModel;
	private Activity activity;
	private ViewPagerListener listener;
	private View view;
	/**
	 * Zero-based page index used to pick an entry from every list.
	 */
	private int tutorialPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Arguments must be set by the creator; a missing "position" key reads as 0.
		this.tutorialPosition = getArguments().getInt("position");

		this.view = inflater.inflate(R.layout.fragment_tutorial, container, false);
		this.activity = getActivity();
		// The same activity-scoped instance the host filled, so the lists are shared across all
		// pages.
		this.tutorialViewModel = new ViewModelProvider(requireActivity()).get(TutorialViewModel.class);

		List<Integer> images = this.tutorialViewModel.getImageList().getValue();
		List<Integer> titleList = this.tutorialViewModel.getTitleList().getValue();
		List<Integer> descriptionList = this.tutorialViewModel.getDescriptionList().getValue();
		List<Integer> nextList = this.tutorialViewModel.getNextList().getValue();
		List<Integer> skipList = this.tutorialViewModel.getSkipList().getValue();
		
		// If any list is missing, only the bare layout is returned, with no content and no click
		// listeners.
		if (images == null ||
			titleList == null ||
			descriptionList == null ||
			nextList == null ||
			skipList == null
		) {
			return this.view;
		}

		LinearLayout indicatorLayout = this.view.findViewById(R.id.indicator);
		// Existing children are cleared so the indicator holds exactly one dot per page.
		indicatorLayout.removeAllViews();
		LinearLayout.LayoutParams layoutParams =
				new LinearLayout.LayoutParams(
						getResources().getDimensionPixelSize(R.dimen.tutorial_dot_size),
						getResources().getDimensionPixelSize(R.dimen.tutorial_dot_size));
		// Example: position 1 with four images gives unselected, selected, unselected, unselected.
		for (int i = 0; i < images.size(); i++) {
			View indicator = getLayoutInflater().inflate(R.layout.item_indicator_dot, null);
			indicator.setLayoutParams(layoutParams);
			if (i == this.tutorialPosition){
				indicator.setBackground(this.view.getResources().getDrawable(R.drawable.indicator_selected));
			} else {
				indicator.setBackground(this.view.getResources().getDrawable(R.drawable.indicator_unselected));
			}
			indicatorLayout.addView(indicator);
		}

		VideoView videoThumbnailView = this.view.findViewById(R.id.tutorial_video);
		// Builds an android.resource URI from the package name and the raw resource id of this
		// page's video.
		Uri videoScheme = Uri.parse("android.resource://" + this.activity.getPackageName() + "/" + images.get(this.tutorialPosition));
		videoThumbnailView.setVideoURI(videoScheme);
		// Draw the video surface on top of the window.
		videoThumbnailView.setZOrderOnTop(true);

		TextView titleText = this.view.findViewById(R.id.tutorial_title);
		titleText.setText(titleList.get(this.tutorialPosition));

		TextView descriptionText = this.view.findViewById(R.id.tutorial_description);
		descriptionText.setText(descriptionList.get(this.tutorialPosition));

		TextView nextButton = this.view.findViewById(R.id.next_button);
		nextButton.setText(nextList.get(this.tutorialPosition));

		nextButton.setOnClickListener(v -> {
			// Example: with four pages, position 2 gives 3 < 4 and advances, while position 3
			// gives 4 < 4 false and ends the tutorial.
			if (this.tutorialPosition + 1 < images.size()){
				listener.nextPage(this.tutorialPosition);
			} else {
				listener.pageEnd();
			}
		});

		TextView termsText = this.view.findViewById(R.id.terms);
		termsText.setOnClickListener(v -> {
			FirebaseManager.getInstance().logEvent("tutorial_before_eula_tap_skip", null);
			listener.transitionActivity();
		});
		TextView policyText = this.view.findViewById(R.id.policy);
		policyText.setOnClickListener(v -> listener.showPrivacyPolicy());

		TextView skipButton = this.view.findViewById(R.id.skip);
		skipButton.setText(skipList.get(this.tutorialPosition));

		skipButton.setOnClickListener(v -> {
			FirebaseManager.getInstance().logEvent("tutorial_before_eula_tap_skip", null);
			listener.skip();
		});

		// Last page: the skip button is hidden, and the terms and policy links appear only on
		// first boot.
		if (this.tutorialPosition + 1 == images.size()) {
			skipButton.setVisibility(View.GONE);
			if (PreferencesUtil.getIsFirstBoot(this.activity)){
				termsText.setVisibility(View.VISIBLE);
				policyText.setVisibility(View.VISIBLE);
			} else {
                // Outside first boot the next button's label is replaced with the closing text.
                nextButton.setText(R.string.KDP_002_D_5);
				termsText.setVisibility(View.GONE);
				policyText.setVisibility(View.GONE);
			}
		} else {
			skipButton.setVisibility(View.VISIBLE);
			termsText.setVisibility(View.GONE);
			policyText.setVisibility(View.GONE);
		}

		return this.view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The listener comes from the host activity; the click handlers above call it.
		if (context instanceof ViewPagerListener) {
			this.listener = (ViewPagerListener) context;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The view is found again on each resume, since the view from onCreateView is kept in a
		// field.
		final VideoView mVideoView = this.view.findViewById(R.id.tutorial_video);
		mVideoView.setVisibility(View.VISIBLE);
		// Shown and started on resume, to match onPause and onStop, which hide and stop it.
		mVideoView.start();

		mVideoView.setOnCompletionListener(
				mediaPlayer -> {  // 再生完了時の処理を実装
					mVideoView.seekTo(0);
					mVideoView.start();  // 最初に戻って再生開始
				});
	}

	@Override
	public void onPause() {
		super.onPause();
		final VideoView mVideoView = this.view.findViewById(R.id.tutorial_video);
		// Hidden as well as stopped, since the surface is drawn on top of the window.
		mVideoView.setVisibility(View.INVISIBLE);
		mVideoView.stopPlayback();
	}

	@Override
	public void onStop() {
		super.onStop();
		final VideoView mVideoView = this.view.findViewById(R.id.tutorial_video);
		mVideoView.setVisibility(View.INVISIBLE);
		mVideoView.stopPlayback();
	}
}
