/*
 * Mutable set of layout fields with one derived read, the value at the current position, taken
 * from the end overrides or the end values.
 */
package miuix.actionmode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class LayoutState {
    public boolean hasPending;
    public int currentIndex;
    public int endOffset;
    @NonNull
    public int[] endValues;
    @Nullable
    public int[] endOverrides;
    public int lastIndex;
    public int position;
    public boolean reversed;
    public int startOffset;
    @NonNull
    public int[] startValues;
    @Nullable
    public int[] startOverrides;

    /**
     * When not reversed and endOverrides exists, the override at position wins; otherwise,
     * including every reversed case, endValues[position] is used. Example: position 2, overrides
     * {0,5,9} gives 9.
     */
    public final int getCurrentValue() {
        if (!this.reversed) {
            int[] overrides = this.endOverrides;
            if (overrides != null) {
                return overrides[this.position];
            }
        }
        return this.endValues[this.position];
    }
}
