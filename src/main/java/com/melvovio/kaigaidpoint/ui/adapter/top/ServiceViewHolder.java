/*
 * Binds one service item: it loads the thumbnail, sets horizontal margins from the screen width
 * and from whether the item is first or last, and delegates tap handling to ServiceOnClickListener
 * with the "top_tap_service_banner" event.
 */
package com.melvovio.kaigaidpoint.ui.adapter.top;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.ServiceApp;
import com.melvovio.kaigaidpoint.util.ImageCache;

public class ServiceViewHolder extends RecyclerView.ViewHolder {

    private ServiceApp data;

    private final ConstraintLayout layout;
    private final ImageView imageView;

    public ServiceViewHolder(View view) {
        super(view);

        layout = view.findViewById(R.id.layout_top_service_item_multiple);
        imageView = view.findViewById(R.id.imageview_top_service_item_multiple);
    }

    /**
     * Runs on every bind; the margins and the listener are recomputed because a recycled holder
     * may have been first or last before.
     */
    public void init(ServiceApp data, boolean isFirstPosition, boolean isEndPosition) {
        this.data = data;

        setLayout(isFirstPosition, isEndPosition);
    }

    private void setLayout(boolean isFirstPosition, boolean isEndPosition) {
        // サムネイル画像をセット
        setThumbnailImage();

        // 余白をセット
        setMargins(isFirstPosition, isEndPosition);

        // ServiceOnClickListener でサービスごとのOnClickの挙動をセット
        ServiceOnClickListener.apply(imageView, data, "top_tap_service_banner");
    }

    private void setThumbnailImage() {
        // サムネイル画像をセット
        ImageCache.getInstance().load(data.getThumbnailImageUrl(), imageView);
    }

    /**
     * Casts layout's params to RecyclerView.LayoutParams, which holds only while layout is the
     * view the RecyclerView holds directly.
     */
    private void setMargins(boolean isFirstPosition, boolean isEndPosition) {
        // 画面幅の取得
        Display display = ((WindowManager) this.itemView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int displayWidth = point.x;

        // マージンをセット
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) layout.getLayoutParams();
        // Example on a 1080 px display: the first item gets a 54 px left margin and the others 57
        // px; only the last item gets a 54 px right margin, so a single item gets 54 px on both
        // sides.
        layoutParams.setMargins(
                (int) (displayWidth * (isFirstPosition ? 0.050666668F : 0.053333335F)), // 左側のマージン（最初の要素だけ0.050666668倍）
                0, // 上側のマージン（ 0 ）
                (int) (isEndPosition ? displayWidth * 0.050666668F : 0), // 右側のマージン（最後の要素だけ0.050666668倍）
                0 // 下側のマージン（ 0 ）
        );
        layout.setLayoutParams(layoutParams);
    }
}
