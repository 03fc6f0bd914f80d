/*
 * Forwards a PopupWindow dismissal to the PopupPanel's own dismissListener, if one is set.
 */
package popup;

import android.widget.PopupWindow;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final PopupPanel popup;
    public PopupDismissListener(PopupPanel popup) {
        this.popup = popup;
    }

    @Override
    public final void onDismiss() {
        // The listener is read on every dismissal, so one assigned or replaced after construction
        // is still used; when it is null nothing happens.
        PopupWindow.OnDismissListener dismissListener = popup.dismissListener;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
