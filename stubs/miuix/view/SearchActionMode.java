package miuix.view;

/**
 * Stand-in for the UI library's search action mode interface (the maker's UI library, not served):
 * setAnimatedViewListener hands the mode a listener for its view's animation.
 */
public interface SearchActionMode {
    void setAnimatedViewListener(AnimatedViewListener listener);

    /** Told when the search view's enter or exit animation runs. */
    interface AnimatedViewListener {
    }
}
