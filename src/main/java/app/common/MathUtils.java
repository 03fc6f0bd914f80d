package app.common;

/**
 * Arithmetic helpers for drawing.
 */
public final class MathUtils {

  private MathUtils() {
  }

  /** A shadow measure (offset or blur radius) scaled by the given factor (elevation or scale). */
  public static float scale(float factor, float value) {
    return factor * value;
  }
}
