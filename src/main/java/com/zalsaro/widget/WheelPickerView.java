/*
 * A vertical wheel picker that draws string items centred in rows 40dp high, in a view five rows
 * tall, with the selected item on the middle line. During a drag, touch moves only set a drawing
 * offset. On release, the drag distance is rounded to whole rows and the new index is clamped to
 * the list. The listener fires only if the selection changed. setItems and setSelectedItem change
 * the selection without calling the listener.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动选择一项，松手后停在最近的一项并回调 OnScrollListener
 */
public class WheelPickerView extends View {

    /**
     * Number of rows the view is tall; only onMeasure uses it.
     */
    private static final int VISIBLE_ITEMS = 5;

    public interface OnScrollListener {
        void onScroll(int position, String item);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Row height in pixels, 40dp. It drives the measured height, the row positions in onDraw and
     * the drag-to-row rounding.
     */
    private final float mItemHeight;
    private List<String> mItems = new ArrayList<>();
    private int mSelected;
    /**
     * 拖动中的偏移（像素），向上拖为负
     */
    private float mOffset;
    private float mDownY;
    private OnScrollListener mOnScrollListener;

    public WheelPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mItemHeight = 40 * density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(16 * density);
    }

    public void setItems(List<String> items) {
        // The list is copied, so later changes to the caller's list do not reach the wheel. The
        // selection resets to the first item.
        mItems = new ArrayList<>(items);
        mSelected = 0;
        invalidate();
    }

    /**
     * 选中该项；为 null 或不在列表中时不变
     */
    public void setSelectedItem(String item) {
        // indexOf finds the first equal item, so with duplicates the earliest copy is selected.
        int index = mItems.indexOf(item);
        if (index >= 0) {
            mSelected = index;
            invalidate();
        }
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always five rows, e.g. 400px at density 2; the width is the spec's size as
        // given.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (mItemHeight * VISIBLE_ITEMS));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                // Returning true on down claims the gesture, so the move and up events come to
                // this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Offset is measured from the down point: dragging down gives a positive offset
                // and brings earlier items toward the centre.
                mOffset = event.getY() - mDownY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Example: with 80px rows, selection 3 and a release 130px above the down point,
                // -1.625 rounds to -2, giving position 5 before clamping.
                int position = mSelected - Math.round((event.getY() - mDownY) / mItemHeight);
                // With an empty list this yields 0, because min gives -1 or less and max raises it
                // to 0. The isEmpty check below stops that index from being used.
                position = Math.max(0, Math.min(mItems.size() - 1, position));
                mOffset = 0;
                invalidate();
                if (!mItems.isEmpty() && position != mSelected) {
                    mSelected = position;
                    if (mOnScrollListener != null) {
                        mOnScrollListener.onScroll(position, mItems.get(position));
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        // Ascent is negative, so half of descent plus ascent is the offset from baseline to text
        // middle; subtracting it centres each item on its row line.
        float textOffset = (mPaint.descent() + mPaint.ascent()) / 2;
        for (int i = 0; i < mItems.size(); i++) {
            float y = centerY + (i - mSelected) * mItemHeight + mOffset;
            // Skips items whose row line is more than one row beyond the top or bottom edge.
            if (y < -mItemHeight || y > getHeight() + mItemHeight) {
                continue;
            }
            // The item within half a row of the centre is drawn dark and the rest gray, so the
            // highlight moves with the drag.
            mPaint.setColor(Math.abs(y - centerY) < mItemHeight / 2 ? Color.parseColor("#222222") : Color.parseColor("#999999"));
            canvas.drawText(mItems.get(i), getWidth() / 2f, y - textOffset, mPaint);
        }
    }
}
