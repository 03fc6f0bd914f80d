/*
 * Callback that receives a rectangle when bounds change.
 */
package ui.callbacks;

import android.graphics.Rect;

public interface BoundsListener {
    void onBoundsChanged(Rect bounds);
}
