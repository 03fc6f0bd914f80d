/*
 * Routes touches by mode: mode 0 casts target to BaseFloatingDelegate and drags the floating
 * window down by its handle, any other mode casts it to SearchView. The drag path shares downY,
 * lastY, dragOffset and slideDistance with the delegate, so each gesture must start with
 * ACTION_DOWN to reset them.
 */
package app.tasks;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.search.SearchView;

import miuix.appcompat.app.floatingactivity.FloatingListener;

public final class DrawerTouchListener implements View.OnTouchListener {
    public final int mode;
    public final Object target;

    public DrawerTouchListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    // Drags the floating window down and dismisses it when released past half its height
    private boolean onDrawerTouch(View view, MotionEvent motionEvent) {
        BaseFloatingDelegate delegate = (BaseFloatingDelegate) this.target;
        // When dismissal is disabled the touch is still consumed but nothing moves.
        if (!delegate.dismissEnabled) {
            return true;
        }
        int action = motionEvent.getAction();
        // Action codes are the MotionEvent constants: 0 down, 1 up, 2 move.
        if (action == 0) {
            FloatingListener listener = delegate.listener;
            if (listener != null) {
                listener.c();
            }
            delegate.downY = delegate.lastY = motionEvent.getRawY();
            delegate.dragOffset = 0.0f;
            // slideDistance is computed at touch-down so move events can scale the fade by it.
            delegate.updateDismissOffset();
        } else if (action != 1) {
            // Any other action, such as cancel, is consumed with no change.
            if (action != 2) {
                return true;
            }
            float rawY = motionEvent.getRawY();
            float offset = delegate.dragOffset;
            float lastY = delegate.lastY;
            // Accumulates deltas; e.g. lastY 500 and rawY 530 add 30.
            delegate.dragOffset = offset + (rawY - lastY);
            if (delegate.dragOffset >= 0.0f) {
                delegate.getTarget().setTranslationY(delegate.dragOffset);
                // Fraction of slideDistance dragged, clamped to 0..1; e.g. 700 of 1400 gives 0.5
                // and an alpha of 0.15.
                float max = Math.max(0.0f, Math.min(delegate.dragOffset / delegate.slideDistance, 1.0f));
                delegate.overlayBg.setAlpha((1.0f - max) * 0.3f);
            }
            delegate.lastY = rawY;
        } else if (motionEvent.getRawY() - delegate.downY > delegate.overlayLayout.getHeight() * 0.5f) {
            delegate.notifyBeforeDismiss();
            FloatingListener listener = delegate.listener;
            if (listener != null) {
                listener.d(1);
            }
            delegate.animateVisibility(true);
        } else {
            delegate.animateVisibility(false);
        }
        return true;
    }

    private boolean onSearchViewTouch(View view, MotionEvent motionEvent) {
        if (((SearchView) this.target).getSoftInputMode() == android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) {
            ((SearchView) this.target).clearFocusAndHideKeyboard();
            return false;
        }
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.mode) {
            case 0:
                return onDrawerTouch(view, motionEvent);
            default:
                return onSearchViewTouch(view, motionEvent);
        }
    }
}
