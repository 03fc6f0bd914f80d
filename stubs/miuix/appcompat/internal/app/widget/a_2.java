package miuix.appcompat.internal.app.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's UI library action bar base (miuix, not served): the members this code
 * calls. o is the deferred action a caller posts; FadeGroup fades a group of views.
 */
public class a_2 {

    public void o() {
    }

    public static class FadeGroup {
        public final List<View> views = new ArrayList<>();

        public void setAlpha(float alpha, int delay, boolean animate) {
            for (View view : views) {
                if (animate) {
                    view.animate().alpha(alpha).setStartDelay(delay).start();
                } else {
                    view.setAlpha(alpha);
                }
            }
        }
    }
}
