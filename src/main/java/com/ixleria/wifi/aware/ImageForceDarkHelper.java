package com.ixleria.wifi.aware;

import android.widget.ImageView;

/**
 * @description: Disallow ImageView darken force
 */
public final class ImageForceDarkHelper {
    public static void disallowForceDark(ImageView view) {
        // Excludes this view from automatic dark-theme inversion; other views are unaffected.
        view.setForceDarkAllowed(false);
    }
}
