package overscroll;

import android.content.Context;
import android.view.animation.AnimationUtils;

/**
 * One axis of an OverScroller. springBack moves current from start back to target along a cubic
 * curve whose duration grows with the square root of the distance; update advances it by the
 * animation clock and returns false once the duration has passed.
 */
public final class OverScrollAxis extends SplineScroller {
    /** Deceleration of a spring back, in pixels per second squared. */
    public static final double GRAVITY = 2000.0;
    public double target;
    public double over;

    public static final class Callbacks {
        public interface OffsetCallback {
        }
    }

    public OverScrollAxis(Context context) {
        this.finished = true;
    }

    public final boolean springBack(int from, int to) {
        this.start = from;
        this.current = from;
        this.target = to;
        this.velocity = 0;
        this.finished = true;
        if (from == to) {
            return false;
        }
        double delta = from - to;
        this.finished = false;
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.velocity = -delta;
        this.over = Math.abs(delta);
        this.duration = (int) (1000.0 * Math.sqrt(2.0 * this.over / GRAVITY));
        return true;
    }

    public final boolean update() {
        long elapsed = AnimationUtils.currentAnimationTimeMillis() - this.startTime;
        if (elapsed > this.duration) {
            return false;
        }
        double t = (double) elapsed / this.duration;
        double t2 = t * t;
        this.current = this.start + Math.round(Math.signum(this.velocity) * this.over * (3.0 * t2 - 2.0 * t * t2));
        return true;
    }

    /** A spring back has one phase only, so nothing follows it. */
    public final boolean continueWhenFinished() {
        return false;
    }

    public final void finish() {
        this.current = this.target;
        this.finished = true;
    }
}
