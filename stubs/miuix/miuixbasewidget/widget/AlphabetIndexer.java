package miuix.miuixbasewidget.widget;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for miuix's alphabet indexer view (the maker's UI library, not served): m marks an
 * alpha animation in progress, s that the indexer hides itself, v the overlay size, e() hides it.
 */
public class AlphabetIndexer extends View {
    public static int v;
    public boolean m;
    public boolean s;

    public AlphabetIndexer(Context context) {
        super(context);
    }

    public void e() {
        setVisibility(GONE);
    }
}
