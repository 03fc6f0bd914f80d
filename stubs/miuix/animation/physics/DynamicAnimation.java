package miuix.animation.physics;

/**
 * Stand-in for the maker's UI library's physics animation (not served): only the per-frame update
 * listener that the project implements (seekbar.animation.SeekBarUpdateListener).
 */
public abstract class DynamicAnimation {
    public interface OnAnimationUpdateListener {
        void onAnimationUpdate(DynamicAnimation animation, float value, float velocity);
    }
}
