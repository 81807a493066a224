/*
 * Draws one month as a seven-column grid of 44dp cells. The first row is a white weekday header
 * starting on Sunday, followed by one row per week. setCalendar copies the given calendar and
 * moves it to day 1, so its DAY_OF_WEEK gives the blank cells before the first day; getRows,
 * onMeasure and onDraw all rely on that. Sign-in marks come from DayManager's static sets, read by
 * day number on each draw, so changes there show on the next draw.
 */
package com.zalsaro.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

/**
 * 签到日历：画出给定月份，已签到日为蓝色实心圆，漏签日为灰色字，今天加圈
 */
public class CalendarView extends View {

    /**
     * Header labels in Calendar's Sunday-first order, matching the DAY_OF_WEEK minus 1 column
     * index.
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private Calendar mCalendar = Calendar.getInstance();

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(14 * mDensity);
    }

    /**
     * 显示该日历所在的年月
     */
    public void setCalendar(Calendar calendar) {
        // Cloned, so later changes to the caller's calendar do not move the shown month.
        // requestLayout is needed because the number of week rows can change.
        mCalendar = (Calendar) calendar.clone();
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
        requestLayout();
        invalidate();
    }

    /**
     * 第一行为星期，之后每周一行
     */
    private int getRows() {
        // offset is the count of blank cells before day 1: 0 for Sunday up to 6 for Saturday.
        // Example: a 31-day month starting on Saturday gives (6 + 31 + 6) / 7 = 6 week rows, plus
        // the header, for 7.
        int offset = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        return 1 + (offset + mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is the row count times 44dp; width comes straight from the spec.
        setMeasuredDimension(width, (int) (getRows() * 44 * mDensity));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float cellHeight = 44 * mDensity;
        float textOffset = (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        mTextPaint.setColor(Color.WHITE);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cellWidth * (i + 0.5f), cellHeight / 2 - textOffset, mTextPaint);
        }
        Calendar now = Calendar.getInstance();
        // Today's outline is drawn only when the shown month has the current year and month.
        boolean isCurrentMonth = now.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)
                && now.get(Calendar.MONTH) == mCalendar.get(Calendar.MONTH);
        int offset = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        int days = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        float radius = Math.min(cellWidth, cellHeight) * 0.4f;
        for (int day = 1; day <= days; day++) {
            // index counts cells from the first week row. Day 1 on a Wednesday (offset 3) sits in
            // column 3, row 0. The extra 1.5 rows skip the header and reach the cell's middle.
            int index = offset + day - 1;
            float x = cellWidth * (index % 7 + 0.5f);
            float y = cellHeight * (index / 7 + 1.5f);
            // The filled circle is drawn first, so the outline and the number stay on top of it.
            if (DayManager.isSigned(day)) {
                mCirclePaint.setStyle(Paint.Style.FILL);
                mCirclePaint.setColor(Color.parseColor("#05C0FD"));
                canvas.drawCircle(x, y, radius, mCirclePaint);
            }
            if (isCurrentMonth && day == now.get(Calendar.DAY_OF_MONTH)) {
                mCirclePaint.setStyle(Paint.Style.STROKE);
                mCirclePaint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, radius, mCirclePaint);
            }
            // Only days in the unsigned set turn gray, even if they are also in the signed set;
            // all other days draw white.
            mTextPaint.setColor(DayManager.isUnsigned(day) ? Color.parseColor("#CAC8C8") : Color.WHITE);
            canvas.drawText(String.valueOf(day), x, y - textOffset, mTextPaint);
        }
    }
}
