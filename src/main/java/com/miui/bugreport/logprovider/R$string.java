package com.miui.bugreport.logprovider;

/**
 * Generated string resource ids; values must match the packaged resources.
 */
public final class R$string {
    private R$string() {
    }

    public static final int app_name=0x7f120024;
}
