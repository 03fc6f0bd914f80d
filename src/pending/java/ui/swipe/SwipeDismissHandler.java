/*
 * Dismisses a view when the behavior allows it, by shifting it one full width sideways and making
 * it transparent; returns whether it did so.
 */
package ui.swipe;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.google.android.material.behavior.SwipeDismissBehavior;

import view.ViewTag;

import callback.ViewDismissCallback;

import java.util.WeakHashMap;

public final class SwipeDismissHandler implements ViewDismissCallback {
    public final SwipeDismissBehavior behavior;

    public SwipeDismissHandler(SwipeDismissBehavior swipeDismissBehavior) {
        this.behavior = swipeDismissBehavior;
    }

    @Override
    public final boolean tryDismiss(@NonNull View view) {
        SwipeDismissBehavior swipeDismissBehavior = this.behavior;
        boolean canDismiss = swipeDismissBehavior.canSwipeDismissView(view);
        int i = 0;
        if (canDismiss) {
            WeakHashMap<View, ViewTag> weakHashMap = ViewCompat.a;
            // 1: right-to-left layout
            if (ViewCompat.e_2.d(view) == 1) {
                i = 1;
            }
            int i2 = swipeDismissBehavior.d;
            // Example: d 0 in a right-to-left layout, or d 1 in left-to-right, gives -1 and moves
            // a 300-pixel-wide view 300 pixels left; any other pair moves it right.
            if ((i2 == 0 && i != 0) || (i2 == 1 && i == 0)) {
                i = -1;
            } else {
                i = 1;
            }
            view.offsetLeftAndRight(i * view.getWidth());
            view.setAlpha(0.0f);
            return true;
        }
        return false;
    }
}
