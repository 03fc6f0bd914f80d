package com.miui.bugreport.logprovider;

/**
 * Generated xml resource ids; values must match the packaged resources.
 */
public final class R$xml {
    public static final int default_log_paths=0x7f150002;

    private R$xml() {
    }
}
