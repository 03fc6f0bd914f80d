/*
 * Action mode whose title is stored in and read from an ActionBarContextView reached through the
 * inherited viewRef; the subtitle setters and setCustomView do nothing.
 */
package miuix.actionmode;

import android.view.ActionMode;
import android.view.View;

import miuix.appcompat.app.AppCompatActivity;
import miuix.appcompat.internal.app.widget.ActionBarContextView;

public final class ActionBarActionMode extends ActionModeWrapper {
    @Override
    public final void setTitle(CharSequence title) {
        ((ActionBarContextView) this.viewRef.get()).setTitle(title);
    }

    /**
     * No-op, so the subtitle passed in is discarded and nothing is stored.
     */
    @Override
    public final void setSubtitle(CharSequence subtitle) {
    }

    @Override
    public final void setTitle(int resId) {
        // Resolves the string through the inherited context and reuses the CharSequence overload,
        // so both title paths end at the same context view.
        setTitle(this.context.getResources().getString(resId));
    }

    @Override
    public final void setSubtitle(int resId) {
    }

    @Override
    public final CharSequence getTitle() {
        return ((ActionBarContextView) this.viewRef.get()).getTitle();
    }

    @Override
    public final void setCustomView(View view) {
    }

    public ActionBarActionMode(AppCompatActivity owner, ActionMode.Callback callback) {
        super(owner, callback);
    }
}
