package g0;

import android.app.Activity;

/** Stand-in for miuix's floating window size updater (the maker's UI library, not served): the window keeps its size. */
public final class ActivityWindowUtils {
    public static void update(Activity activity) {
    }
}
