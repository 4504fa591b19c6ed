/*
 * Draws a scanning frame over the camera preview, with a horizontal line at scanLineY. The
 * animator is created on the first size change and runs from 0 to 1 every two seconds, repeating
 * without end. Its updates go to ScanLineUpdateListener, which is given this view. onDraw paints
 * the frame and the line at whatever scanLineY holds. Detaching cancels the animator and drops it.
 */
package com.example.wlbsdt;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import app.bridge.IdentityInterpolator;
import app.bridge.ScanLineUpdateListener;

import com.journeyapps.barcodescanner.ViewfinderView;

//扫码取景框：画出取景框和上下移动的扫描线
public class CustomViewfinderView extends ViewfinderView {
    public final Rect frameRect = new Rect();
    public float scanLineY;
    public ValueAnimator scanLineAnimator;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(dpToPx(2));
        framePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(dpToPx(2));
        linePaint.setColor(Color.GREEN);
    }

    public int dpToPx(float dp) {
        // Rounds to the nearest pixel: 2dp at density 2.75 gives 5.5 + 0.5, truncated to 6.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rectangle spans the whole view; onDraw insets it by 40dp at each side, 80dp at the
        // top and 120dp at the bottom.
        frameRect.set(0, 0, w, h);
        // The null check keeps one animator across repeated size changes; a new one is built only
        // after onDetachedFromWindow has cleared it.
        if (scanLineAnimator == null) {
            scanLineAnimator = ValueAnimator.ofFloat(0f, 1f);
            scanLineAnimator.setDuration(2000);
            scanLineAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scanLineAnimator.setInterpolator(IdentityInterpolator.instance);
            scanLineAnimator.addUpdateListener(new ScanLineUpdateListener(this));
            scanLineAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scanLineAnimator != null) {
            scanLineAnimator.cancel();
            scanLineAnimator = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        int side = dpToPx(40);
        canvas.drawRect(frameRect.left + side, frameRect.top + dpToPx(80), frameRect.right - side,
                frameRect.bottom - dpToPx(120), framePaint);
        // scanLineY is taken as a view coordinate, not as an offset inside the drawn frame.
        canvas.drawLine(frameRect.left + side, scanLineY, frameRect.right - side, scanLineY, linePaint);
    }
}
