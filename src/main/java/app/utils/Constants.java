package app.utils;

import com.google.android.gms.common.annotation.KeepForSdk;
import androidx.annotation.VisibleForTesting;

import java.util.regex.Pattern;

/**
 * Internal-use only constants.
 */
@KeepForSdk
@VisibleForTesting
public final class Constants {
    /**
     * Fixed at zero and never reassigned.
     */
    public static final int DEFAULT_INT = 0;

    static {
        // Pattern for constants in a property with the format "${<name>}"; the result is not kept.
        Pattern.compile("\\$\\{(.*?)\\}");
    }
}
