/*
 * On each animation frame, moves the viewfinder's scan line according to the animator's progress
 * and asks the view to redraw.
 */
package app.bridge;

import android.animation.ValueAnimator;

import com.example.wlbsdt.CustomViewfinderView;

public final class ScanLineUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final CustomViewfinderView viewfinder;

    public ScanLineUpdateListener(CustomViewfinderView viewfinderView) {
        this.viewfinder = viewfinderView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float fraction = (Float) valueAnimator.getAnimatedValue();
        int topMargin = viewfinder.dpToPx(80.0F);
        int bottomMargin = viewfinder.dpToPx(120.0F);
        // 扫描线在取景框内（去掉上下边距）按动画进度移动
        viewfinder.scanLineY = fraction * (viewfinder.frameRect.height() - topMargin - bottomMargin)
                + (viewfinder.frameRect.top + topMargin);
        this.viewfinder.invalidate();
    }
}
