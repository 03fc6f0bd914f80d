package miuix.appcompat.app.floatingactivity;

import android.content.res.Configuration;

import miuix.appcompat.app.AppCompatActivity;

/**
 * Stand-in for miuix's floating activity switcher (the maker's UI library, not served): no multi-activity floating
 * stack here (a is false, no index), orientation read from the activity.
 */
public final class a_2 {
    public static boolean a = false;

    public static boolean a(AppCompatActivity activity) {
        return false;
    }

    public static boolean b(AppCompatActivity activity) {
        return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int c(AppCompatActivity activity) {
        return -1;
    }

    public static void d(AppCompatActivity activity, boolean floating) {
    }
}
