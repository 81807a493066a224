/*
 * Draws a 1px line in color_e6e6e6 under each visible RecyclerView row. getItemOffsets reserves
 * one pixel below every item, and onDraw paints a rectangle into that gap.
 */
package com.zalsaro.ui.itemDecoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalsaro.R;
import com.zalsaro.util.Utils;

/**
 * 每行下方一条 1px 的分隔线
 */
public class ColorDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();

    public ColorDividerItemDecoration() {
        mPaint.setColor(Utils.getColor(R.color.color_e6e6e6));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Reserving the pixel keeps the line from covering the next row's content.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The line spans the parent's width inside its left and right padding, running from
            // the child's bottom to one pixel below it.
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                    child.getBottom() + 1, mPaint);
        }
    }
}
