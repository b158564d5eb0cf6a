/*
 * Plays one YouTube video whose id arrives in the VIDEO_ID intent extra, showing an animated
 * loading image until the player reports the video loaded. A timer started alongside player
 * initialization acts as a timeout: if it fires first, or initialization fails, loading stops and
 * an error dialog is shown whose button closes the activity. Callbacks hold the activity only
 * weakly, and onDestroy cancels the timer and drops pending handler posts.
 */
package com.melvovio.kaigaidpoint.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerActivity extends YouTubeBaseActivity {
	/**
	 * Constant
	 */
	private final String TAG = VideoPlayerActivity.class.getSimpleName();
	/**
	 * Intent extra key that callers must set to the video id to play.
	 */
	public static final String VIDEO_ID = "videoId";
	private final String API_KEY = "YOUR_YOUTUBE_API_KEY";
	/**
	 * Variable
	 */
	private final Constants.VIEW_NAME viewName = Constants.VIEW_NAME.DEFAULT;
	/**
	 * View
	 */
	private YouTubePlayerView youTubePlayerView;
	private ConstraintLayout loadingImageViewContainer;
	/**
	 * 実装
	 */
	private Timer timer;
	/**
	 * Created during construction on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		this.youTubePlayerView = findViewById(R.id.view_youtube);
		this.loadingImageViewContainer = findViewById(R.id.loading_gif_container);
		setupUI();
		setupTimer();
		setupLoadingGif();
	}

	private void setupUI() {
		final String videoId = getIntent().getStringExtra(VIDEO_ID);

		WeakReference<VideoPlayerActivity> weakSelf = new WeakReference<>(this);
		YouTubePlayer.OnInitializedListener listener = new YouTubePlayer.OnInitializedListener() {
			@Override
			public void onInitializationSuccess(YouTubePlayer.Provider provider,
												YouTubePlayer player, boolean wasRestored) {

				// The video id is loaded as soon as the player is ready.
				player.loadVideo(videoId);
				player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
					@Override
					public void onLoading() {
					}

					@Override
					public void onLoaded(String loadedVideoId) {
						VideoPlayerActivity self = weakSelf.get();
						if (self == null) return;

						// A successful load reveals the player and cancels the timeout through
						// stopLoading().
						self.youTubePlayerView.setVisibility(View.VISIBLE);
						self.stopLoading();
					}

					@Override
					public void onAdStarted() {
					}

					@Override
					public void onVideoStarted() {
					}

					@Override
					public void onVideoEnded() {
					}

					@Override
					public void onError(YouTubePlayer.ErrorReason errorReason) {
					}
				});
			}

			@Override
			public void onInitializationFailure(YouTubePlayer.Provider provider,
												YouTubeInitializationResult youTubeInitializationResult) {
				VideoPlayerActivity self = weakSelf.get();
				if (self == null) return;

				// Initialization failure ends loading and shows the same error dialog as the
				// timeout.
				self.stopLoading();
				self.showErrorDialog();
			}
		};
		this.youTubePlayerView.initialize(API_KEY, listener);
	}

	private void setupTimer() {
		// The timer is created once here and released to null by stopLoading() or onDestroy().
		if (this.timer == null) {
			this.timer = new Timer();
		}

		WeakReference<VideoPlayerActivity> weakSelf = new WeakReference<>(this);
		// TimerTask runs on the timer's background thread, so the UI work is posted to the
		// main-thread handler.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				VideoPlayerActivity self = weakSelf.get();
				if (self == null) return;

				// The reference is checked again inside the post, because the activity may be
				// collected between the two threads.
				self.handler.post(() -> {
					VideoPlayerActivity self2 = weakSelf.get();
					if (self2 == null) return;

					self2.stopLoading();
					self2.showErrorDialog();
				});
			}
		}, Constants.YOUTUBE_LOADING_TIMEOUT_MILLISECONDS);
	}

	private void setupLoadingGif() {
		ImageView imageView = findViewById(R.id.loading_gif);
		// Glide plays the raw loading animation in the image view while the video loads.
		Glide.with(this).load(R.raw.loading).into(imageView);
	}

	@Override
	protected void onDestroy() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
		// Removes any timeout post still queued, so no dialog is shown after destruction.
		this.handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void stopLoading() {
		// The timer is already gone when loading was stopped by the timeout.
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
		// Hiding the container removes the loading animation from view.
		this.loadingImageViewContainer.setVisibility(View.GONE);
	}

	private void showErrorDialog() {
		// The dialog's single button finishes the activity, returning to the previous screen.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.network_nothing_title))
				.setMessage(getString(R.string.network_nothing_message))
				.setPositiveButton(getString(R.string.error_A_5),
						(dialog, which) -> finish())
				.show();
	}
}
