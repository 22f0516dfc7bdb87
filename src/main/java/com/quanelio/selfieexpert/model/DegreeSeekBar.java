/*
 * A custom view that both draws the scale and turns touches into values. A drag measures the
 * finger's travel from where it went down, converts it at one degree per 10 dp, clamps it to the
 * range, and redraws. Listeners hear the start, each whole-degree change and the end.
 * setCurrentDegrees and setDegreeRange change the value without notifying the listener.
 */
package com.quanelio.selfieexpert.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal scale of whole degrees that scrolls under a fixed centre mark: dragging left raises
 * the value, dragging right lowers it, within the range.
 */
public class DegreeSeekBar extends View {

    public interface ScrollingListener {
        void onScrollStart();

        void onDegreeChanged(int degrees);

        void onScrollEnd();
    }

    /**
     * The default range is -45 to 45. setCurrentDegrees does not clamp; only setDegreeRange and
     * dragging do.
     */
    private int currentDegrees, minDegrees = -45, maxDegrees = 45;
    /**
     * The value and x position when the finger went down. Each move is computed from these, not
     * from the previous move, so rounding never builds up.
     */
    private int downDegrees;
    private float downX;
    private ScrollingListener scrollingListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DegreeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF212121);
    }

    /**
     * Pixels between neighbouring degree ticks: 10 dp, e.g. 20 px on a density-2 screen.
     */
    private float spacing() {
        return 10 * getResources().getDisplayMetrics().density;
    }

    public void setCurrentDegrees(int degrees) {
        currentDegrees = degrees;
        invalidate();
    }

    public void setDegreeRange(int min, int max) {
        minDegrees = min;
        maxDegrees = max;
        setCurrentDegrees(Math.max(min, Math.min(max, currentDegrees)));
    }

    public void setScrollingListener(ScrollingListener scrollingListener) {
        this.scrollingListener = scrollingListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downDegrees = currentDegrees;
                if (scrollingListener != null) scrollingListener.onScrollStart();
                // Returning true on down is what makes the view receive the move and up events
                // that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example at 20 px per degree: down at x 300 with 0 degrees, then a move to x 200,
                // gives 0 + 100 / 20 = 5. Dragging left by 100 px raises the value by 5.
                int degrees = Math.round(downDegrees + (downX - event.getX()) / spacing());
                degrees = Math.max(minDegrees, Math.min(maxDegrees, degrees));
                // The listener hears only whole-degree changes, not every move event.
                if (degrees != currentDegrees) {
                    setCurrentDegrees(degrees);
                    if (scrollingListener != null) scrollingListener.onDegreeChanged(degrees);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollingListener != null) scrollingListener.onScrollEnd();
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centre = getWidth() / 2f, middle = getHeight() / 2f;
        paint.setStrokeWidth(2);
        for (int degree = minDegrees; degree <= maxDegrees; degree++) {
            // Ticks are placed relative to the current value, so the current degree always sits
            // under the centre line and the scale moves instead.
            float x = centre + (degree - currentDegrees) * spacing();
            // Every fifth degree gets a tick half as tall as the half-height; the rest get a
            // quarter. This includes negatives such as -45, whose remainder is 0.
            float tick = degree % 5 == 0 ? middle / 2 : middle / 4;
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(x, middle - tick, x, middle + tick, paint);
        }
        paint.setColor(0xFFFF9800);
        paint.setStrokeWidth(4);
        canvas.drawLine(centre, 0, centre, getHeight(), paint);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        // Drawn just right of the centre line with its baseline one text height down, so the label
        // sits at the top.
        canvas.drawText(currentDegrees + "\u00b0", centre + 8, paint.getTextSize(), paint);
    }
}
