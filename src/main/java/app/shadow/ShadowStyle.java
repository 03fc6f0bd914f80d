/*
 * Holds shadow settings: a color for each selected state, plus a blur radius and offsets that
 * ShadowDrawer scales by elevation.
 */
package app.shadow;

public final class ShadowStyle
{
  public int colorOn;
  public int colorOff;
  public float blurRadius;
  public float offsetX;
  public float offsetY;
}
