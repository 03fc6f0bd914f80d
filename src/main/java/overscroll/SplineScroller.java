package overscroll;

import animation.FlingAnimation;

/**
 * A spline state that a FlingAnimation can drive: the fling sets its finish and finished when it
 * ends.
 */
public class SplineScroller extends OverScroller.OverScrollSpline implements FlingAnimation.ScrollerHandle {
}
