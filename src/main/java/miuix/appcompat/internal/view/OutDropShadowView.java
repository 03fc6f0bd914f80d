/*
 * Draws a soft shadow around a rounded rectangle the size of the view while leaving the
 * rectangle's interior unpainted. initShadow builds a ShadowDrawer from a ShadowStyle, onLayout
 * sizes the drawer's bounds and rebuilds clipPath, and draw paints a round rect with the drawer's
 * paint while clipping out that path. The corner radius comes from setShadowHostViewRadius, and a
 * change of screen density calls updateShadow again.
 */
package miuix.appcompat.internal.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import miuix.appcompat.R;

import app.shadow.ShadowDrawer;
import app.shadow.ShadowStyle;
import theme.ThemeUtils;

public class OutDropShadowView extends View {
    public float density;
    public ShadowDrawer shadowDrawable;
    public Path clipPath = new Path();
    public int radius = 0;

    public OutDropShadowView(Context context) {
        super(context);
        initShadow();
    }

    public OutDropShadowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initShadow();
    }

    public OutDropShadowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initShadow();
    }

    public final void initShadow() {
        // Holds densityDpi, not the scale factor, so onConfigurationChanged can compare it
        // directly with the new configuration's densityDpi.
        density = getContext().getResources().getDisplayMetrics().densityDpi;
        BlurMaskFilter.Blur maskFilterBlur = BlurMaskFilter.Blur.NORMAL;
        // Both colors have alpha 0x0D, about 5% opacity; colorOn is black and colorOff is white.
        int keyColor = Color.parseColor("#0D000000");
        int ambientColor = Color.parseColor("#0DFFFFFF");
        ShadowStyle shadowStyle = new ShadowStyle();
        shadowStyle.colorOn = keyColor;
        shadowStyle.colorOff = ambientColor;
        shadowStyle.offsetX = 0f;
        shadowStyle.offsetY = 50f;
        shadowStyle.blurRadius = 6;
        Context mContext = getContext();
        boolean isLightTheme = ThemeUtils.resolveBoolean(getContext(), R.attr.isLightTheme, true);

        ShadowDrawer shadowDrawer = new ShadowDrawer();
        shadowDrawer.shadowOffsetX = 0f;
        shadowDrawer.shadowOffsetY = 0f;
        shadowDrawer.elevation = 0f;
        shadowDrawer.bounds = new RectF();
        shadowDrawer.shadowPaint = new Paint();
        shadowDrawer.clipping = false;
        shadowDrawer.style = shadowStyle;
        shadowDrawer.updateShadow(isLightTheme, mContext.getResources().getDisplayMetrics().density,
                shadowStyle);
        shadowDrawable = shadowDrawer;

        // Before the first measure these are 0, so bounds start empty and only onLayout gives them
        // the real size.
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        float offset = 0;
        shadowDrawable.bounds.set(0f, 0f, width - offset, height - offset);
        setBackgroundColor(Color.TRANSPARENT);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    @SuppressLint("NewApi")
    @Override
    public final void draw(Canvas canvas) {
        // save and restore scope the clip below to this call, including super.draw.
        canvas.save();
        if (shadowDrawable != null) {
            // clipPath covers the same rounded bounds, so only what shadowPaint draws beyond the
            // rectangle's edges reaches the canvas.
            canvas.clipOutPath(clipPath);
            canvas.drawRoundRect(shadowDrawable.bounds, radius, radius, shadowDrawable.shadowPaint);
        }
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        shadowDrawable.setClipping(this, true);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.densityDpi != density) {
            if (shadowDrawable == null) {
                return;
            }
            boolean isLightTheme = ThemeUtils.resolveBoolean(getContext(), R.attr.isLightTheme, true);
            // Dividing by 160 turns dpi into the display scale factor, e.g. 480 dpi gives 3.0, the
            // same kind of value as the DisplayMetrics.density passed in initShadow.
            shadowDrawable.updateShadow(isLightTheme, (1.0f * newConfig.densityDpi) / 160,
                    shadowDrawable.style);
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (shadowDrawable != null) {
            // Bounds are in local coordinates: a view laid out from left 20 to right 220 gets a
            // width of 200 starting at 0.
            shadowDrawable.bounds.set(0f, 0f, right - left, bottom - top);
            clipPath.reset();
            clipPath.addRoundRect(shadowDrawable.bounds, radius, radius, Path.Direction.CW);
        }
    }

    /**
     * Rebuilds clipPath from the current bounds; if called before layout those bounds are still
     * empty, and onLayout later rebuilds the path with this radius.
     */
    public void setShadowHostViewRadius(int radius) {
        this.radius = radius;
        clipPath.reset();
        clipPath.addRoundRect(shadowDrawable.bounds, radius, radius, Path.Direction.CW);
    }
}
