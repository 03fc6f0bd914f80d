package miuix.appcompat.internal.app.widget;

import android.view.Menu;

import androidx.lifecycle.LifecycleOwner;
import miuix.appcompat.internal.view.menu.action.ActionMenuPresenter;

/**
 * Stand-in for the maker's UI library action bar overlay layout (miuix, not served): the members
 * this code reads. g and a are the menu presenters of the action bar and the split bar, I the
 * context menu, l the lifecycle owner; p hides both presenters' menus.
 */
public class ActionBarOverlayLayout {
    public ActionMenuPresenter g;
    public ActionMenuPresenter a;
    public Menu I;
    public LifecycleOwner l;

    public void p() {
        if (g != null) {
            g.m();
        }
        if (a != null) {
            a.m();
        }
    }
}
