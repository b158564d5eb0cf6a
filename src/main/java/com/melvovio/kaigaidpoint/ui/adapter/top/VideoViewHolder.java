/*
 * Binds one VideoApp banner to a recycled RecyclerView row. init stores the item, hides both
 * overlay icons, then sets the caption, loads the thumbnail through ImageCache and picks a click
 * behaviour from getLinkDestination. Destination 3 shows the arrow and opens the intro video
 * screen by getId. Destination 5 shows the play icon and opens the player by getVideoId. Any other
 * value leaves the row with no click listener. Each click path logs an analytics event and
 * disables the row for one second before starting the screen.
 */
package com.melvovio.kaigaidpoint.ui.adapter.top;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.VideoApp;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.util.ImageCache;
import com.melvovio.kaigaidpoint.util.StartActivityUtil;

import java.lang.ref.WeakReference;

/**
 * スライド型画像表示用のViewHolder
 */
public class VideoViewHolder extends RecyclerView.ViewHolder {

    /**
     * 表示する動画バナーのデータ
     */
    private VideoApp videoApp;
    /**
     * XMLのルート要素
     */
    private final View itemView;
    /**
     * 主画像エリア
     */
    private final ImageView mainImage;
    /**
     * 一行テキストエリア
     */
    private final TextView textView;
    /**
     * メディア再生エリア
     */
    private final ImageView mediaPlay;
    /**
     * 矢印マーク
     */
    private final ImageView arrow;
    /**
     * View生成元Activity
     */
    private final Context context;

    // ViewHolderのコンストラクタを作成
    public VideoViewHolder(@NonNull View itemView) {
        // Views are looked up once per holder, so each later bind only sets values and never
        // searches the tree again.
        super(itemView);
        this.itemView = itemView;
        mainImage = itemView.findViewById(R.id.imageview_top_video_item_mainimage);
        textView = itemView.findViewById(R.id.textview_top_video_item);
        mediaPlay = itemView.findViewById(R.id.imageview_top_video_item_mediaplay);
        arrow = itemView.findViewById(R.id.imageview_top_video_item_arrow);
        context = itemView.getContext();
    }

    public void init(VideoApp item) {
        this.videoApp = item;
        // Holders are reused, so both icons are reset on every bind; otherwise a row that last
        // showed the arrow would keep it for an item of another destination. INVISIBLE keeps their
        // layout space, unlike GONE.
        mediaPlay.setVisibility(View.INVISIBLE);
        arrow.setVisibility(View.INVISIBLE);
        setLayout();
    }

    private void setLayout() {
        setCaptionTitle();
        setThumbnailImage();
        checkViewType();
    }

    private void setCaptionTitle() {
        textView.setText(videoApp.getCaptionTitle());
    }

    private void setThumbnailImage() {
        ImageCache.getInstance().load(videoApp.getThumbnailImageUrl(), mainImage);
    }

    private void checkViewType() {
        // Clears the listener left by an earlier bind, so a reused row bound to a destination
        // other than 3 or 5 is not clickable.
        itemView.setOnClickListener(null);
        // Only the values 3 and 5 are matched. For example, 3 leads to setViewTypeGamma, while a
        // value such as 1 runs no case and stays unclickable.
        switch (videoApp.getLinkDestination()) {
            // ガンマ用レイアウトのセット
            case 3:
                setViewTypeGamma();
                break;
            // ε用レイアウトのセット
            case 5:
                setViewTypeEpsilon();
                break;
        }
    }

    private void setViewTypeGamma() {
        arrow.setVisibility(View.VISIBLE);
        // MEMO:thisのリークを防ぐためWeakReferenceを使う
        WeakReference<VideoViewHolder> weakReference = new WeakReference<>(this);
        // ClickListenerを設置
        itemView.setOnClickListener(view -> {
            // The listener holds the holder only weakly; once the holder is collected, a tap does
            // nothing.
            VideoViewHolder holder = weakReference.get();
            if (holder == null) {
                return;
            }
            // Logging and disabling run before the screen starts, so a quick second tap within the
            // second is ignored.
            holder.onClickVideo(view);
            // videoApp is read at click time, so a rebound holder uses its current item, not the
            // one bound when the listener was set.
            String videoId = holder.videoApp.getId();
            StartActivityUtil startActivityUtil = new StartActivityUtil(holder.context);
            startActivityUtil.serviceIntroductionVideo(videoId);
        });
    }

    private void setViewTypeEpsilon() {
        mediaPlay.setVisibility(View.VISIBLE);
        // MEMO:thisのリークを防ぐためWeakReferenceを使う
        WeakReference<VideoViewHolder> weakReference = new WeakReference<>(this);
        // ClickListenerを設置
        itemView.setOnClickListener(view -> {
            VideoViewHolder holder = weakReference.get();
            if (holder == null) {
                return;
            }
            holder.onClickVideo(view);
            StartActivityUtil startActivityUtil = new StartActivityUtil(holder.context);
            // This path passes getVideoId to the player, while logging in onClickVideo still uses
            // getId.
            startActivityUtil.videoPlayer(holder.videoApp.getVideoId());
        });
    }

    private void onClickVideo(View view) {
        // The event is the same for both destinations and is told apart only by the item id.
        FirebaseManager.getInstance().logEventWithId("top_tap_videos_banner", videoApp.getId());
        // 多重押し防止
        view.setEnabled(false);
        // 1000ミリ秒後にタップを有効に戻す
        new Handler().postDelayed(() -> {
            // The Handler is bound to the looper of the thread that created it, which is the main
            // thread here because click callbacks arrive there. The view is re-enabled even if the
            // row was rebound meanwhile.
            view.setEnabled(true);
            }, 1000);
    }
}
