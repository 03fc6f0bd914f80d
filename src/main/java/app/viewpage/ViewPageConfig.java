package app.viewpage;

import android.os.SystemProperties;

public final class ViewPageConfig {
    /**
     * Always 0. It is assigned once in the static block.
     */
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        // The debug property is read, but its value is not used.
        SystemProperties.getBoolean("persist.sys.viewpage.debug", false);
    }
}
