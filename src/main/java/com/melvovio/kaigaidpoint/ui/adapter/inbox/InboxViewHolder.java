/*
 * Caches the views of one inbox row and offers setters that the adapter calls while binding, each
 * writing one part of the row. A click anywhere on the row reports the holder's current adapter
 * position to the listener passed in. This lets the adapter resolve the item at tap time rather
 * than at the position it was bound at.
 */
package com.melvovio.kaigaidpoint.ui.adapter.inbox;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.util.ImageCache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class InboxViewHolder extends RecyclerView.ViewHolder {
    /**
     * Year, month and day separated by spaced slashes, with month and day zero-padded to two
     * digits.
     */
    private static final String DATE_FORMAT = "yyyy / MM / dd";

    private final TextView dateTextView;
    private final TextView titleTextView;
    private final TextView textView;
    private final ImageView imageView;
    private final ImageView newImageView;
    private final ImageView arrowRight;

    public interface EventListener {
        void onItemClicked(View view, int position);
    }

    public InboxViewHolder(final View view, final EventListener listener) {
        super(view);

        dateTextView = view.findViewById(R.id.dateTextView);
        titleTextView = view.findViewById(R.id.titleTextView);
        textView = view.findViewById(R.id.textView);
        imageView = view.findViewById(R.id.imageView);
        newImageView = view.findViewById(R.id.newImageView);
        arrowRight = view.findViewById(R.id.arrowRight);

        view.setOnClickListener(view1 -> listener.onItemClicked(view1, getAdapterPosition()));

    }

    public void setDate(Date date) {
        // A null date clears the text, so a recycled row does not keep the previous item's date.
        if (date == null) {
            dateTextView.setText("");
            return;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.JAPAN);
        String dateText = sdf.format(date);
        dateTextView.setText(dateText);
    }

    public void setThumbnail(String thumbnailImageUrl) {
        ImageCache.getInstance().load(thumbnailImageUrl, imageView);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setNewItem(boolean isNewItem) {
        if (isNewItem) {
            newImageView.setVisibility(View.VISIBLE);
        } else {
            // GONE collapses the badge's space, unlike the arrow below, which is made INVISIBLE
            // and keeps its space.
            newImageView.setVisibility(View.GONE);
        }
    }

    public void setArrowVisibility(boolean isVisible) {
        arrowRight.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }
}
