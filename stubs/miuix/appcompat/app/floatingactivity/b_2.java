package miuix.appcompat.app.floatingactivity;

import android.view.View;

/** Stand-in for miuix's posted floating window animation (the maker's UI library, not served). */
public final class b_2 implements Runnable {
    private final View view;

    public b_2(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        FloatingAnimHelper.b(view, null);
    }
}
