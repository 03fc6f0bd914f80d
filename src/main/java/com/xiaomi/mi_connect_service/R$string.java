package com.xiaomi.mi_connect_service;

/**
 * String resource IDs, all under type byte 0x12. Each is an int handle passed to calls such as
 * Context.getString, not the text itself.
 */
public final class R$string {
    public static final int a2dp_connect_success = 0x7f120000;

    public static final int a2dp_disconnect_success = 0x7f120001;

    public static final int a2dp_not_pair = 0x7f120002;

    public static final int a2dp_not_pair_desc = 0x7f120003;

    public static final int a2dp_not_pair_desc_same_wifi = 0x7f120004;

    /**
     * The entry index jumps from 0x0004 to 0x0024 here, so never compute an ID by adding an offset
     * to another.
     */
    public static final int app_name = 0x7f120024;

    public static final int bt_audio_share_notification_content = 0x7f120032;

    public static final int bt_audio_share_notification_title = 0x7f120033;

    public static final int connecting_a2dp = 0x7f120090;

    public static final int enable_location_alert_cancel = 0x7f1200a6;

    public static final int enable_location_alert_message = 0x7f1200a7;

    public static final int enable_location_alert_ok = 0x7f1200a8;

    public static final int enable_location_alert_title = 0x7f1200a9;

    public static final int go_download = 0x7f1200eb;

    public static final int huanji_connecting_message = 0x7f1200f7;

    public static final int huanji_connecting_title = 0x7f1200f8;

    public static final int miui_transfer_history_title = 0x7f120121;

    public static final int miui_transfer_inbound_title = 0x7f120122;

    public static final int miui_transfer_outbound_title = 0x7f120123;

    public static final int nfc_wifi_connect_title = 0x7f1201a7;

    public static final int notice_audio_share_disconnected = 0x7f1201ab;

    public static final int notification_name = 0x7f1201ac;

    public static final int notification_scanning = 0x7f1201ad;

    public static final int ok = 0x7f1201ae;

    public static final int snapdragon_sound_notification_content = 0x7f1201c2;

    public static final int snapdragon_sound_notification_title = 0x7f1201c3;

    public static final int switch_audio_device_bt_a2dp = 0x7f1201e1;

    public static final int switch_audio_device_bt_a2dp_summary = 0x7f1201e2;

    public static final int switch_audio_device_bt_hfp = 0x7f1201e3;

    public static final int switch_audio_device_bt_hfp_summary = 0x7f1201e4;

    public static final int switch_audio_device_default = 0x7f1201e5;

    public static final int switch_audio_device_default_summary = 0x7f1201e6;

    public static final int switch_audio_device_hfp_hint = 0x7f1201e7;

    public static final int switch_audio_device_hfp_toast_hint = 0x7f1201e8;

    public static final int switch_audio_device_phone = 0x7f1201e9;

    public static final int switch_audio_device_phone_summary = 0x7f1201ea;

    public static final int switch_audio_device_switch_hint = 0x7f1201eb;

    public static final int switch_audio_dialog_title = 0x7f1201ec;

    public static final int switch_audio_notification_content = 0x7f1201ed;

    public static final int switch_audio_notification_title = 0x7f1201ee;

    /**
     * Another jump, from 0x01ee to 0x0228. Adjacent names do not imply adjacent IDs.
     */
    public static final int wifi_connected = 0x7f120228;

    public static final int xiaomi_nfc_tag_device = 0x7f120229;

    public static final int xiaomi_tv = 0x7f12022a;

    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private R$string() {
    }
}
