package widget;

/**
 * Stand-in for the UI library's marker of a view that takes the search bar's content offset (the
 * maker's UI library, not served).
 */
public interface ContentOffsetView {
}
