package popup;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/** A popup window holding a list: item clicks go to itemClickListener, dismissal to dismissListener. */
public class PopupPanel extends PopupWindow {
    public final ListView listView;
    public ListAdapter adapter;
    public AdapterView.OnItemClickListener itemClickListener;
    public PopupWindow.OnDismissListener dismissListener;

    public PopupPanel(Context context) {
        super(context);
        listView = new ListView(context);
        listView.setOnItemClickListener(new PopupItemClickListener(this));
        setContentView(listView);
        super.setOnDismissListener(new PopupDismissListener(this));
    }

    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        dismissListener = listener;
    }
}
