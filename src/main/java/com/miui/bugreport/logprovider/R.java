package com.miui.bugreport.logprovider;

public final class R {
/**
 * Generated string resource ids; values must match the packaged resources.
 */
public static final class string {
    private string() {
    }

    public static final int app_name=0x7f120024;
}

/**
 * Generated xml resource ids; values must match the packaged resources.
 */
public static final class xml {
    public static final int default_log_paths=0x7f150002;

    private xml() {
    }
}
}
