package com.xiaomi.mi_connect_service;

/**
 * Dimension IDs. 0x7f070505 and 0x7f070506 differ only in entry index.
 */
public final class R$dimen {
    public static final int unpaired_btn_dialog_height = 0x7f070505;

    public static final int unpaired_image_size = 0x7f070506;

    private R$dimen() {
    }
}
