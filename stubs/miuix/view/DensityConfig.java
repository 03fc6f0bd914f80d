package miuix.view;

import android.content.res.Configuration;

/** Stand-in for miuix's density config (the maker's UI library, not served): defaultDensityDpi is the default density. */
public class DensityConfig {
    public final int defaultDensityDpi;

    public DensityConfig(Configuration configuration) {
        this.defaultDensityDpi = configuration.densityDpi;
    }
}
