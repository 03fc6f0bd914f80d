/*
 * Text view that captures its enabled and enabled-selected text colors from its color list and
 * switches between them through applyTextColor, not through the view's selected state.
 */
package miuix.appcompat.internal.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import miuix.appcompat.R;

public class ColorTransitionTextView extends TextView {
    public boolean colorChanged = false;

    public int normalColor;

    public int selectedColor;

    public ColorStateList textColors;

    public ColorTransitionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initColors();
    }

    /**
     * Falls back to the theme resource color when the list has no enabled entry, and to
     * normalColor when it has no selected entry; colorChanged is only ever set to true here, so it
     * stays true even if a later call finds equal colors.
     */
    public final void initColors() {
        this.textColors = getTextColors();
        this.normalColor = this.textColors.getColorForState(ENABLED_STATE_SET,
                getResources().getColor(R.color.miuix_appcompat_action_bar_title_text_color_light));
        this.selectedColor = this.textColors.getColorForState(ENABLED_SELECTED_STATE_SET,
                this.normalColor);

        if (this.normalColor != this.selectedColor) {
            this.colorChanged = true;
        }
    }

    public final void applyTextColor(boolean selected) {

        if (selected) {
            setTextColor(this.selectedColor);
        } else {
            setTextColor(this.normalColor);
        }

        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setSelected(boolean selected) {
        // Always forwards false, so the view's own selected state stays unset and color changes go
        // through applyTextColor alone.
        super.setSelected(false);
    }

    @Override
    public void setTextColor(ColorStateList colorList) {
        super.setTextColor(colorList);
        // Re-reads normalColor and selectedColor from the new list so applyTextColor uses it.
        initColors();
    }
}
