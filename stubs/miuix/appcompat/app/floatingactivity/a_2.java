package miuix.appcompat.app.floatingactivity;

import android.content.res.Configuration;

import miuix.appcompat.app.o_2;

/**
 * Stand-in for miuix's floating activity switcher (the maker's UI library, not served): no multi-activity floating
 * stack here (a is false, no index), orientation read from the activity.
 */
public final class a_2 {
    public static boolean a = false;

    public static boolean a(o_2 activity) {
        return false;
    }

    public static boolean b(o_2 activity) {
        return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int c(o_2 activity) {
        return -1;
    }

    public static void d(o_2 activity, boolean floating) {
    }
}
