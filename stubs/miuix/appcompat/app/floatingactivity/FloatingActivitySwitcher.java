package miuix.appcompat.app.floatingactivity;

import android.content.res.Configuration;

import miuix.appcompat.app.AppCompatActivity;

/**
 * Stand-in for miuix's floating activity switcher (the maker's UI library, not served): no multi-activity floating
 * stack here (a is false, getActivityIndex finds none), orientation read from the activity.
 */
public final class FloatingActivitySwitcher {
    public static boolean a = false;

    public static boolean a(AppCompatActivity activity) {
        return false;
    }

    public static boolean isPortrait(AppCompatActivity activity) {
        return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getActivityIndex(AppCompatActivity activity) {
        return -1;
    }

    public static void d(AppCompatActivity activity, boolean floating) {
    }
}
