/*
 * Base Factory2 that hands both onCreateView overloads to an optional delegate and returns null
 * when none is set, which lets LayoutInflater fall back to its own view creation.
 */
package view.factory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class DelegatingViewFactory implements LayoutInflater.Factory2 {

    /**
     * Public and null by default; it must be assigned before inflation for delegation to happen.
     */
    public LayoutInflater.Factory2 delegate;

    /**
     * Subclasses may override this parent-aware overload; the three-argument overload below is
     * final.
     */
    @Override
    @Nullable
    public View onCreateView(@Nullable View view, @NonNull String name, @NonNull Context context, @NonNull AttributeSet attrs) {
        if(this.delegate != null) {
            return this.delegate.onCreateView(view, name, context, attrs);
        }

        return null;
    }

    @Override
    @Nullable
    public final View onCreateView(@NonNull String name, @NonNull Context context, @NonNull AttributeSet attrs) {
        if(this.delegate != null) {
            return this.delegate.onCreateView(name, context, attrs);
        }

        return null;
    }

}
