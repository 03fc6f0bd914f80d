package theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/** Reads a value of the context's theme by attribute id. */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    /** The theme's drawable for attr, or null when the theme has none. */
    public static Drawable resolveDrawable(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getDrawable(0);
        } finally {
            array.recycle();
        }
    }

    /** The theme's boolean for attr, or defValue when the theme has none. */
    public static boolean resolveBoolean(Context context, int attr, boolean defValue) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getBoolean(0, defValue);
        } finally {
            array.recycle();
        }
    }

    /** The theme's color for attr, or defValue when the theme has none. */
    public static int resolveColor(Context context, int attr, int defValue) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getColor(0, defValue);
        } finally {
            array.recycle();
        }
    }
}
