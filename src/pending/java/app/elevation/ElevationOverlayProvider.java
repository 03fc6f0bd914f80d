/*
 * Tints colors according to elevation using theme values that are read once, in the constructor.
 * compositeElevation layers the overlay color over an opaque copy of the color. Its strength grows
 * with the logarithm of the elevation divided by display density, and an optional faint accent is
 * added on top. applyIfSurface does this only when overlays are enabled and the color, ignoring
 * alpha, equals the theme surface color.
 */
package app.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.google.android.material.R;

import resources.ThemeAttributes;
import color.ThemeColors;
import graphics.ColorUtils;

public final class ElevationOverlayProvider {
    /**
     * 5.1 rounds to 5; used as the accent alpha on a 0 to 255 scale.
     */
    public static final int ELEVATION_CAP = (int) Math.round((double) 5.1F);
    public final int accentColor;
    public final boolean enabled;
    public final float displayDensity;
    public final int overlayColor;
    public final int surfaceColor;

    public ElevationOverlayProvider(@NonNull Context context) {
        // An unset attribute leaves overlays disabled, and unset colors read as 0.
        boolean overlayEnabled = ThemeAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        int elevationOverlayColor = ThemeColors.getColor(context, R.attr.elevationOverlayColor, 0);
        int elevationOverlayAccentColor = ThemeColors.getColor(context, R.attr.elevationOverlayAccentColor, 0);
        int colorSurface = ThemeColors.getColor(context, R.attr.colorSurface, 0);
        float density = context.getResources().getDisplayMetrics().density;
        enabled = overlayEnabled;
        overlayColor = elevationOverlayColor;
        accentColor = elevationOverlayAccentColor;
        surfaceColor = colorSurface;
        displayDensity = density;
    }

    @ColorInt
    public final int compositeElevation(@ColorInt int color, float elevation) {
        float density = displayDensity;
        float overlayAlpha;
        // A density or elevation of zero or below gives overlay alpha 0, which also skips the
        // accent step.
        if (!(density <= 0.0F) && !(elevation <= 0.0F)) {
            float ratio = elevation / density;
            // Example: elevation 8 at density 2 gives ratio 4, log1p(4) ≈ 1.609, and (4.5 × 1.609
            // + 2) / 100 ≈ 0.092; the cap of 1 applies only at very large ratios.
            overlayAlpha = Math.min(((4.5F * (float) Math.log1p(ratio) + 2.0F) / 100.0F), 1.0F);
        } else {
            overlayAlpha = 0.0F;
        }
        // The caller's alpha is saved and restored at the end, so blending works on a fully opaque
        // copy of the color.
        int alpha = Color.alpha(color);
        int opaqueColor = ColorUtils.setAlphaComponent(color, 255);
        int result = ThemeColors.layer(overlayAlpha, opaqueColor, overlayColor);
        if (overlayAlpha > 0.0F) {
            // An accent color of 0 is treated as unset, and no accent is added.
            if (accentColor != 0) {
                int accent = ColorUtils.setAlphaComponent(accentColor, ELEVATION_CAP);
                result = ColorUtils.compositeColors(accent, result);
            }
        }
        return ColorUtils.setAlphaComponent(result, alpha);
    }

    @ColorInt
    public final int applyIfSurface(@ColorInt int color, float elevation) {
        boolean isSurface;
        if (enabled) {
            // Forces the input to alpha 255 before comparing, so translucent versions of the
            // surface color also match.
            if (ColorUtils.setAlphaComponent(color, 255) == surfaceColor) {
                isSurface = true;
            } else {
                isSurface = false;
            }
        } else {
            isSurface = false;
        }

        if (isSurface) {
            color = compositeElevation(color, elevation);
        }

        return color;
    }
}
