package com.miui.blur.sdk.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the vendor's blur drawable (a native blur library of the device, not served): the
 * mix color and blur ratio are kept on a handle of this drawable; it draws nothing, so a view using
 * it as background shows only its foreground.
 */
public class BlurDrawable extends Drawable {
    public static final Handler g = new Handler(Looper.getMainLooper());
    public final long a = 0L;

    public static void nSetMixColor(long handle, int color, int mode) {
    }

    public static void nSetBlurRatio(long handle, float ratio) {
    }

    /** Redraws with the settings handed to the handle. */
    public final void a() {
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
