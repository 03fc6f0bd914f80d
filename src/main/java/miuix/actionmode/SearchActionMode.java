/*
 * Action mode that forwards custom-view and animated-listener calls to a SearchActionModeView
 * reached through the inherited viewRef, and updates that view when the top inset changes.
 * adjustTopInset rewrites padding and height, recomputes the value passed to b, and requests a new
 * layout, but only when the view still exists and the inset actually differs.
 */
package miuix.actionmode;

import android.graphics.Rect;
import android.view.ActionMode;
import android.view.View;

import java.lang.ref.Reference;

import miuix.appcompat.app.AppCompatActivity;
import miuix.appcompat.internal.app.widget.SearchActionModeView;
import miuix.view.SearchActionMode.AnimatedViewListener;
import widget.ContentOffsetView;

public final class SearchActionMode extends ActionModeWrapper implements miuix.view.SearchActionMode {
    @Override
    public final void setAnimatedViewListener(AnimatedViewListener listener) {
        ((SearchActionModeView) this.viewRef.get()).setAnimatedViewListener(listener);
    }

    public final void adjustTopInset(Rect topInset) {
        Reference ref = this.viewRef;
        SearchActionModeView searchView = ref != null ? (SearchActionModeView) ref.get() : null;
        // Returns without any change when the view is gone or s already equals topInset.top, so
        // repeated calls with the same Rect do nothing.
        if (searchView != null && searchView.s != topInset.top) {
            // Apply the new top inset to padding and height, then redo the offset and layout
            searchView.s = topInset.top;
            // Top padding becomes r plus the new inset and height becomes P plus the inset; for
            // example, r 20 with top 60 gives padding 80.
            searchView.setPaddingRelative(searchView.getPaddingStart(), searchView.r + searchView.s, searchView.getPaddingEnd(),
                    searchView.getPaddingBottom());
            searchView.getLayoutParams().height = searchView.P + searchView.s;
            // The call to b is skipped entirely while w is set.
            if (!searchView.w) {
                Reference animatedRef = searchView.n;
                // The first argument to b depends on whether the referenced view is a
                // ContentOffsetView: view height plus inset if so, the bare inset otherwise. For
                // example, height 150 and inset 60 give 210 against 60.
                if ((animatedRef != null ? (View) animatedRef.get() : null) instanceof ContentOffsetView) {
                    int inset = searchView.s;
                    searchView.b(searchView.getViewHeight() + inset, 0);
                } else {
                    searchView.b(searchView.s, 0);
                }
            }
            searchView.g(searchView.d);
            // Needed because the height was changed directly on the existing LayoutParams, which
            // does not itself trigger a new layout pass.
            searchView.requestLayout();
        }
    }

    public SearchActionMode(AppCompatActivity owner, ActionMode.Callback callback) {
        super(owner, callback);
    }

    @Override
    public final View getCustomView() {
        return ((SearchActionModeView) this.viewRef.get()).getCustomView();
    }

    @Override
    public final void setCustomView(View view) {
        ((SearchActionModeView) this.viewRef.get()).setCustomView(view);
    }
}
