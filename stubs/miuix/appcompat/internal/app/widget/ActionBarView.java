package miuix.appcompat.internal.app.widget;

import actionbar.SubtitleView;
import androidx.lifecycle.LifecycleOwner;
import miuix.appcompat.internal.view.menu.action.ActionMenuPresenter;

/**
 * Stand-in for the maker's UI library action bar view (miuix, not served): the members this code
 * reads. p is the title state (0 expanded, 1 collapsed), s1 and t1 fade the expanded and the
 * collapsed title, N is the lifecycle owner, m0 the menu presenter and d0 the subtitle.
 */
public class ActionBarView {
    public int p;
    public final a_2.FadeGroup s1 = new a_2.FadeGroup();
    public final a_2.FadeGroup t1 = new a_2.FadeGroup();
    public LifecycleOwner N;
    public ActionMenuPresenter m0;
    public SubtitleView d0;

    /** Shows the overflow menu of the view's presenter, if it has one. */
    public static void p(ActionBarView view) {
        if (view.m0 != null) {
            view.m0.r();
        }
    }
}
