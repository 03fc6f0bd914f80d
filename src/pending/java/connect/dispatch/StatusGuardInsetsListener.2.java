package connect.dispatch;

// The window-insets half of StatusGuardInsetsListener: it reads appcompat's AppCompatDelegateImpl
// through members the real library does not have (x_3, D, F, ViewUtils.a, ViewCompat.j_2 ...), so it
// cannot compile against it; nothing registers the listener. Waits here (README).

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.R;
import androidx.appcompat.app.AppCompatDelegateImpl;
import androidx.appcompat.widget.ViewUtils;
import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.WindowInsetsCompat;

import com.ralvelor.uwb.UwbParameterTLV;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.WeakHashMap;

final class StatusGuardInsetsListener2 implements OnApplyWindowInsetsListener {
    public Object items;

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat orignalInsets) {
        int originalTop = orignalInsets.getSystemWindowInsetTop();
        AppCompatDelegateImpl delegate = (AppCompatDelegateImpl) this.items;
        int newTop = orignalInsets.getSystemWindowInsetTop();
        View actionModeView = delegate.x_3;
        boolean showStatusGuard;
        if (actionModeView != null && actionModeView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) delegate.x_3.getLayoutParams();
            boolean marginsChanged = true;
            if (delegate.x_3.isShown()) {
                if (delegate.f0 == null) {
                    delegate.f0 = new Rect();
                    delegate.g0 = new Rect();
                }
                Rect insetsRect = delegate.f0;
                Rect localInsets = delegate.g0;
                insetsRect.set(orignalInsets.getSystemWindowInsetLeft(), orignalInsets.getSystemWindowInsetTop(),
                        orignalInsets.getSystemWindowInsetRight(), orignalInsets.getSystemWindowInsetBottom());
                ViewGroup subDecor = delegate.D;
                Method computeFitSystemWindows = ViewUtils.a;
                if (computeFitSystemWindows != null) {
                    try {
                        computeFitSystemWindows.invoke(subDecor, insetsRect, localInsets);
                    } catch (Exception e) {
                        Log.d("ViewUtils", "Could not invoke computeFitSystemWindows", e);
                    }
                }
                int top = insetsRect.top;
                int left = insetsRect.left;
                int right = insetsRect.right;
                ViewGroup rootView = delegate.D;
                WeakHashMap<View, ViewPropertyAnimatorCompat> animatorMap = ViewCompat.a;
                WindowInsetsCompat rootInsets = ViewCompat.j_2.a(rootView);
                int rootLeft;
                if (rootInsets == null) {
                    rootLeft = 0;
                } else {
                    rootLeft = rootInsets.getSystemWindowInsetLeft();
                }
                int rootRight;
                if (rootInsets == null) {
                    rootRight = 0;
                } else {
                    rootRight = rootInsets.getSystemWindowInsetRight();
                }
                boolean marginsUpdated;
                if (layoutParams.topMargin == top && layoutParams.leftMargin == left
                        && layoutParams.rightMargin == right) {
                    marginsUpdated = false;
                } else {
                    layoutParams.topMargin = top;
                    layoutParams.leftMargin = left;
                    layoutParams.rightMargin = right;
                    marginsUpdated = true;
                }
                Context context = delegate.m;
                if (top > 0 && delegate.F == null) {
                    (delegate.F = new View(context)).setVisibility(View.GONE);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, layoutParams.topMargin, 51);
                    params.leftMargin = rootLeft;
                    params.rightMargin = rootRight;
                    delegate.D.addView(delegate.F, -1, params);
                } else {
                    View existingGuard = delegate.F;
                    if (existingGuard != null) {
                        ViewGroup.MarginLayoutParams guardParams = (ViewGroup.MarginLayoutParams) existingGuard.getLayoutParams();
                        int height = guardParams.height;
                        int topMargin = layoutParams.topMargin;
                        if (height != topMargin || guardParams.leftMargin != rootLeft || guardParams.rightMargin != rootRight) {
                            guardParams.height = topMargin;
                            guardParams.leftMargin = rootLeft;
                            guardParams.rightMargin = rootRight;
                            delegate.F.setLayoutParams(guardParams);
                        }
                    }
                }
                View guard = delegate.F;
                boolean hasGuard = guard != null;
                if (hasGuard && guard.getVisibility() != View.VISIBLE) {
                    View guardView = delegate.F;
                    // 0x2000: light status bar flag
                    guardView.setBackgroundColor((ViewCompat.d_2.g(guardView) & 0x2000) != 0
                            ? ContextCompat.c_2.a(context, R.color.abc_decor_view_status_guard_light)
                            : ContextCompat.c_2.a(context, R.color.abc_decor_view_status_guard));
                }
                if (!delegate.K && hasGuard) {
                    newTop = 0;
                }
                showStatusGuard = hasGuard;
                marginsChanged = marginsUpdated;
            } else if (layoutParams.topMargin != 0) {
                layoutParams.topMargin = 0;
                showStatusGuard = false;
            } else {
                showStatusGuard = false;
                marginsChanged = false;
            }
            if (marginsChanged) {
                delegate.x_3.setLayoutParams(layoutParams);
            }
        } else {
            showStatusGuard = false;
        }
        View statusGuard = delegate.F;
        if (statusGuard != null) {
            statusGuard.setVisibility(showStatusGuard ? View.VISIBLE : View.GONE);
        }
        return ViewCompat.onApplyWindowInsets(view, originalTop != newTop
                ? orignalInsets.replaceSystemWindowInsets(orignalInsets.getSystemWindowInsetLeft(), newTop,
                        orignalInsets.getSystemWindowInsetRight(), orignalInsets.getSystemWindowInsetBottom())
                : orignalInsets);
    }

}
