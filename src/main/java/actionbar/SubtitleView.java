package actionbar;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The action bar subtitle: its text inside a container laid out horizontally or vertically, with
 * a text appearance for each layout. vertical tells which layout is in use.
 */
public final class SubtitleView {
    public final Context context;
    public final LinearLayout container;
    public final TextView subtitleText;
    public final int horizontalTextAppearance;
    public final int verticalTextAppearance;
    public boolean vertical;

    public SubtitleView(Context context, LinearLayout container, TextView subtitleText,
            int horizontalTextAppearance, int verticalTextAppearance) {
        this.context = context;
        this.container = container;
        this.subtitleText = subtitleText;
        this.horizontalTextAppearance = horizontalTextAppearance;
        this.verticalTextAppearance = verticalTextAppearance;
    }

    /** The text size in pixels at which the subtitle fits the container's width, never larger than now. */
    public float computeTextSize() {
        float size = subtitleText.getTextSize();
        int width = container.getWidth() - subtitleText.getPaddingStart() - subtitleText.getPaddingEnd();
        CharSequence text = subtitleText.getText();
        if (width <= 0 || text == null) {
            return size;
        }
        float textWidth = subtitleText.getPaint().measureText(text.toString());
        return textWidth > width ? size * width / textWidth : size;
    }
}
