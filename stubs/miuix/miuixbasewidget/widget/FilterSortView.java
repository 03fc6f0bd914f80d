package miuix.miuixbasewidget.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for miuix's filter tab bar (the maker's UI library, not served): x is the padding; a
 * TabView tells its bar of events through callback (a TabCallback holds the bar), c marks the
 * selected tab.
 */
public class FilterSortView extends FrameLayout {
    public View indicator;
    public View highlight;
    public int x;

    public FilterSortView(Context context) {
        super(context);
    }

    public static class TabView extends View {
        public Callback callback;
        public boolean c;

        public TabView(Context context) {
            super(context);
        }

        public interface Callback {
        }
    }

    /** The bar's tab callback; owner is its bar. */
    public static class TabCallback implements TabView.Callback {
        public final FilterSortView owner;

        public TabCallback(FilterSortView owner) {
            this.owner = owner;
        }
    }
}
