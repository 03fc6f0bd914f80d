package jd;

import android.app.Activity;
import android.content.Context;

/** Stand-in for miuix's screen mode reader (the maker's UI library, not served): 0 full screen, 8195 split. */
public final class ScreenUtils {
    public static miuix.view.DensityConfig densityConfig;

    public static ScreenInfo getScreenInfo(Context context, ScreenInfo reuse) {
        ScreenInfo info = reuse != null ? reuse : new ScreenInfo();
        info.flags = context instanceof Activity && ((Activity) context).isInMultiWindowMode() ? 8195 : 0;
        return info;
    }
}
