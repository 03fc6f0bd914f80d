/*
 * Keeps the paint state for a drop shadow and the clip settings of the view's ancestors.
 * updateParentClipping turns off child clipping on up to two parent ViewGroups, saves their
 * previous values, and restores them when called again with false. applyShadow picks the light or
 * dark colour from the configuration and rebuilds the paint's shadow layer when the colour, style
 * or scale changes.
 */
package app.indexer;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.common.MathUtils;

public final class ShadowDrawer {
    public Paint paint;
    public RectF bounds;
    public float shadowDx;
    public float shadowDy;
    public boolean clipping;
    public ShadowStyle style;
    public boolean[] savedClipChildren;
    public int shadowColor;
    public float lastScale;

    public final void updateParentClipping(View view, boolean enabled) {
        // Repeated calls with the same state do nothing, so the saved values are never overwritten
        // with values that were already disabled.
        if (this.clipping == enabled) {
            return;
        }
        this.clipping = enabled;
        if (enabled) {
            // Index 0 holds the direct parent and index 1 the grandparent. Each parent is cast to
            // ViewGroup, and the walk stops early at a missing parent, leaving the later entries
            // false.
            this.savedClipChildren = new boolean[2];
            for (int i = 0; i < 2; i++) {
                ViewParent parent = view.getParent();
                if (parent == null) {
                    return;
                }
                ViewGroup vg = (ViewGroup) parent;
                this.savedClipChildren[i] = vg.getClipChildren();
                vg.setClipChildren(false);
                view = (View) parent;
            }
            return;
        }
        // Restores in the same order, parent then grandparent, from the saved array. This path
        // relies on an earlier enabling call having created that array.
        for (int i = 0; i < 2; i++) {
            ViewParent parent = view.getParent();
            if (parent == null) {
                break;
            }
            ViewGroup vg = (ViewGroup) parent;
            vg.setClipChildren(this.savedClipChildren[i]);
            view = (View) parent;
        }
        this.savedClipChildren = null;
    }

    public final void applyShadow(Configuration configuration, float scale, ShadowStyle shadow) {
        int color;
        // On API 30 and above the configuration reports night mode directly. Before that, the
        // night bits of uiMode are masked with 48 and compared with 32, the night-yes value.
        boolean dark = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? configuration.isNightModeActive()
                : (configuration.uiMode & 48) == 32;
        if (dark) {
            color = shadow.darkColor;
        } else {
            color = shadow.lightColor;
        }
        // changed is computed before shadowColor is overwritten, while the paint colour itself is
        // set on every call.
        boolean changed = this.shadowColor != color || this.style != shadow;
        this.shadowColor = color;
        Paint paint = this.paint;
        paint.setColor(color);

        // Offsets and blur are scaled and the shadow layer is rebuilt only when scale, colour or
        // style differs from the previous call.
        if (changed || this.lastScale != scale) {
            this.lastScale = scale;
            this.style = shadow;
            this.shadowDx = MathUtils.scale(scale, shadow.offsetX);
            this.shadowDy = MathUtils.scale(scale, shadow.offsetY);
            paint.setShadowLayer(MathUtils.scale(scale, shadow.radius), this.shadowDx, this.shadowDy, this.shadowColor);
        }
    }
}
