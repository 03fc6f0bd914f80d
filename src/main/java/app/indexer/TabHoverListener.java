/*
 * Handles mouse or stylus hover on a FilterSortView tab by animating the owner's indicator scale
 * and highlight alpha. On hover enter, the indicator grows to 1.05 when the tab's c field is true,
 * and the highlight fades in. On hover exit, the indicator shrinks back to 1.0 under the same
 * condition, and the highlight fades out only when the pointer has left the owner's inner area.
 * Every animation starts from the view's current value and runs for 350 ms with a decelerating
 * interpolator.
 */
package app.indexer;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import miuix.miuixbasewidget.widget.FilterSortView;

public final class TabHoverListener implements View.OnHoverListener {
    public final FilterSortView.TabView tab;

    public TabHoverListener(FilterSortView.TabView tabView) {
        this.tab = tabView;
    }

    @Override
    public final boolean onHover(View view, MotionEvent event) {
        FilterSortView.TabView tab = this.tab;
        // Without a callback, the event is not consumed.
        if (tab.callback == null) {
            return false;
        }
        // Only an exact SOURCE_TOUCHSCREEN source is rejected here; hover events from any other
        // source go on.
        if (event.getSource() == InputDevice.SOURCE_TOUCHSCREEN) {
            return false;
        }

        int action = event.getActionMasked();
        // 9: hover enter, 10: hover exit
        if (action != 9) {
            // Hover move and any other masked action are consumed without starting an animation.
            if (action != 10) {
                return true;
            }

            if (tab.c) {
                FilterSortView owner = ((FilterSortView.TabCallback) tab.callback).owner;
                View indicator = owner.indicator;
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(indicator, "scaleX", indicator.getScaleX(), 1.0f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(indicator, "scaleY", indicator.getScaleY(), 1.0f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(scaleX, scaleY);
                animatorSet.setDuration(350L);
                animatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
                animatorSet.start();
            }

            FilterSortView.TabView.Callback callback = tab.callback;
            // x is shifted into the owner's coordinates by adding the tab's left edge, while y is
            // used without any offset.
            float x = event.getX() + tab.getLeft();
            float y = event.getY();

            FilterSortView fs = ((FilterSortView.TabCallback) callback).owner;

            // Fade the highlight out only when the pointer left the inner area of the view.
            if (x < fs.x || y < 0.0f || (x > fs.getRight() - fs.getLeft() - (fs.x << 1)) || y > fs.getBottom() - fs.getTop() - (fs.x << 1)) {
                View highlight = fs.highlight;
                ObjectAnimator animator = ObjectAnimator.ofFloat(highlight, "alpha", highlight.getAlpha(), 0f);
                animator.setDuration(350L);
                animator.setInterpolator(new DecelerateInterpolator(1.5f));
                animator.start();
            }
        } else {
            if (tab.c) {
                FilterSortView owner = ((FilterSortView.TabCallback) tab.callback).owner;
                View indicator = owner.indicator;
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(indicator, "scaleX", indicator.getScaleX(), 1.05f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(indicator, "scaleY", indicator.getScaleY(), 1.05f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(scaleX, scaleY);
                animatorSet.setDuration(350L);
                animatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
                animatorSet.start();
            }
            // Hover enter fades the highlight to full opacity whatever the value of c.
            View highlight = ((FilterSortView.TabCallback) tab.callback).owner.highlight;
            ObjectAnimator animator = ObjectAnimator.ofFloat(highlight, "alpha", highlight.getAlpha(), 1f);
            animator.setDuration(350L);
            animator.setInterpolator(new DecelerateInterpolator(1.5f));
            animator.start();
        }
        // Every hover event that gets past the callback and touchscreen checks is consumed.
        return true;
    }
}
