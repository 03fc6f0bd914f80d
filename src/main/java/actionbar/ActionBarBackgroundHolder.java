package actionbar;

import android.content.Context;
import android.view.View;

/** An action bar item view waiting for its background, and the context whose theme gives it. */
public final class ActionBarBackgroundHolder {
    public final Context context;
    public final View targetView;

    public ActionBarBackgroundHolder(Context context, View targetView) {
        this.context = context;
        this.targetView = targetView;
    }
}
