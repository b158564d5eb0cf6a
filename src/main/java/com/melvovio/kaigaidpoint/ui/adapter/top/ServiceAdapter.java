/*
 * Adapts a list of services to a RecyclerView. When a row is created, it sizes the card from the
 * screen width once. On each bind it passes the entry, plus whether the row is the first and the
 * last position, to ServiceViewHolder.init, which sets the image, the margins and the click
 * target.
 */
package com.melvovio.kaigaidpoint.ui.adapter.top;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.ServiceApp;

import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceViewHolder> {

    private List<ServiceApp> dataList;

    public ServiceAdapter(List<ServiceApp> dataList) {
        this.dataList = dataList;
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top_service_multiple, parent, false);

        // アイテムViewのレイアウト設定（画像・余白の比率指定等）
        setLayout(view);

        return new ServiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ServiceViewHolder holder, int position) {
        // In a one-item list, position 0 is marked as both first and last.
        holder.init(dataList.get(position), (position == 0) , position == dataList.size() -1);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    // ViewHolder.viewを作成する際にのみ実行
    private void setLayout (View view) {
        // 画面幅の取得
        Display display = ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The card size depends only on the screen width, so it is computed once per created view
        // rather than on each bind.
        Point point = new Point();
        display.getSize(point);
        int displayWidth = point.x;

        // CardViewの大きさをセット
        CardView cardView = view.findViewById(R.id.card_view_top_service_item_multiple);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) cardView.getLayoutParams();
        // Example: a 1080 px wide display gives a card 810 px wide and (int)(810 × 0.5555556) =
        // 450 px tall.
        layoutParams.width = (int)(displayWidth * 0.75F);  // 横幅は画面幅の0.75倍
        layoutParams.height = (int)(layoutParams.width * 0.5555556F);  // 縦幅は横幅の 0.5555556 倍
        cardView.setLayoutParams(layoutParams);
    }
}
