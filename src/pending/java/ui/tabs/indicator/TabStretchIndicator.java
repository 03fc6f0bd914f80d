/*
 * Tab indicator that stretches between tabs during a swipe. The edge on the side of travel follows
 * a sine curve and the other edge follows a 1 − cos curve, so the bar widens mid-swipe and closes
 * up at the end. Top and bottom bounds are kept.
 */
package ui.tabs.indicator;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabIndicatorInterpolator;
import com.google.android.material.tabs.TabLayout;

import animation.Interpolation;

public final class TabStretchIndicator extends TabIndicatorInterpolator {

    @Override
    public void updateIndicatorForOffset(TabLayout tabLayout, View startTitle, View endTitle, float positionOffset, @NonNull Drawable indicator) {

        RectF startIndicator = TabIndicatorInterpolator.calculateIndicatorWidthForTab(tabLayout, startTitle);
        RectF endIndicator = TabIndicatorInterpolator.calculateIndicatorWidthForTab(tabLayout, endTitle);

        float left;
        float right;
        // Direction comes from comparing the two tabs' left edges. The leading edge uses sin,
        // which rises early, and the trailing edge uses 1 − cos, which rises late.
        if (startIndicator.left < endIndicator.left) {
            // Moving right
            left = (float) (1.0f - Math.cos(positionOffset * Math.PI / 2d));
            // At offset 0.5 the trailing fraction is about 0.29 and the leading one about 0.71.
            // Both are 0 at offset 0 and 1 at offset 1, so the bar matches a tab exactly at each
            // end.
            right = (float) Math.sin(positionOffset * Math.PI / 2d);
        } else {
            // Moving left
            left = (float) Math.sin(positionOffset * Math.PI / 2d);
            right = (float) (1.0f - Math.cos(positionOffset * Math.PI / 2d));
        }

        // The start and end edges are truncated to int before interpolation, and the result sets
        // only the left and right bounds.
        indicator.setBounds(Interpolation.lerp(left, (int) startIndicator.left, (int) endIndicator.left),
                indicator.getBounds().top,
                Interpolation.lerp(right, (int) startIndicator.right, (int) endIndicator.right),
                indicator.getBounds().bottom);
    }
}
