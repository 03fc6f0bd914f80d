/*
 * TransformationMethod that shows text in upper case using the locale field and ignores focus
 * changes.
 */
package app.text;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.annotation.RestrictTo;

import java.util.Locale;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public final class AllCapsTransformationMethod implements TransformationMethod {
    /**
     * Must be set before non-null text is transformed, since String.toUpperCase throws
     * NullPointerException for a null locale.
     */
    public Locale locale;

    @Override
    public final void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }

    @Override
    public final CharSequence getTransformation(CharSequence source, View view) {
        // Returns a plain String, so any spans in the source text are dropped; null text stays
        // null.
        return source != null ? source.toString().toUpperCase(locale) : null;
    }
}
