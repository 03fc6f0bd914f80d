/*
 * Moves one number toward a target with a damped spring, one frame per stepFrame call, using the
 * stiffness and damping of config. When mode is 2 it drives value toward targetValue, and for any
 * other mode it drives position toward targetPosition; velocity is shared by both. previousValue
 * or previousPosition holds the point the next frame integrates from.
 */
package app.animation;

import android.view.animation.AnimationUtils;

public final class SpringAnimator {
  public SpringConfig config;
  public double value;
  public double targetValue;
  public double previousValue;
  public double position;
  public double targetPosition;
  public double previousPosition;
  public double velocity;
  public boolean atRest;
  public boolean finished;
  public int mode;
  public long frameTimeMillis;
  public long lastFrameTimeMillis;

  /** Advances the spring by one frame; returns false when there is no config or it has finished. */
  public final boolean stepFrame() {
    SpringConfig spring = config;
    if (spring == null) {
      return false;
    } else if (finished) {
      return false;
    } else {
      // Landing within 1.0 of the target sets atRest. The following call snaps exactly onto the
      // target, sets finished and returns true once more, and later calls return false.
      if (atRest) {
        finished = true;
        value = targetValue;
        position = targetPosition;
        return true;
      } else {
        frameTimeMillis = AnimationUtils.currentAnimationTimeMillis();
        float elapsed = (frameTimeMillis - lastFrameTimeMillis) / 1000.0F;
        float step = 0.016F;
        // dt in seconds is capped at 0.016. A 10 ms gap gives 0.010, a 40 ms gap gives 0.016, and
        // a zero gap also falls back to 0.016.
        float clamped = Math.min(elapsed, 0.016F);
        if (clamped != 0.0F) {
          step = clamped;
        }
        lastFrameTimeMillis = frameTimeMillis;
        double dt = step;
        if (mode == 2) {
          double newVelocity = (1.0 - spring.damping * dt) * velocity
              + (float) ((targetValue - previousValue) * spring.stiffness * dt);
          double newValue = value = dt * newVelocity + previousValue;
          velocity = newVelocity;
          if (Math.abs(newValue - targetValue) < 1.0) {
            atRest = true;
          } else {
            previousValue = value;
          }
        } else {
          double newVelocity = (1.0 - spring.damping * dt) * velocity
              + (float) ((targetPosition - previousPosition) * spring.stiffness * dt);
          double newPosition = position = dt * newVelocity + previousPosition;
          velocity = newVelocity;
          if (Math.abs(newPosition - targetPosition) < 1.0) {
            atRest = true;
          } else {
            previousPosition = position;
          }
        }

        return true;
      }
    }
  }
}
