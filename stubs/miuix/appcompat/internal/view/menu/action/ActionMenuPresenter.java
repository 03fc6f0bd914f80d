package miuix.appcompat.internal.view.menu.action;

/**
 * Stand-in for the maker's UI library action menu presenter (miuix, not served): the members this
 * code calls. r shows the overflow menu, p tells whether it shows, n and m hide it.
 */
public class ActionMenuPresenter {
    private boolean overflowShowing;

    public boolean r() {
        overflowShowing = true;
        return true;
    }

    public boolean p() {
        return overflowShowing;
    }

    public boolean n(boolean animate) {
        boolean wasShowing = overflowShowing;
        overflowShowing = false;
        return wasShowing;
    }

    public void m() {
        overflowShowing = false;
    }
}
