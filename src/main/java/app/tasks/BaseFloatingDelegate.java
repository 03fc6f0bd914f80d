/*
 * Wraps an activity's content in a rounded, bordered frame above a dimmed background and drives
 * how that window is shown, dragged and dismissed. inflateFloatingWindow builds the frame and
 * moves the sliding handle into the content. setupOverlay then finds the overlay views, wires
 * DrawerTouchListener and the tap gesture detector, and picks backgrounds. Back presses, taps,
 * drags and playEnterAnimation lead either to finishNow or to updateDismissOffset followed by
 * animateVisibility(true), whose TransitionCallback ends in handleTransitionEvent. The animating
 * flag, slideDistance and the drag fields are read and written by DrawerTouchListener,
 * TapGestureListener and the nested runnables.
 */
package app.tasks;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import network.exchange.store.NullExchangeStore;
import g0.ActivityWindowUtils;

import java.lang.ref.WeakReference;
import java.util.Collection;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;
import miuix.animation.property.ViewProperty;
import miuix.appcompat.R;
import miuix.appcompat.app.floatingactivity.FloatingActivitySwitcher;
import miuix.appcompat.app.floatingactivity.b_2;
import miuix.appcompat.app.floatingactivity.FloatingAnimHelper;
import miuix.appcompat.app.floatingactivity.FloatingListener;
import miuix.appcompat.app.AppCompatActivity;
import miuix.internal.widget.RoundFrameLayout;
import theme.ThemeUtils;

public abstract class BaseFloatingDelegate extends FloatingDelegate {
    /**
     * Floating corner radius in pixels from the dimension resource; it keeps that value in
     * full-screen mode, where the frame's radius is set to 0 instead.
     */
    public float cornerRadius;
    public RoundFrameLayout roundLayout;
    /**
     * Layout params shared by roundLayout and getContentLayoutParams, built in
     * inflateFloatingWindow; null before that call.
     */
    public FrameLayout.LayoutParams frameParams;
    /**
     * Raw screen Y at ACTION_DOWN; on release the finger's total travel from here is compared
     * against half the overlay height.
     */
    public float downY;
    /**
     * Sum of vertical moves since ACTION_DOWN, applied as translationY only while it is 0 or more.
     */
    public float dragOffset;
    /**
     * Raw Y of the previous move event, so each move adds only the new delta.
     */
    public float lastY;
    public View overlayBg;
    public View overlayLayout;
    public View floatingRoot;
    public View slidingHandle;
    public FloatingListener listener;
    /**
     * Gates tap and drag dismissal, notifyBeforeDismiss and the handle's visibility; changed
     * through setTouchEnabled.
     */
    public boolean dismissEnabled = true;
    /**
     * Main-looper handler that runs DismissRunnable 110 ms after a floating back press.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public View floatingView;
    public GestureDetector gestureDetector;
    /**
     * Set by animateVisibility and cleared only in handleTransitionEvent; while set, further
     * dismiss requests are ignored.
     */
    public boolean animating = false;
    /**
     * Distance the target slides down to leave the screen, recomputed by updateDismissOffset
     * before each dismissal.
     */
    public float slideDistance;
    /**
     * Starts true and is replaced by setupOverlay and updateFloatingMode; most paths branch on it.
     */
    public boolean floating = true;
    public final AppCompatActivity activity;
    /**
     * Always true, so updateBorder draws a border whenever floating is set.
     */
    public final boolean bordered = true;
    /**
     * Resolved once from the theme at construction and reused whenever a non-night background is
     * chosen.
     */
    public final Drawable windowBackground;

    public BaseFloatingDelegate(AppCompatActivity activity) {
        this.activity = activity;
        this.windowBackground = ThemeUtils.resolveDrawable(activity, android.R.attr.windowBackground);
    }

    @Override
    public boolean onBackPressed() {
        // With FloatingActivitySwitcher.a set, finishNow and FloatingActivitySwitcher.d run unless
        // shouldSkipAnimation holds. In that case the slide-out runs instead, once, while not
        // already animating.
        if (FloatingActivitySwitcher.a) {
            WeakReference<BaseFloatingDelegate> deleWeakReference = new WeakReference<>(this);
            WeakReference<AppCompatActivity> actWeakReference = new WeakReference<>(activity);
            BaseFloatingDelegate dele = deleWeakReference.get();
            AppCompatActivity act = actWeakReference.get();
            if (dele != null) {
                if (!dele.shouldSkipAnimation()) {
                    if (act != null) {
                        act.finishNow();
                        FloatingActivitySwitcher.d(act, dele.floating);
                    }
                } else if (!dele.animating) {
                    dele.updateDismissOffset();
                    if (dele.listener != null) {
                        dele.listener.f();
                    }
                    dele.animateVisibility(true);
                }
            }
            return true;
        }
        // Without FloatingActivitySwitcher.a, a floating window notifies the listener now and
        // leaves the finish-or-slide choice to DismissRunnable after 110 ms; a full-screen one
        // finishes at once. Every path returns true, so back is always consumed.
        if (floating) {
            this.notifyBeforeDismiss();
            handler.postDelayed(new DismissRunnable(this, this.activity), 110);
        } else {
            activity.finishNow();
            applyExitAnimation();
        }
        return true;
    }

