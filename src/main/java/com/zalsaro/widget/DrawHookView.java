/*
 * Draws an animated check mark scaled to the view's own size. startDraw runs a 400ms animator from
 * 0 to 1, storing each value in mProgress and invalidating. onDraw turns that fraction into the
 * mark's two strokes: the short stroke during the first third, and the long stroke over the rest.
 */
package com.zalsaro.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalsaro.R;
import com.zalsaro.util.Utils;

/**
 * 对勾：startDraw 后以动画画出
 */
public class DrawHookView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float mProgress;

    public DrawHookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Utils.getColor(R.color.color_05c0fd));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void startDraw() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Stroke width follows the view width, e.g. a view 100px wide draws 10px strokes.
        mPaint.setStrokeWidth(w / 10);
        // 短边 (0.2w,0.5h)→(0.42w,0.72h) 占前 1/3，长边到 (0.8w,0.3h)
        float first = Math.min(mProgress * 3, 1);
        // first reaches 1 at mProgress 1/3 and stays there, so the short stroke is complete before
        // the long one begins.
        canvas.drawLine(0.2f * w, 0.5f * h, (0.2f + 0.22f * first) * w, (0.5f + 0.22f * first) * h, mPaint);
        if (mProgress > 1f / 3) {
            // Rescales the last two thirds to 0..1. At mProgress 2/3, second is 0.5 and the long
            // stroke ends at (0.61w, 0.51h); at 1 it reaches (0.8w, 0.3h).
            float second = (mProgress - 1f / 3) * 1.5f;
            canvas.drawLine(0.42f * w, 0.72f * h, (0.42f + 0.38f * second) * w, (0.72f - 0.42f * second) * h, mPaint);
        }
    }
}
