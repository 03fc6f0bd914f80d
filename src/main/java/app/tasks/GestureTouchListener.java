/*
 * Passes every touch on its view to the owner's gestureDetector and always consumes it;
 * setupOverlay must have created gestureDetector first.
 */
package app.tasks;

import android.view.MotionEvent;
import android.view.View;

public final class GestureTouchListener implements View.OnTouchListener {
    public final BaseFloatingDelegate owner;

    public GestureTouchListener(BaseFloatingDelegate owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        owner.gestureDetector.onTouchEvent(motionEvent);
        return true;
    }
}
