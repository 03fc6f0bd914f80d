package miuix.miuixbasewidget.widget;

/** Stand-in for the tab callback of miuix's filter tab bar (the maker's UI library, not served): its bar. */
public class FilterSortView$b implements FilterSortView.TabView.c_2 {
    public final FilterSortView this$0;

    public FilterSortView$b(FilterSortView owner) {
        this.this$0 = owner;
    }
}
