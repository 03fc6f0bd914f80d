package miuix.appcompat.app.floatingactivity;

import android.view.View;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.property.ViewProperty;

/** Stand-in for miuix's floating window animation helper (the maker's UI library, not served). */
public final class FloatingAnimHelper {
    public static AnimConfig getAnimConfig(int type) {
        return new AnimConfig();
    }

    /** Moves the view back to its resting horizontal place. */
    public static void b(View view, AnimConfig config) {
        Folme.useAt(view).state().to(ViewProperty.TRANSLATION_X, 0, config == null ? getAnimConfig(0) : config);
    }
}
