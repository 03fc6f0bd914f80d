package app.themes;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.google.android.material.R;

import app.view.ThemeOverlayContext;

/**
 * Applies the {@code materialThemeOverlay} attribute to a view's context.
 */
public final class ThemeOverlayHelper {

  public static final int[] themeAttrs = new int[]{android.R.attr.theme, R.attr.theme};

  public static final int[] overlayAttrs = new int[]{R.attr.materialThemeOverlay};

  /**
   * Wraps the context with the theme overlay given by the {@code materialThemeOverlay} attribute,
   * unless it already is a wrapper with that overlay. A theme set through {@code android:theme} or
   * {@code theme} in the attributes is then applied on top of the wrapped context.
   *
   * @param context      The Context to create the theme wrapped context from.
   * @param attrs        The attrset of the view this method was called from
   * @param defStyleAttr The def style attr from the view this method was called from
   * @param defStyleRes  The def style res from the view this method was called from
   * @return The wrapped context, or the given {@code context} when no overlay needs to be applied.
   */
  @NonNull
  public static Context wrapWithThemeOverlay(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
    TypedArray overlayTypedArray = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
    int themeOverlayResId = overlayTypedArray.getResourceId(0, 0);
    overlayTypedArray.recycle();

    // Skipping an existing wrapper with the same overlay stops repeated calls from nesting
    // wrappers.
    boolean isCorrectWrapper = context instanceof ThemeOverlayContext && ((ThemeOverlayContext) context).themeResId == themeOverlayResId;

    // A resource id of 0 means no overlay was set, and the context is returned unchanged.
    if (themeOverlayResId == 0 || isCorrectWrapper) return context;

    Context wrappedContext = new ThemeOverlayContext(context, themeOverlayResId);

    // Read without defStyleAttr or defStyleRes, so only themes set directly in attrs count.
    TypedArray a = context.obtainStyledAttributes(attrs, themeAttrs);
    int theme = a.getResourceId(0, 0);
    int appTheme = a.getResourceId(1, 0);
    a.recycle();

    // android:theme takes precedence; the theme attribute applies only when android:theme is
    // absent.
    if (theme == 0) theme = appTheme;
    // Applied with force after the overlay, so the view's own theme overrides overlay values.
    if (theme != 0) wrappedContext.getTheme().applyStyle(theme, true);

    return wrappedContext;
  }
}
