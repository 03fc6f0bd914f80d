/*
 * Keeps a MaterialCardView's drawables and padding in step with one shape appearance model. The
 * constructor builds the background MaterialShapeDrawable, applies any corner radius from the
 * CardView attributes and resolves motion timing from the theme. setShapeAppearance pushes the
 * model to each shape drawable that exists. getCornerInset derives an inset from the corner
 * treatments; together with elevation and compat-padding settings, that inset sizes the drawable
 * insets, places the checked-icon layer and sets the content padding. The checked icon sits on top
 * of a lazily built layer stack over a ripple, and setChecked fades its alpha.
 */
package card;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;

import animation.AnimationUtils;

import com.google.android.material.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

import drawable.DrawableCompat;

import motion.MotionUtils;

import shape.AppDisabledTask;
import shape.AwarePublishPeerSpecifier;
import shape.CutCornerTreatment;

/** @hide */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class CardViewHelper {

  /**
   * Used to work out how far a rounded corner reaches into the card. (1 - COS_45) is about 0.293,
   * so a 10px rounded corner insets by about 2.93px.
   */
  public static final double COS_45 = Math.cos(Math.toRadians(45));

  /**
   * A blank ColorDrawable on API 28 and lower and null on later versions; setCheckedIcon falls
   * back to it when given no icon.
   */
  public static final ColorDrawable EMPTY_DRAWABLE;

  static {
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
      EMPTY_DRAWABLE = new ColorDrawable();
    } else {
      EMPTY_DRAWABLE = null;
    }
  }

  @NonNull public final MaterialShapeDrawable shapeDrawable;
  @NonNull public final MaterialShapeDrawable checkedLayerShape;

  @NonNull public final MaterialCardView cardView;
  @NonNull public final Rect contentPaddingRect = new Rect();

  /**
   * May be null; updateBackground wraps it with insetDrawable and sets it as the card's
   * foreground.
   */
  @Nullable public Drawable foregroundDrawable;
  /**
   * Built lazily by getCompatRippleDrawable; while it is null, updateCheckedLayerInsets and
   * setCheckedIcon skip their layer updates.
   */
  @Nullable public LayerDrawable checkedLayer;

  @Dimension public int contentPaddingLeft;
  @Dimension public int contentPaddingTop;
  @Dimension public int contentPaddingRight;

  /**
   * When true, updateBackground leaves the background untouched but still refreshes the
   * foreground.
   */
  public boolean skipBackground = false;
  public boolean dragged;

  /**
   * Stays within 0..1 and equals the icon alpha divided by 255, so a new animation resumes from
   * wherever the last one stopped.
   */
  public float checkedAnimationProgress = 0.0f;

  /**
   * Theme durations, with 300 as the fallback, for a full run between 0 and 1; setChecked scales
   * them by the distance still to cover.
   */
  public final int showDuration;
  public final int hideDuration;
  public final TimeInterpolator motionInterpolator;

  @Nullable public RippleDrawable rippleDrawable;
  @Nullable public MaterialShapeDrawable foregroundShape;
  @Nullable public ValueAnimator checkedAnimator;

  @Nullable public Drawable checkedIcon;
  public int gravity;
  @Nullable public ColorStateList rippleColor;
  @Nullable public ShapeAppearanceModel shapeAppearanceModel;
  @Nullable public ColorStateList checkedIconTint;
  @Nullable public ColorStateList strokeColor;

  public CardViewHelper(@NonNull MaterialCardView card, AttributeSet attrs, int defStyleAttr) {
    this.cardView = card;
    int defStyleRes = MaterialCardView.o;

    shapeDrawable = new MaterialShapeDrawable(card.getContext(), attrs, defStyleAttr, defStyleRes);

    shapeDrawable.l(card.getContext());
    shapeDrawable.r();

    ShapeAppearanceModel.Builder shapeAppearanceModelBuilder =
        shapeDrawable.a.a.g();
    TypedArray attributes =
        card.getContext()
            .obtainStyledAttributes(
                attrs, R.styleable.CardView, defStyleAttr, R.style.CardView);

    // The builder receives the radius only when the attribute is set; otherwise it is used as
    // obtained.
    if (attributes.hasValue(R.styleable.CardView_cardCornerRadius)) {
      shapeAppearanceModelBuilder.c(
          attributes.getDimension(R.styleable.CardView_cardCornerRadius, 0));
    }

    // Created before setShapeAppearance below, so that call gives this overlay the same shape
    // model.
    checkedLayerShape = new MaterialShapeDrawable();

    // Also sets shapeAppearanceModel, which getCornerInset reads, so no inset can be computed
    // before this line.
    setShapeAppearance(shapeAppearanceModelBuilder.a());

    motionInterpolator = MotionUtils.resolveThemeInterpolator(
            card.getContext(), R.attr.motionEasingLinearInterpolator, AnimationUtils.LINEAR_INTERPOLATOR);

    showDuration = MotionUtils.resolveThemeDuration(card.getContext(), R.attr.motionDurationShort2, 300);
    hideDuration = MotionUtils.resolveThemeDuration(card.getContext(), R.attr.motionDurationShort1, 300);

    // Recycled only after the last attribute read; the TypedArray must not be used past this
    // point.
    attributes.recycle();
  }

  /**
   * Returns how far a corner treatment reaches inward for a given size. A cut gives size / 2, so
   * size 8 gives 4; a rounded corner gives (1 - cos 45°) * size, about 2.34. Anything other than
   * the two handled treatments gives 0.
   */
  public static float getEdgeOffset(AppDisabledTask treatment, float size) {
    if (treatment instanceof CutCornerTreatment) {
      return size / 2;
    } else if (treatment instanceof AwarePublishPeerSpecifier) {
      return (float) ((1 - COS_45) * size);
    } else {
      return 0;
    }
  }

  /**
   * Returns the largest inward reach among four treatments from shapeAppearanceModel, each paired
   * with a size from shapeDrawable. For example, offsets of 4, 2.34, 0 and 0 give 4.
   */
  public final float getCornerInset() {
    AppDisabledTask corner = shapeAppearanceModel.a;
    float cornerSize = shapeDrawable.j();
    float cornerInset = getEdgeOffset(corner, cornerSize);

    AppDisabledTask edge = shapeAppearanceModel.b;
    float edgeSize = shapeDrawable.a.a.f.a(shapeDrawable.h());
    float edgeInset = getEdgeOffset(edge, edgeSize);
    cornerInset = Math.max(cornerInset, edgeInset);

    edge = shapeAppearanceModel.c;
    edgeSize = shapeDrawable.a.a.g.a(shapeDrawable.h());
    edgeInset = getEdgeOffset(edge, edgeSize);
    cornerInset = Math.max(cornerInset, edgeInset);

    edge = shapeAppearanceModel.d;
    edgeSize = shapeDrawable.a.a.h.a(shapeDrawable.h());
    edgeInset = getEdgeOffset(edge, edgeSize);
    cornerInset = Math.max(cornerInset, edgeInset);

    return cornerInset;
  }

  /**
   * Builds the ripple and the three-layer stack once and then reuses them. The layers are ripple,
   * checked overlay, then icon; index 2 gets the layer id so the icon can be swapped and
   * positioned later.
   */
  @NonNull
  public final LayerDrawable getCompatRippleDrawable() {
    if (rippleDrawable == null) {
      foregroundShape = new MaterialShapeDrawable(shapeAppearanceModel);
      rippleDrawable = new RippleDrawable(rippleColor, null, foregroundShape);
    }

    if (checkedLayer == null) {
      checkedLayer = new LayerDrawable(
            new Drawable[] {rippleDrawable, checkedLayerShape, checkedIcon});
      checkedLayer.setId(2, R.id.mtrl_card_checked_layer_id);
    }

    return checkedLayer;
  }

  /**
   * Without compat padding both insets are 0. With it, horizontal is ceil(maxElevation +
   * cornerInset) and vertical is ceil(1.5 × maxElevation + cornerInset), so elevation 4 and corner
   * inset 2.93 give 7 and 9.
   */
  @NonNull
  public final CardInsetDrawable insetDrawable(@Nullable Drawable drawable) {
    int vInset = 0;
    int hInset = 0;

    if (cardView.getUseCompatPadding()) {
      hInset = (int) Math.ceil(cardView.getMaxCardElevation()
          + (shouldApplyCornerPadding() ? getCornerInset() : 0));
      vInset = (int) Math.ceil(cardView.getMaxCardElevation() * 1.5F
          + (shouldApplyCornerPadding() ? getCornerInset() : 0));
    }
    return new CardInsetDrawable(drawable, hInset, vInset, hInset, vInset);
  }

  // Update the bounds of the inset of the checked layer
  public final void updateCheckedLayerInsets(int width, int height) {
    // If the checked layer has not been created yet, then we can exit early.
    if (checkedLayer == null) {
      return;
    }

    // Unlike insetDrawable, these are totals for both sides: elevation 4 with no corner padding
    // gives vInset ceil(6 × 2) = 12 and hInset 8.
    final int vInset = cardView.getUseCompatPadding()
        ? (int) Math.ceil((cardView.getMaxCardElevation() * 1.5F
            + (shouldApplyCornerPadding() ? getCornerInset() : 0)) * 2) : 0;
    final int hInset = cardView.getUseCompatPadding()
        ? (int) Math.ceil((cardView.getMaxCardElevation()
            + (shouldApplyCornerPadding() ? getCornerInset() : 0)) * 2) : 0;

    // These lines take into account the gravity set for the checked icon
    final int startInset = ((gravity & Gravity.END) == Gravity.END) ?
            width - contentPaddingLeft - contentPaddingRight - hInset : contentPaddingLeft;
    final int topInset = ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) ?
            height - contentPaddingLeft - contentPaddingRight - vInset : contentPaddingLeft;
    // The test needs every bit of Gravity.END, so plain RIGHT does not count. With END, width 200,
    // left and right padding 16 and hInset 8, the start inset is 200 - 16 - 16 - 8 = 160 and the
    // end inset is 16.
    final int endInset = ((gravity & Gravity.END) == Gravity.END) ?
            contentPaddingLeft : width - contentPaddingLeft - contentPaddingRight - hInset;
    final int bottomInset = ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) ?
            contentPaddingLeft : height - contentPaddingLeft - contentPaddingRight - vInset;

    // In right-to-left layout the start and end values trade sides before being applied to the
    // icon layer.
    boolean isLayoutRightToLeft =
        ViewCompat.e_2.d(cardView) == View.LAYOUT_DIRECTION_RTL;
    int left = isLayoutRightToLeft ? endInset : startInset;
    int right = isLayoutRightToLeft ? startInset : endInset;
    checkedLayer.setLayerInset(2, left, topInset, right, bottomInset);
  }

  /**
   * Does nothing without an icon. When animated, it cancels any running animator so only one
   * drives the alpha, then runs from the current progress to 1 or 0. The duration scales with the
   * distance left, so checking from 0.4 with showDuration 300 takes 180. Without animation,
   * progress and alpha jump straight to the end.
   */
  public final void setChecked(boolean changed, boolean anime) {
    if (checkedIcon == null) {
      return;
    }
    if (anime) {
      float end = changed ? 1F : 0F;
      float remainingDistance = changed ? (1 - checkedAnimationProgress) : checkedAnimationProgress;

      if (checkedAnimator != null) {
        checkedAnimator.cancel();
        checkedAnimator = null;
      }
      checkedAnimator = ValueAnimator.ofFloat(checkedAnimationProgress, end);
      checkedAnimator.addUpdateListener(
          animation -> {
            float progress = (float) animation.getAnimatedValue();
            checkedIcon.setAlpha((int) (255 * progress));
            checkedAnimationProgress = progress;
          });
      checkedAnimator.setInterpolator(motionInterpolator);
      checkedAnimator.setDuration(
          (long) (remainingDistance * (changed ? showDuration : hideDuration)));
      checkedAnimator.start();
    } else {
      checkedAnimationProgress = changed ? 1F : 0F;
      checkedIcon.setAlpha(changed ? 0xFF : 0x00);
    }
  }

  /**
   * A non-null icon is mutated, so tinting it leaves other drawables sharing its state alone. Its
   * alpha is then set at once through setChecked using the card's j flag. The layer is swapped
   * only if it exists; otherwise getCompatRippleDrawable picks the icon up later.
   */
  public final void setCheckedIcon(@Nullable Drawable checkedIcon) {
    if (checkedIcon != null) {
      this.checkedIcon = checkedIcon.mutate();
      DrawableCompat.Impl.setTintList(this.checkedIcon, checkedIconTint);
      setChecked(cardView.j, false);
    } else {
      this.checkedIcon = EMPTY_DRAWABLE;
    }

    if (checkedLayer != null) {
      checkedLayer.setDrawableByLayerId(
          R.id.mtrl_card_checked_layer_id, this.checkedIcon);
    }
  }

  /**
   * Keeps the background, checked overlay and ripple mask on one outline; foregroundShape exists
   * only after getCompatRippleDrawable.
   */
  public final void setShapeAppearance(@NonNull ShapeAppearanceModel shapeAppearanceModel) {
    this.shapeAppearanceModel = shapeAppearanceModel;

    shapeDrawable.setShapeAppearanceModel(shapeAppearanceModel);
    shapeDrawable.v = !shapeDrawable.m();
    if (checkedLayerShape != null) {
      checkedLayerShape.setShapeAppearanceModel(shapeAppearanceModel);
    }
    if (foregroundShape != null) {
      foregroundShape.setShapeAppearanceModel(shapeAppearanceModel);
    }
  }

  /**
   * True only when corner overlap prevention, the shape drawable's m() check and compat padding
   * all hold.
   */
  public final boolean shouldApplyCornerPadding() {
    return cardView.getPreventCornerOverlap() && shapeDrawable.m() && cardView.getUseCompatPadding();
  }

  /**
   * Adds one offset to all four sides of contentPaddingRect: the corner inset when it applies,
   * minus (1 - cos 45°) × radius under compat padding. Corner inset 2.93 with radius 10 gives 0,
   * and the int cast truncates, so 1.9 becomes 1.
   */
  public final void updateContentPadding() {
    float cornerPadding =
        ((cardView.getPreventCornerOverlap() && !shapeDrawable.m()) || shouldApplyCornerPadding())
            ? getCornerInset() : 0;
    float compatOffset = 0;
    if (cardView.getPreventCornerOverlap() && cardView.getUseCompatPadding()) {
      // Apply modifications that are needed if we use the compat padding.
      compatOffset = (float) ((1 - COS_45) * cardView.getCardViewRadius());
    }
    int elevationOffset = (int) (cornerPadding - compatOffset);
    cardView.c.set(
        elevationOffset + contentPaddingRect.left,
        elevationOffset + contentPaddingRect.top,
        elevationOffset + contentPaddingRect.right,
        elevationOffset + contentPaddingRect.bottom);
    CardView.g.c(cardView.e);
  }

  /**
   * Both drawables go through insetDrawable, so background and foreground share the same insets.
   */
  public final void updateBackground() {
    if (!skipBackground) {
      cardView.setBackgroundInternal(insetDrawable(shapeDrawable));
    }

    cardView.setForeground(insetDrawable(foregroundDrawable));
  }
}
