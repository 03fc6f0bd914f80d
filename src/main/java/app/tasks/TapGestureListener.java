/*
 * Turns a single tap on the watched view into the dismiss slide unless dismissal is disabled, and
 * always consumes the tap.
 */
package app.tasks;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final BaseFloatingDelegate owner;

    public TapGestureListener(BaseFloatingDelegate owner) {
        this.owner = owner;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (!owner.dismissEnabled) {
            return true;
        }
        owner.notifyBeforeDismiss();
        // The offset is computed before animateVisibility so the slide uses current heights;
        // listener.f and then listener.d(2) are called before it starts.
        owner.updateDismissOffset();
        if (owner.listener != null) {
            owner.listener.f();
        }
        if (owner.listener != null) {
            owner.listener.d(2);
        }
        owner.animateVisibility(true);
        return true;
    }
}
