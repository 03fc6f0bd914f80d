package com.xiaomi.mi_connect_service;

/**
 * XML resource IDs: entries 1, 3 and 4 under type byte 0x15.
 */
public final class R$xml {
    public static final int backup_rules = 0x7f150001;

    public static final int log_paths = 0x7f150003;

    public static final int miui_manifest = 0x7f150004;

    private R$xml() {
    }
}
