/*
 * Computes an offset from three fields of a side sheet behavior and clamps it so it is never
 * negative.
 */
package app.sidesheet;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class HiddenOffsetCalculator extends OffsetCalculator {
    public final SideSheetBehavior<? extends View> sheet;

    public HiddenOffsetCalculator(@NonNull SideSheetBehavior<? extends View> behaviour) {
        sheet = behaviour;
    }

    /**
     * m minus the sum of l and n, floored at 0; for example m=1080, l=900, n=24 gives 156, and any
     * l+n above m gives 0.
     */
    public final int computeOffset() {
        return Math.max(0, sheet.m - (sheet.l + sheet.n));
    }
}
