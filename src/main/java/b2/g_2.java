package b2;

import android.text.TextUtils;

/** Argument checks. */
public final class g_2 {
    private g_2() {
    }

    /** Returns value, or throws IllegalArgumentException with message when it is null or empty. */
    public static String d(String value, Object message) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
        return value;
    }
}
