package miuix.miuixbasewidget.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for miuix's filter tab bar (the maker's UI library, not served): u is the indicator,
 * w the hover highlight, x the padding; a TabView tells its bar of events through i, c marks the
 * selected tab.
 */
public class FilterSortView extends FrameLayout {
    public View u;
    public View w;
    public int x;

    public FilterSortView(Context context) {
        super(context);
    }

    public static class TabView extends View {
        public c_2 i;
        public boolean c;

        public TabView(Context context) {
            super(context);
        }

        public interface c_2 {
        }
    }
}
