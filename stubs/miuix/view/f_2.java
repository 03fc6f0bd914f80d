package miuix.view;

import android.content.res.Configuration;

/** Stand-in for miuix's density config (the maker's UI library, not served): b is the default density. */
public class f_2 {
    public final int b;

    public f_2(Configuration configuration) {
        this.b = configuration.densityDpi;
    }
}
