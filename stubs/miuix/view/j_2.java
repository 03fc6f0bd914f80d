package miuix.view;

/**
 * Stand-in for the UI library's search action mode interface (the maker's UI library, not served):
 * d hands the mode a listener for its view's animation.
 */
public interface j_2 {
    void d(a_2 listener);

    /** Told when the search view's enter or exit animation runs. */
    interface a_2 {
    }
}
