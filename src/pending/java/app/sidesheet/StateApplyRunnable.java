/*
 * Runnable that, when run, passes the view from the behavior's o.get() and the stored state to the
 * behavior's u method with false as the third argument, and does nothing when o.get() returns
 * null.
 */
package app.sidesheet;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class StateApplyRunnable implements Runnable{

    public final int state;
    public final SideSheetBehavior behavior;

    public StateApplyRunnable(SideSheetBehavior behaviour, int state) {
        this.behavior = behaviour;
        this.state = state;
    }

    @Override
    public final void run() {
        View child = (View)this.behavior.o.get();
        if (child != null) {
            this.behavior.u(child, this.state, false);
        }

    }
}
