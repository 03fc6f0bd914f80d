/*
 * Plain holder for a shadow's blur radius, its offsets, and its light and dark colours.
 */
package app.indexer;

public final class ShadowStyle {
    public float radius;
    public float offsetX;
    public float offsetY;
    public int lightColor;
    public int darkColor;
}
