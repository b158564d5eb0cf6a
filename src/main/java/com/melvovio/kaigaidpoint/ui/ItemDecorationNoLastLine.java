/*
 * Draws the given divider drawable under each visible RecyclerView row except the last visible
 * one. Each divider spans the width inside the list's horizontal padding, starts at the row's
 * bottom plus its bottom margin, and is as tall as the drawable's intrinsic height.
 */
package com.melvovio.kaigaidpoint.ui;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemDecorationNoLastLine extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public ItemDecorationNoLastLine(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        // The loop stops one short of childCount, so the last attached child gets no line. With 3
        // children, dividers are drawn under children 0 and 1; with 0 or 1 children, nothing is
        // drawn. Children are the attached views, so this is the last row on screen and not
        // necessarily the adapter's last item.
        for (int i = 0; i < (childCount - 1); i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
