package miuix.appcompat.internal.app.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the UI library's action mode bar (the maker's UI library, not served): keeps the
 * title that miuix.actionmode.ActionBarActionMode sets and reads.
 */
public class ActionBarContextView extends FrameLayout {
    public CharSequence title;

    public ActionBarContextView(Context context) {
        super(context);
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getTitle() {
        return title;
    }
}
