/*
 * Draws barCount white bars, each barWidth pixels wide, starting from the left edge and rising
 * from the bottom, with heights stored as fractions 0 to 1 of the view's height. While animating,
 * onDraw rerolls every height and posts its own next frame, so start() alone keeps the loop going.
 * stop() just lets the loop end after the frame that is already pending.
 */
package com.welmevan.animal.collections.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Row of vertical bars along the bottom edge. While animating, each bar gets a new random height
 * on every frame; when stopped the bars keep their last heights.
 */
public class EqualizerView extends View {
    private final Paint paint = new Paint();
    private final Random random = new Random();
    private int barWidth = 5;
    private int barCount = 0;
    /**
     * One fraction per bar; setBarCount replaces the array, so the previous heights are lost.
     */
    private float[] heights = new float[0];
    private boolean animating = false;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        invalidate();
    }

    public void setBarCount(int barCount) {
        this.barCount = barCount;
        // The new array holds zeros, so the bars stay empty until an animated frame fills them.
        this.heights = new float[barCount];
        invalidate();
    }

    public void start() {
        animating = true;
        invalidate();
    }

    /**
     * There is no invalidate here: the frame already posted still runs, sees animating false,
     * redraws the last heights and posts no further frame.
     */
    public void stop() {
        animating = false;
    }

    public boolean isAnimating() {
        return animating;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        for (int i = 0; i < barCount; i++) {
            if (animating) {
                heights[i] = random.nextFloat();
            }
            // A gap of one pixel keeps neighbouring bars apart.
            float left = i * barWidth;
            // Example: height 200, heights[i] 0.25, barWidth 5, i 2 gives a rect from x 10 to 14
            // and from y 150 to 200.
            canvas.drawRect(left, height - heights[i] * height, left + barWidth - 1, height, paint);
        }
        // Ten frames a second is enough for the bars to look alive.
        if (animating) {
            postInvalidateDelayed(100);
        }
    }
}
