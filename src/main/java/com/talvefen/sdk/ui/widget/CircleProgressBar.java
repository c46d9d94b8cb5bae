/*
 * Draws a ring progress indicator: a full track circle, an arc over it for the clamped share of
 * progress to maximum, and the whole-number percentage centred inside. Every size comes from the
 * smaller padded side at draw time, so the ring scales with the view, and the setters only store a
 * value and request a redraw.
 */
package com.talvefen.sdk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as the progress grows, with the percentage written in its middle.
 */
public class CircleProgressBar extends View {

    private static final int RING_COLOR = 0xFFDDDDDD;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    private int mMaxProgress = 100;
    /**
     * Volatile because setProgressNotInUiThread may write it from a background thread while onDraw
     * reads it on the UI thread.
     */
    private volatile int mProgress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int color = Color.rgb(34, 140, 255);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(RING_COLOR);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(color);
        mTextPaint.setColor(color);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMaxProgress(int maxProgress) {
        // Zero or negative maxima become 1, so the divisions in onDraw never divide by zero.
        mMaxProgress = maxProgress > 0 ? maxProgress : 1;
        invalidate();
    }

    /** The colour of the percentage text. */
    public void setTextRGBColor(int r, int g, int b) {
        mTextPaint.setColor(Color.rgb(r, g, b));
        invalidate();
    }

    /** Sets the progress from any thread; the ring is redrawn on the UI thread. */
    public void setProgressNotInUiThread(int progress) {
        mProgress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        if (size <= 0) {
            return;
        }
        float stroke = size / 16f;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        // Taking the stroke out of the diameter keeps it inside the view: size 160 gives stroke 10
        // and radius 75, and the stroke's outer edge reaches 80.
        float radius = (size - stroke) / 2f;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        mRingPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeWidth(stroke);
        canvas.drawCircle(cx, cy, radius, mRingPaint);

        int progress = Math.max(0, Math.min(mProgress, mMaxProgress));
        // Canvas angles start at three o'clock and grow clockwise, so -90 starts at the top;
        // progress 25 of 100 sweeps 90 degrees.
        canvas.drawArc(mOval, -90, 360f * progress / mMaxProgress, false, mProgressPaint);

        mTextPaint.setTextSize(size / 5f);
        // Integer division truncates, so 1 of 3 shows 33%.
        String text = (progress * 100 / mMaxProgress) + "%";
        // Ascent is negative and descent positive, so subtracting their average centres the glyphs
        // vertically on cy.
        float textY = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(text, cx, textY, mTextPaint);
    }
}
