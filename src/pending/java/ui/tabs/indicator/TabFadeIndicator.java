/*
 * Tab indicator that jumps instead of sliding. For offsets below 0.5 it sits under the start tab
 * and fades out; from 0.5 on it sits under the end tab and fades in. Only the horizontal bounds
 * and alpha change, and top and bottom are kept.
 */
package ui.tabs.indicator;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabIndicatorInterpolator;
import com.google.android.material.tabs.TabLayout;

import animation.Interpolation;

public final class TabFadeIndicator extends TabIndicatorInterpolator {

    @Override
    public void updateIndicatorForOffset(TabLayout tabLayout, View startTitle, View endTitle, float positionOffset, @NonNull Drawable indicator) {
        View updateTitle = positionOffset < 0.5f ? startTitle : endTitle;
        RectF updateIndicator = TabIndicatorInterpolator.calculateIndicatorWidthForTab(tabLayout, updateTitle);
        float alpha = positionOffset < 0.5f ? Interpolation.lerpInRange(1, 0, 0, 0.5f, positionOffset) : Interpolation.lerpInRange(0, 1, 0.5f, 1, positionOffset);

        indicator.setBounds((int) updateIndicator.left, indicator.getBounds().top, (int) updateIndicator.right, indicator.getBounds().bottom);
        // Alpha in 0..1 is scaled to the Drawable's 0..255 range, and the cast truncates, so 0.5
        // becomes 127.
        indicator.setAlpha((int) (alpha * 255.0f));
    }
}
