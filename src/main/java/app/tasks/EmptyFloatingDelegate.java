/*
 * Floating delegate that adds no window: inflateFloatingWindow returns the content itself, nearly
 * every other call does nothing, and onBackPressed returns false so the caller handles back. Only
 * setupOverlay acts, setting the content's background for night mode.
 */
package app.tasks;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import miuix.appcompat.app.floatingactivity.FloatingListener;

public final class EmptyFloatingDelegate extends FloatingDelegate {
    /**
     * Content view kept by inflateFloatingWindow; getContentLayoutParams and getOverlayLayout read
     * it, so they need that call first.
     */
    public View view;
    /**
     * Used for the day background; it is public and not assigned in this class, so while unset
     * setBackground receives null.
     */
    public Drawable background;

    public EmptyFloatingDelegate() {
    }

    @Override
    public boolean isWideLayout() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public ViewGroup.LayoutParams getContentLayoutParams() {
        return view.getLayoutParams();
    }

    @Override
    public ViewGroup inflateFloatingWindow(View contentView, boolean floatingMode) {
        view = contentView;
        // The cast throws ClassCastException if contentView is not a ViewGroup.
        return (ViewGroup) contentView;
    }

    @Override
    public void setTouchEnabled(boolean enabled) {

    }

    @Override
    public boolean isSlideEnabled() {
        return false;
    }

    @Override
    public void showContent() {

    }

    @Override
    public void hideContent() {

    }

    @Override
    public void hideOverlayBg() {

    }

    @Override
    public void slideInFromLeft() {

    }

    @Override
    public void slideOutToLeft() {

    }

    @Override
    public void setupOverlay(ViewGroup root, boolean floatingMode) {
        // Skipped until inflateFloatingWindow has stored a view; night mode gives solid black,
        // otherwise background.
        if (view != null) {
            Configuration configuration = view.getContext().getResources().getConfiguration();
            int currentNightMode = Build.VERSION.SDK_INT < Build.VERSION_CODES.R ?
                    configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK :
                    configuration.isNightModeActive() ?
                            Configuration.UI_MODE_NIGHT_YES :
                            Configuration.UI_MODE_NIGHT_NO;
            if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
                view.setBackground(new ColorDrawable(Color.BLACK));
            } else {
                view.setBackground(background);
            }
        }
    }

    @Override
    public void y() {

    }

    @Override
    public View getOverlayLayout() {
        return view;
    }

    @Override
    public void playEnterAnimation() {

    }

    @Override
    public void updateFloatingMode(boolean floatingMode) {

    }

    @Override
    public void setFloatingListener(FloatingListener listener) {

    }
}
