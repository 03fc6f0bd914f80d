/*
 * ViewDismissCallback that applies a stored state to a side sheet behavior when dispatched and
 * ignores the view it is given. States 1 and 2 are rejected. Otherwise the state goes straight to
 * the behavior's s method when o gives no view, or through a StateApplyRunnable that runs at once
 * or is posted to that view.
 */
package app.sidesheet;

import android.view.View;
import android.view.ViewParent;

import androidx.core.view.ViewCompat;

import com.google.android.material.sidesheet.SideSheetBehavior;

import viewaction.ViewDismissCallback;

public final class StateSetter implements ViewDismissCallback {
    public final int state;

    public final SideSheetBehavior behavior;

    public StateSetter(SideSheetBehavior behaviour, int state) {
        this.behavior = behaviour;
        this.state = state;
    }

    @Override
    public final boolean dispatch(View view) {
        int i = SideSheetBehavior.v;
        final SideSheetBehavior behaviour = this.behavior;
        behaviour.getClass();
        final int state = this.state;
        // Rejected before any change, so a call with 1 or 2 leaves the behavior untouched and the
        // exception propagates out of dispatch.
        if (state == 1 || state == 2) {
            throw new IllegalArgumentException("STATE_" + (state == 1 ? "DRAGGING" : "SETTLING") + " should not be set externally.");
        }
        // Testing o for null before calling get avoids a NullPointerException when the reference
        // itself is unset.
        if (behaviour.o == null || behaviour.o.get() == null) {
            behaviour.s(state);
        } else {
            final View child = (View) behaviour.o.get();
            StateApplyRunnable behaviorobserver = new StateApplyRunnable(behaviour, state);
            final ViewParent viewParent = child.getParent();
            // wait for a pending layout pass before settling, if the view is attached
            if (viewParent == null || !viewParent.isLayoutRequested() || !ViewCompat.g_2.b(child)) {
                behaviorobserver.run();
            } else {
                // The posted runnable reads o.get() again when it runs, so a view gone by then is
                // skipped.
                child.post(behaviorobserver);
            }
        }
        // Reached for every accepted state, whether it was applied now or posted; rejected states
        // throw instead.
        return true;
    }
}
