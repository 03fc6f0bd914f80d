/*
 * Item click listener that turns a ListView position into an adapter position before passing it to
 * the PopupPanel's itemClickListener.
 */
package popup;

import android.view.View;
import android.widget.AdapterView;

public final class PopupItemClickListener implements AdapterView.OnItemClickListener {
    public final PopupPanel popup;
    public PopupItemClickListener(PopupPanel popup) {
        this.popup = popup;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int pos, long id) {
        // Header rows count in pos: with one header, a click at pos 3 becomes adapter position 2,
        // and the header itself becomes -1.
        int position = pos - popup.listView.getHeaderViewsCount();

        // Header clicks (negative) and footer clicks (at or past the adapter count) are dropped,
        // as are all clicks when no listener is set.
        if (null != this.popup.itemClickListener && position >= 0 && position < this.popup.adapter.getCount()) {
            this.popup.itemClickListener.onItemClick(parent, view, position, id);
        }
    }
}