    @Override
    public View getOverlayLayout() {
        return overlayLayout;
    }

    @Override
    public ViewGroup.LayoutParams getContentLayoutParams() {
        return frameParams;
    }

    @Override
    public void hideContent() {
        overlayLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideOverlayBg() {
        overlayBg.setVisibility(View.GONE);
    }

    @Override
    public void slideInFromLeft() {
        if (!floating) {
            return;
        }
        // Floating mode only. The overlay starts 200 px to the left and animates to 0, mirroring
        // slideOutToLeft().
        Folme.useAt(overlayLayout).state().setTo(ViewProperty.TRANSLATION_X, -200)
                .to(new AnimState().add(ViewProperty.TRANSLATION_X, 0), FloatingAnimHelper.getAnimConfig(0));
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setupOverlay(ViewGroup root, boolean floatingMode) {
        slidingHandle = root.findViewById(R.id.sliding_drawer_handle);
        overlayBg = root.findViewById(R.id.action_bar_overlay_bg);
        // 0.30 is the resting dim level that animateVisibility(false) restores and that dragging
        // scales down from.
        overlayBg.setAlpha(0.30f);
        overlayLayout = root.findViewById(R.id.action_bar_overlay_layout);
        floatingRoot = root.findViewById(R.id.action_bar_overlay_floating_root);
        floating = floatingMode;
        // Single taps seen by this detector go to TapGestureListener, which starts the dismiss
        // slide.
        gestureDetector = new GestureDetector(root.getContext(), new TapGestureListener(this));
        floatingRoot.postDelayed(new TaskRunnable(this, 0), 500);
        // Handle touches drive the drag-to-dismiss in DrawerTouchListener mode 0.
        slidingHandle.setOnTouchListener(new DrawerTouchListener(this, 0));
        overlayLayout.post(new UiTaskRunnable(this, 0));
        // The window background is made transparent so the only visible backgrounds are the
        // overlay's own.
        activity.getWindow().setBackgroundDrawableResource(R.color.miuix_appcompat_transparent);
        if (!floating) {
            Configuration configuration = activity.getResources().getConfiguration();
            // Below Android R the night bits of uiMode are read directly; from R on
            // isNightModeActive is mapped to the same two constants. A full-screen window in night
            // mode gets solid black, every other case the theme's windowBackground.
            int currentNightMode = Build.VERSION.SDK_INT < Build.VERSION_CODES.R ?
                    configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK :
                    configuration.isNightModeActive() ?
                            Configuration.UI_MODE_NIGHT_YES :
                            Configuration.UI_MODE_NIGHT_NO;
            if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
                overlayLayout.setBackground(new ColorDrawable(Color.BLACK));
            } else {
                overlayLayout.setBackground(windowBackground);
            }
        } else {
            overlayLayout.setBackground(windowBackground);
        }
        // The handle is visible only when dismissal is enabled and the window is floating;
        // setTouchEnabled(false) hides it even while floating.
        slidingHandle.setVisibility(dismissEnabled && floating ? View.VISIBLE : View.GONE);
    }

    @Override
    public void playEnterAnimation() {
        // If shouldSkipAnimation holds, this runs the slide-out dismissal. Otherwise it calls
        // finishNow and, when FloatingActivitySwitcher.a is set, picks a transition pair from
        // delegate.isInFloatingWindowMode(), FloatingActivitySwitcher.a and
        // FloatingActivitySwitcher.isPortrait.
        // applyExitAnimation runs either way.
        if (floating) {
            // In floating mode the listener is told of the dismissal up front, unless
            // FloatingActivitySwitcher.a is set.
            if (!FloatingActivitySwitcher.a) {
                this.notifyBeforeDismiss();
            }
        }
        if (this.shouldSkipAnimation()) {
            if (!animating) {
                updateDismissOffset();
                if (listener != null) {
                    listener.f();
                }
                animateVisibility(true);
            }
        } else {
            this.activity.finishNow();
            if (FloatingActivitySwitcher.a) {
                if (this.activity.delegate.isInFloatingWindowMode()) {
                    if (FloatingActivitySwitcher.a(this.activity)) {
                        if (FloatingActivitySwitcher.isPortrait(this.activity)) {
                            this.activity.overridePendingTransition(R.anim.miuix_appcompat_floating_window_enter_anim_auto_dpi, R.anim.miuix_appcompat_floating_window_exit_anim_auto_dpi);
                        } else {
                            this.activity.overridePendingTransition(R.anim.miuix_appcompat_floating_window_enter_anim_auto_dpi_land, R.anim.miuix_appcompat_floating_window_exit_anim_auto_dpi_land);
                        }
                    } else if (FloatingActivitySwitcher.isPortrait(this.activity)) {
                        this.activity.overridePendingTransition(R.anim.miuix_appcompat_floating_window_enter_anim, R.anim.miuix_appcompat_floating_window_exit_anim);
                    } else {
                        this.activity.overridePendingTransition(R.anim.miuix_appcompat_floating_window_enter_anim_land, R.anim.miuix_appcompat_floating_window_exit_anim_land);
                    }
                } else {
                    // Outside floating-window mode the full-screen pair is used whatever the
                    // orientation.
                    this.activity.overridePendingTransition(R.anim.miuix_appcompat_floating_window_anim_in_full_screen, R.anim.miuix_appcompat_floating_window_anim_out_full_screen);
                }
            }
        }
        // Empty in this class; the phone subclass supplies the transition.
        this.applyExitAnimation();
    }

    @Override
    public ViewGroup inflateFloatingWindow(View contentView, boolean floatingMode) {
        // The inflated template supplies the overlay structure, the size of its overlay layout and
        // the sliding handle.
        View view = View.inflate(activity, R.layout.miuix_appcompat_screen_floating_window, null);
        ViewGroup overlayFrameLayout = (ViewGroup) view;
        View templateLayout = overlayFrameLayout.findViewById(R.id.action_bar_overlay_layout);
        View sliderView = overlayFrameLayout.findViewById(R.id.sliding_drawer_handle);
        // The handle leaves the template and joins the content so it ends up inside roundLayout;
        // if contentView is not a ViewGroup the handle is detached and not re-added.
        if (sliderView != null && sliderView.getParent() instanceof ViewGroup) {
            ((ViewGroup) sliderView.getParent()).removeView(sliderView);
        }
        if (contentView instanceof ViewGroup) {
            ((ViewGroup) contentView).addView(sliderView);
        }
        ViewGroup.LayoutParams layoutParams = templateLayout.getLayoutParams();
        // Copies the template's size with centred gravity, then overrides it: wrap-content when
        // floating, match-parent otherwise. Centring is what updateDismissOffset's formula
        // assumes.
        frameParams = new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height, Gravity.CENTER);
        if (floatingMode) {
            frameParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            frameParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            frameParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            frameParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // The template overlay layout is removed; roundLayout is added in its place below.
        overlayFrameLayout.removeView(templateLayout);
        // A view can have only one parent, so contentView is detached before roundLayout adds it.
        ViewParent contentParent = contentView.getParent();
        if (contentParent instanceof ViewGroup) {
            ((ViewGroup) contentParent).removeView(contentView);
        }
        cornerRadius = activity.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_floating_window_background_radius);
        roundLayout = new RoundFrameLayout(activity, null);
        roundLayout.setLayoutParams(frameParams);
        roundLayout.addView(contentView);
        // Rounded corners only in floating mode; full-screen gets square corners.
        roundLayout.setRadius(floatingMode ? cornerRadius : 0f);
        this.updateBorder(roundLayout);
        // Checks the floating field, not the floatingMode argument: the frame is hidden now and
        // AlphaFadeRunnable restores its prior alpha 90 ms later.
        if (floating) {
            float alpha = roundLayout.getAlpha();
            roundLayout.setAlpha(0f);
            roundLayout.postDelayed(new AlphaFadeRunnable(this, alpha), 90);
        }
        overlayFrameLayout.addView(roundLayout);
        // From here getTarget returns roundLayout instead of overlayLayout.
        floatingView = roundLayout;
        return overlayFrameLayout;
    }

