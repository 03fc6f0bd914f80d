/*
 * Click listener that dismisses its PopupPanel whichever view was clicked.
 */
package popup;

import android.view.View;

public final class PopupCloseListener implements View.OnClickListener {
    public final PopupPanel popup;
    public PopupCloseListener(PopupPanel popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View it) {
        popup.dismiss();
    }
}
