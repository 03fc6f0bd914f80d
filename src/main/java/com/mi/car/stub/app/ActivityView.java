/*
 * Declares a ViewGroup with constructors, a Callback type and setCallback, but each method throws
 * RuntimeException. Code can compile against these signatures, but creating an instance fails
 * inside the constructor.
 */
package com.mi.car.stub.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class ActivityView extends ViewGroup {
    public static abstract class Callback {
    }

    public ActivityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActivityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Thrown after super returns, so the ViewGroup base is built and then the constructor
        // aborts.
        throw new RuntimeException("Don't support this method, just for stub");
    }

    /**
     * Because onLayout is final and throws, subclasses cannot give it working behaviour.
     */
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        throw new RuntimeException("Don't support this method, just for stub");
    }

    public void setCallback(Callback callback) {
        throw new RuntimeException("Don't support this method, just for stub");
    }

    public final void finalize() throws Throwable {
        throw new RuntimeException("Don't support this method, just for stub");
    }
}
