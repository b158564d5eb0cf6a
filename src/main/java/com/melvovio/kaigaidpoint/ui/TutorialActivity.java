/*
 * Runs the four-page tutorial by filling an activity-scoped TutorialViewModel with parallel lists
 * of video, title, description, next-label and skip-label resources, then showing them in a
 * ViewPager. Page fragments read those lists and call back through ViewPagerListener to advance,
 * skip to the last page, open the terms of use or the privacy policy, or end the tutorial. Ending
 * on the first boot clears the first-boot flag, stores EULA agreement and opens the top screen;
 * otherwise the activity just finishes. Page views are logged to Firebase with a parameter that
 * records whether the tutorial was reached on first boot or from the top screen.
 */
package com.melvovio.kaigaidpoint.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.viewmodel.TutorialViewModel;
import com.melvovio.kaigaidpoint.extension.ViewPagerListener;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.log.DcmLog;
import com.melvovio.kaigaidpoint.ui.adapter.TutorialViewPagerAdapter;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.melvovio.kaigaidpoint.util.StartActivityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TutorialActivity extends BaseAppCompatActivity implements ViewPagerListener {
    /**
	 * Constant
	 */
	private static final String TAG = TutorialActivity.class.getSimpleName();
	/**
	 * Model
	 */
	private TutorialViewModel viewModel;
	/**
	 * View
	 */
	private ViewPager viewPager;
	/**
	 * Variable
	 */
	private final Constants.VIEW_NAME viewName = Constants.VIEW_NAME.TUTORIAL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DcmLog.debug(TAG, "onCreate");
		setContentView(R.layout.activity_tutorial);
		// The ViewModel is filled before the UI is set up, because the page fragments created
		// through the adapter read their lists from it.
		setupViewModel();
		setupUI();
		FirebaseManager.getInstance().logEvent("dapp_guidance", null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FirebaseManager.getInstance().screenView(this.viewName);
	}

	@Override
	public void nextPage(int currentPosition) {
		viewPager.setCurrentItem(currentPosition + 1);
	}

	@Override
	public void skip() {
		skipToLastPage();
	}

	@Override
	public void pageEnd() {
		// On first boot the tutorial leads into the top screen; otherwise finishing returns to the
		// screen that opened it.
		if (PreferencesUtil.getIsFirstBoot(TutorialActivity.this)) {
			transitionToTopActivity();
		} else {
			finish();
		}
	}

	@Override
	public void transitionActivity() {
		// Opens the EULA screen with the terms-of-use view name as the "viewName" extra.
		Intent intent = new Intent(TutorialActivity.this, EulaActivity.class);
		intent.putExtra("viewName", Constants.VIEW_NAME.TERMS_OF_USE);
		startActivity(intent);
	}

	@Override
	public void showPrivacyPolicy() {
		startActivity(new Intent(this, PrivacyPolicySimpleVersion.class));
	}

	/**********
	 * setup *
	 * ********/
	private void setupViewModel() {
		// Activity-scoped, so TutorialFragment gets this same instance through requireActivity().
		this.viewModel = new ViewModelProvider(this).get(TutorialViewModel.class);

		// The five lists are indexed by page position and must stay the same length; the image
		// list's size sets the page count used by the fragment and by skipToLastPage().
		this.viewModel.setImageList(new ArrayList<>(Arrays.asList(
				R.raw.tutorial1,
				R.raw.tutorial2,
				R.raw.tutorial3,
				R.raw.tutorial4
		)));
		this.viewModel.setTitleList(new ArrayList<>(Arrays.asList(
				R.string.KDP_002_A_1,
				R.string.KDP_002_B_1,
				R.string.KDP_002_C_1,
				R.string.KDP_002_D_1
		)));
		this.viewModel.setDescriptionList(new ArrayList<>(Arrays.asList(
				R.string.KDP_002_A_2,
				R.string.KDP_002_B_2,
				R.string.KDP_002_C_2,
				R.string.KDP_002_D_2
		)));
		this.viewModel.setNextList(new ArrayList<>(Arrays.asList(
				R.string.KDP_002_A_3,
				R.string.KDP_002_B_3,
				R.string.KDP_002_C_3,
				R.string.KDP_002_D_4
		)));
		this.viewModel.setSkipList(new ArrayList<>(Arrays.asList(
				R.string.KDP_002_A_4,
				R.string.KDP_002_B_4,
				R.string.KDP_002_C_4,
				R.string.KDP_002_D_3
		)));
	}

	private void setupUI() {
		this.viewPager = findViewById(R.id.view_pager);
		// This anonymous listener goes to the adapter, while each TutorialFragment takes its own
		// listener from the host activity in onAttach.
		TutorialViewPagerAdapter adapter =
				new TutorialViewPagerAdapter(getSupportFragmentManager(), 1, this,
						new ViewPagerListener() {
							@Override
							public void nextPage(int currentPosition) {
								viewPager.setCurrentItem(currentPosition + 1);
							}

							@Override
							public void skip() {
								skipToLastPage();
							}

							@Override
							public void pageEnd() {
								if (PreferencesUtil.getIsFirstBoot(TutorialActivity.this)) {
									transitionToTopActivity();
								} else {
									finish();
								}
							}

							@Override
							public void transitionActivity() {
								Intent intent = new Intent(TutorialActivity.this, EulaActivity.class);
								intent.putExtra("viewName", Constants.VIEW_NAME.TERMS_OF_USE);
								startActivity(intent);
							}

							@Override
							public void showPrivacyPolicy() {
								Intent intent = new Intent(TutorialActivity.this, PrivacyPolicySimpleVersion.class);
								startActivity(intent);
							}
						});
		
		viewPager.setAdapter(adapter);

		// One bundle carries the preceding-screen parameter for every page event below: the
		// tutorial name on first boot, the top screen name otherwise.
		Bundle bundle = new Bundle();
		if (PreferencesUtil.getIsFirstBoot(this)) {
			bundle.putString("tutorial_before_eula_before_page_url", Constants.VIEW_NAME.TUTORIAL.getName());
		}
		else {
			bundle.putString("tutorial_before_eula_before_page_url", Constants.VIEW_NAME.TOP.getName());
		}
		// Page 0 is logged here because onPageSelected reports only later changes of selection,
		// not the page shown first.
		FirebaseManager.getInstance().logEvent("tutorial_before_eula_0", bundle);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Positions beyond 3 log nothing, so a fifth page would need its own case.
				switch (position) {
					case 0 :
						FirebaseManager.getInstance().logEvent("tutorial_before_eula_0", bundle);
						break;
					case 1 :
						FirebaseManager.getInstance().logEvent("tutorial_before_eula_1", bundle);
						break;
					case 2 :
						FirebaseManager.getInstance().logEvent("tutorial_before_eula_2", bundle);
						break;
					case 3 :
						FirebaseManager.getInstance().logEvent("tutorial_before_eula_3", bundle);
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/***********
	 * private *
	 * *********/
	private void skipToLastPage() {
		// The list is read from the ViewModel rather than a fixed count; with null nothing
		// happens.
		List<Integer> images = viewModel.getImageList().getValue();
		if (images == null) {
			return;
		}
		// Example: four images select index 3, the last page.
		viewPager.setCurrentItem(images.size() - 1);
	}

	private void transitionToTopActivity() {
		// The first-boot flag is cleared and EULA agreement stored before the top screen starts,
		// so later runs of the tutorial take the finish() branch of pageEnd.
		PreferencesUtil.setIsFirstBoot(TutorialActivity.this, false);
		PreferencesUtil.setEulaAgreed(TutorialActivity.this);
		new StartActivityUtil(TutorialActivity.this).top(this.viewName);
		finish();
	}
}