    @Override
    public void setTouchEnabled(boolean enabled) {
        dismissEnabled = enabled;
        // slidingHandle must already be set by setupOverlay; unlike updateFloatingMode, there is
        // no null check here.
        slidingHandle.setVisibility(enabled && floating ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateFloatingMode(boolean floatingMode) {
        floating = floatingMode;
        AppCompatActivity act = this.activity;
        // ActivityWindowUtils.update runs only on Android R or later and only when the intent
        // lacks the flag NullExchangeStore.hasMiuiFlag checks.
        if (!NullExchangeStore.hasMiuiFlag(act.getIntent()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ActivityWindowUtils.update(act);
        }
        // Each view is null-checked, so this may run before inflateFloatingWindow or setupOverlay;
        // the updates mirror what those methods set.
        if (roundLayout != null) {
            cornerRadius = act.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_floating_window_background_radius);
            roundLayout.setRadius(floatingMode ? cornerRadius : 0f);
            this.updateBorder(roundLayout);
        }
        if (overlayLayout != null) {
            if (!floatingMode) {
                Configuration configuration = act.getResources().getConfiguration();
                int currentNightMode = Build.VERSION.SDK_INT < Build.VERSION_CODES.R ?
                        configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK :
                        configuration.isNightModeActive() ?
                                Configuration.UI_MODE_NIGHT_YES :
                                Configuration.UI_MODE_NIGHT_NO;
                if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
                    overlayLayout.setBackground(new ColorDrawable(Color.BLACK));
                } else {
                    overlayLayout.setBackground(windowBackground);
                }
            } else {
                overlayLayout.setBackground(windowBackground);
            }
        }
        if (slidingHandle != null) {
            slidingHandle.setVisibility(dismissEnabled && floating ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setFloatingListener(FloatingListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isSlideEnabled() {
        return true;
    }

    @Override
    public void showContent() {
        overlayLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void slideOutToLeft() {
        if (!floating) {
            return;
        }
        // Floating mode only. Moves the overlay 200 px left, the position
        // slideInFromLeft() starts from.
        Folme.useAt(overlayLayout).state().to(new AnimState().add(ViewProperty.TRANSLATION_X, -200.0),
                FloatingAnimHelper.getAnimConfig(0));
    }

    @Override
    public void y() {
        if (!floating) {
            return;
        }
        View target = overlayLayout;
        // Runs FloatingAnimHelper.b at once when attached; otherwise posts b_2 to the view's queue.
        if (target.isAttachedToWindow()) {
            FloatingAnimHelper.b(target, null);
        } else {
            target.post(new b_2(target));
        }
    }

    public void applyExitAnimation() {

    }

    public void updateBorder(@NonNull RoundFrameLayout background) {
        // Border width comes from a dimension and colour from a theme attribute with a transparent
        // fallback; both go into background.g and background.h, and invalidate redraws. Outside
        // floating mode they are reset to 0 and transparent.
        if (floating && bordered) {
            float borderSize = activity.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_floating_window_background_border_width);
            int borderColor = ThemeUtils.resolveColor(this.activity, R.attr.miuixAppcompatFloatingWindowBorderColor, Color.TRANSPARENT);
            background.g = borderSize;
            background.h = borderColor;
            background.invalidate();
        } else {
            background.g = 0;
            background.h = Color.TRANSPARENT;
            background.invalidate();
        }
    }

    // true slides the window out and fades the overlay, false moves it back to its initial state
    public void animateVisibility(final boolean visible) {
        // Only a dismiss is blocked while animating; a return to "init" may start over a running
        // animation.
        if (animating && visible) {
            return;
        }
        animating = true;
        // These tags are what handleTransitionEvent matches to decide between finishing and
        // notifying.
        final String state = visible ? "dismiss" : "init";
        final float alpha = visible ? 0.0f : 0.30f;
        // Dismiss slides to slideDistance (cast to int, e.g. 1400.0 to 1400) and fades the
        // background to 0; init returns to 0 and 0.30.
        int y = (int) (visible ? slideDistance : 0.0f);
        AnimConfig config = FloatingAnimHelper.getAnimConfig(visible ? 2 : 1);
        TransitionCallback callback = new TransitionCallback();
        callback.triggered = false;
        // The callback reaches this delegate only through a weak reference, and startOffset feeds
        // its 60 percent trigger.
        callback.delegateRef = new WeakReference<>(this);
        callback.dismissing = visible;
        callback.startOffset = y;
        config.addListeners(callback);

        AnimState currentState = new AnimState(state).add(ViewProperty.TRANSLATION_Y, y);
        AnimState alphaState = new AnimState(state).add(ViewProperty.ALPHA, alpha);
        // Only the slide carries the callback, so its end alone drives handleTransitionEvent; the
        // fade on overlayBg runs alongside without one.
        Folme.useAt(getTarget()).state().to(currentState, config);
        Folme.useAt(overlayBg).state().to(alphaState);
    }

    // Finishes the activity after the dismiss animation, or notifies the listener after the init one
    public static void handleTransitionEvent(BaseFloatingDelegate delegate, Object state) {
        // state must be non-null. Cancellation also lands here, so a cancelled "dismiss" still
        // calls finishNow. animating is cleared for any tag.
        if (TextUtils.equals("dismiss", state.toString())) {
            delegate.activity.finishNow();
        } else if (TextUtils.equals("init", state.toString())) {
            if (delegate.listener != null) {
                delegate.listener.h();
            }
        }
        // Cleared for every tag, which lets the next dismiss through the guard in
        // animateVisibility.
        delegate.animating = false;
    }

    public void notifyBeforeDismiss() {
        if (FloatingActivitySwitcher.a) {
            return;
        }
        // Skipped when FloatingActivitySwitcher.a is set, when there is no listener, or when
        // dismissal is disabled.
        if (listener != null && dismissEnabled) {
            listener.b(activity);
        }
    }

    public boolean shouldSkipAnimation() {
        // Always false in full-screen mode; when floating, true with no listener or when
        // listener.a() returns true. True makes callers slide out instead of finishing at once.
        return floating && (listener == null || listener.a());
    }

    public void updateDismissOffset() {
        View target = getTarget();
        // Height of the target plus half the free space around it; with the target centred, that
        // moves its top edge to the root's bottom. E.g. target 800 and root 2000 give 800 + 1200 /
        // 2 = 1400; the halving is integer division, so a gap of 1201 adds 600.
        slideDistance = target.getHeight() + (floatingRoot.getHeight() - target.getHeight()) / 2;
    }

    View getTarget() {
        // Before inflateFloatingWindow sets floatingView, animations and drags act on
        // overlayLayout.
        return floatingView == null ? overlayLayout : floatingView;
    }

    /**
     * Same branching as onBackPressed's FloatingActivitySwitcher.a path, without
     * FloatingActivitySwitcher.d, after the 110 ms delay.
     */
    public static final class DismissRunnable implements Runnable {
        /**
         * If the delegate is gone when the delay ends run does nothing, and if only the activity
         * is gone finishNow is skipped.
         */
        public final WeakReference<BaseFloatingDelegate> delegateRef;
        public final WeakReference<AppCompatActivity> activityRef;

        public DismissRunnable(BaseFloatingDelegate dele, AppCompatActivity act) {
            delegateRef = new WeakReference<>(dele);
            activityRef = new WeakReference<>(act);
        }

        @Override
        public void run() {
            BaseFloatingDelegate dele = delegateRef.get();
            AppCompatActivity act = activityRef.get();
            if (dele != null) {
                if (!dele.shouldSkipAnimation()) {
                    if (act != null) {
                        act.finishNow();
                    }
                } else if (!dele.animating) {
                    dele.updateDismissOffset();
                    if (dele.listener != null) {
                        dele.listener.f();
                    }
                    dele.animateVisibility(true);
                }
            }

        }
    }

    /**
     * Attached to the slide's AnimConfig by animateVisibility, which sets its fields before the
     * animation starts.
     */
    public static final class TransitionCallback extends TransitionListener {
        public WeakReference<BaseFloatingDelegate> delegateRef;
        public int startOffset;
        /**
         * Makes listener.e fire at most once per animation.
         */
        public boolean triggered;
        public boolean dismissing;

        @Override
        public void onCancel(Object toTag) {
            super.onCancel(toTag);
            final BaseFloatingDelegate dele = delegateRef == null ? null : delegateRef.get();
            if (dele != null) {
                handleTransitionEvent(dele, toTag);
            }
        }

        @Override
        public void onComplete(Object toTag) {
            super.onComplete(toTag);
            final BaseFloatingDelegate dele = delegateRef == null ? null : delegateRef.get();
            if (dele != null) {
                handleTransitionEvent(dele, toTag);
            }
        }

        @Override
        public void onUpdate(Object toTag, Collection<UpdateInfo> updateList) {
            // Only dismiss slides with a translationY update count. E.g. a startOffset of 1400
            // fires listener.e once translationY passes 840.
            UpdateInfo updateInfo = UpdateInfo.findBy(updateList, ViewProperty.TRANSLATION_Y);
            if (!dismissing || updateInfo == null) {
                return;
            }
            final BaseFloatingDelegate dele = delegateRef.get();
            if (!triggered && updateInfo.getFloatValue() > startOffset * 0.6f && dele != null) {
                triggered = true;
                if (dele.listener != null) {
                    dele.listener.e();
                }
            }
        }
    }

}
