package miuix.androidbasewidget.internal.view;

import android.graphics.drawable.GradientDrawable;

/**
 * Stand-in for the maker's UI library's seek bar background (not served): a plain shape drawable
 * that seekbar.animation.SeekBarUpdateListener redraws on each animation frame.
 */
public class SeekBarBackGroundShapeDrawable extends GradientDrawable {
    public static int i;
}
