/*
 * Abstract contract for hosting activity content as a floating or full-screen window: inflating
 * and laying out the wrapper, showing and hiding it, sliding it, and handling back and touch.
 * BaseFloatingDelegate implements it with animation; EmptyFloatingDelegate leaves the content
 * unwrapped.
 */
package app.tasks;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

public abstract class FloatingDelegate implements miuix.appcompat.app.floatingactivity.FloatingAnimations {
    /**
     * Implementations here return true when they consumed back and false when the caller should
     * handle it.
     */
    public abstract boolean onBackPressed();

    public abstract View getOverlayLayout();

    public abstract ViewGroup.LayoutParams getContentLayoutParams();

    public abstract void hideContent();

    public abstract void hideOverlayBg();

    @SuppressLint("ClickableViewAccessibility")
    public abstract void setupOverlay(ViewGroup root, boolean floatingMode);

    public abstract boolean isWideLayout();

    public abstract void playEnterAnimation();

    public abstract ViewGroup inflateFloatingWindow(View contentView, boolean floatingMode);

    public abstract void setTouchEnabled(boolean enabled);

    public abstract void updateFloatingMode(boolean floatingMode);

    public abstract void setFloatingListener(miuix.appcompat.app.floatingactivity.FloatingListener listener);

    public abstract boolean isSlideEnabled();

    public abstract void showContent();
}
