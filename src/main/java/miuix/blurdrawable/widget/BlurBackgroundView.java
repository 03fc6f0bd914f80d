/*
 * Frame layout that shows a blurred backdrop under a tinted overlay when blur is enabled, and
 * hides itself when blur is disabled. setBlurEnabled builds the BlurDrawable on demand through
 * initBlurDrawable, which picks dark or light mix colors from the night-mode bits. It installs the
 * blur as the background and the tint as the foreground. setAlpha passes the view's alpha on to
 * both drawables so they fade with it.
 */
package miuix.blurdrawable.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.blur.sdk.drawable.BlurDrawable;

import miuix.blurdrawable.R;

public class BlurBackgroundView extends FrameLayout {
    public BlurDrawable blurDrawable;
    public Drawable foregroundDrawable;

    public BlurBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void initBlurDrawable() {
        this.blurDrawable = new BlurDrawable();
        // Masking with 48 (0x30) keeps the night-mode bits, and 32 means night mode is on, so a
        // dark theme takes this branch.
        if ((getResources().getConfiguration().uiMode & 48) == 32) {
            BlurDrawable.nSetMixColor(this.blurDrawable.a, Color.argb(165, 92, 92, 92), 19);
            this.blurDrawable.a();
            this.foregroundDrawable = new ColorDrawable(getResources().getColor(R.color.miuix_blurdrawable_view_fg_dark));
        } else {
            BlurDrawable.nSetMixColor(this.blurDrawable.a, Color.argb(165, 107, 107, 107), 18);
            this.blurDrawable.a();
            this.foregroundDrawable = new ColorDrawable(getResources().getColor(R.color.miuix_blurdrawable_view_fg_light));
        }
        BlurDrawable.nSetBlurRatio(this.blurDrawable.a, 1.0f);
        this.blurDrawable.a();
    }

    public boolean setBlurEnabled(boolean enable) {
        Handler handler = BlurDrawable.g;
        if (enable) {
            if (this.blurDrawable == null) {
                try {
                    // Any failure here leaves blurDrawable null and returns false, with the view
                    // left as it was.
                    initBlurDrawable();
                } catch (Exception e) {
                    Log.e("Blur", "Blur creat fail e:" + e);
                    this.blurDrawable = null;
                    return false;
                }
            }
            // Drawables are reapplied only when the view is hidden or has no background, so
            // enabling an already blurred visible view changes nothing.
            if (this.blurDrawable != null && (getVisibility() != View.VISIBLE || getBackground() == null)) {
                setVisibility(View.VISIBLE);
                setForeground(this.foregroundDrawable);
                setBackground(this.blurDrawable);
                // Goes through the override below, so both drawables are reset to alpha 255.
                setAlpha(1.0f);
            }
        } else if (getVisibility() == View.VISIBLE) {
            // Disabling drops both drawables so that the next enable rebuilds them for the current
            // theme; disabling a view that is not visible does nothing.
            setForeground(null);
            setBackground(null);
            this.foregroundDrawable = null;
            this.blurDrawable = null;
            setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        // The value is truncated, e.g. 0.5 gives 127.5, which becomes 127; the null checks cover
        // calls made while blur is off.
        int intAlpha = (int) (alpha * 255.0f);
        Drawable drawable = this.foregroundDrawable;
        if (drawable != null) {
            drawable.setAlpha(intAlpha);
        }
        BlurDrawable blurDrawable = this.blurDrawable;
        if (blurDrawable != null) {
            blurDrawable.setAlpha(intAlpha);
        }
    }
}
