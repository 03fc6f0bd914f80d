package miuix.appcompat.internal.app.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.Reference;

import miuix.view.SearchActionMode.AnimatedViewListener;

/**
 * Stand-in for the UI library's search action mode bar (the maker's UI library, not served): the
 * fields and calls miuix.actionmode.SearchActionMode uses. r is the base top padding, s the top
 * inset, P the base height, w true while offsets are frozen, n the view that follows the bar, d the
 * last content offset; b offsets that view, g applies an offset to the bar's content.
 */
public class SearchActionModeView extends FrameLayout {
    public int r;
    public int s;
    public int P;
    public boolean w;
    public Reference<View> n;
    public int d;
    public AnimatedViewListener animatedViewListener;
    public View customView;

    public SearchActionModeView(Context context) {
        super(context);
    }

    public void setAnimatedViewListener(AnimatedViewListener listener) {
        this.animatedViewListener = listener;
    }

    public int getViewHeight() {
        return getHeight();
    }

    public void b(int offset, int from) {
        View view = n != null ? n.get() : null;
        if (view != null) {
            view.setTranslationY(offset);
        }
    }

    public void g(int offset) {
        this.d = offset;
        setTranslationY(offset);
    }

    public View getCustomView() {
        return customView;
    }

    public void setCustomView(View view) {
        if (customView != null) {
            removeView(customView);
        }
        this.customView = view;
        if (view != null) {
            addView(view);
        }
    }
}
