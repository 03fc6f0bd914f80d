/*
 * Redraws a seek bar background drawable on every frame of a physics animation. Each update
 * invalidates the drawable so it is drawn again; the frame's value and velocity are not used here.
 */
package seekbar.animation;

import miuix.androidbasewidget.internal.view.SeekBarBackGroundShapeDrawable;
import miuix.animation.physics.DynamicAnimation;

public final class SeekBarUpdateListener implements DynamicAnimation.OnAnimationUpdateListener {
    public final SeekBarBackGroundShapeDrawable drawable;

    public SeekBarUpdateListener(SeekBarBackGroundShapeDrawable drawable) {
        this.drawable = drawable;
    }

    @Override // miuix.animation.physics.DynamicAnimation.OnAnimationUpdateListener
    public final void onAnimationUpdate(DynamicAnimation dynamicAnimation, float value, float velocity) {
        int i = SeekBarBackGroundShapeDrawable.i;
        this.drawable.invalidateSelf();
    }
}
