/*
 * Callback taking two floats, an offset and a pixel offset.
 */
package ui.callbacks;

public interface OffsetListener {
    void onOffset(float offset, float pixelOffset);
}
