package miuix.androidbasewidget.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for the maker's UI library edit text (miuix, not served): the platform EditText whose
 * style error shows as the field's error, an empty message clearing it.
 */
public class StateEditText extends EditText {

    public StateEditText(Context context) {
        super(context);
    }

    public StateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMiuiStyleError(CharSequence error) {
        setError(TextUtils.isEmpty(error) ? null : error);
    }
}
