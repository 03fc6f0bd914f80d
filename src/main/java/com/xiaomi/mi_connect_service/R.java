package com.xiaomi.mi_connect_service;

public final class R {
/**
 * Resource IDs. 0x7f030009 splits into package 0x7f, type 0x03 and entry 0x0009.
 */
public static final class array {
    public static final int country_codes_5ghz_supported = 0x7f030009;

    public static final int permissions = 0x7f030012;

    public static final int permissions_desc = 0x7f030013;

    private array() {
    }
}

/**
 * Color IDs share type byte 0x06. They must match the compiled resource table, so never edit them
 * by hand.
 */
public static final class color {
    public static final int black = 0x7f060021;

    public static final int colorAccent = 0x7f06002e;

    public static final int colorPrimary = 0x7f06002f;

    public static final int colorPrimaryDark = 0x7f060030;

    public static final int ic_launcher_background = 0x7f06006c;

    public static final int system_notification_accent_color = 0x7f060602;

    private color() {
    }
}

/**
 * Dimension IDs. 0x7f070505 and 0x7f070506 differ only in entry index.
 */
public static final class dimen {
    public static final int unpaired_btn_dialog_height = 0x7f070505;

    public static final int unpaired_image_size = 0x7f070506;

    private dimen() {
    }
}

/**
 * Drawable IDs under type byte 0x08. The name ic_laucher_small_icon must be used exactly as
 * spelled.
 */
public static final class drawable {
    public static final int default_soundbox = 0x7f0800b6;

    public static final int ic_laucher_small_icon = 0x7f0800c6;

    private drawable() {
    }
}

/**
 * View IDs for lookups such as findViewById. All share package 0x7f and type 0x0a and differ only
 * in the low 16 bits.
 */
public static final class id {
    public static final int btn_editText = 0x7f0a029a;
    public static final int errorText = 0x7f0a029b;
    public static final int alert_title = 0x7f0a0059;

    public static final int btn_get = 0x7f0a007d;

    public static final int btn_save = 0x7f0a007e;

    public static final int btn_start = 0x7f0a007f;

    public static final int close = 0x7f0a009e;

    public static final int et_idhash = 0x7f0a00f2;

    public static final int et_name = 0x7f0a00f3;

    public static final int icon = 0x7f0a011e;

    public static final int label = 0x7f0a0136;

    public static final int title = 0x7f0a026f;

    public static final int tv = 0x7f0a0288;

    private id() {
    }
}

/**
 * Layout IDs. Entries jump from 0x0020 to 0x00c9, so one ID cannot be derived from another.
 */
public static final class layout {
    public static final int activity_input = 0x7f0d00ca;
    public static final int input_dialog = 0x7f0d00cb;
    public static final int input_dialog_password = 0x7f0d00cc;
    public static final int act_aes_encrypt = 0x7f0d001c;

    public static final int act_restore_name = 0x7f0d001d;

    public static final int activity_main = 0x7f0d001e;

    public static final int alert_progress = 0x7f0d001f;

    public static final int alert_title_pair_tips = 0x7f0d0020;

    public static final int popup_window_title = 0x7f0d00c9;

    private layout() {
    }
}

/**
 * Launcher icon IDs: entries 0, 1 and 2 under type byte 0x0f.
 */
public static final class mipmap {
    public static final int ic_launcher = 0x7f0f0000;

    public static final int ic_launcher_foreground = 0x7f0f0001;

    public static final int ic_launcher_round = 0x7f0f0002;

    private mipmap() {
    }
}

/**
 * String resource IDs, all under type byte 0x12. Each is an int handle passed to calls such as
 * Context.getString, not the text itself.
 */
public static final class string {
    public static final int inputmethod_dialog_NegativeButtonText = 0x7f12022b;
    public static final int inputmethod_dialog_PositiveButtonText = 0x7f12022c;
    public static final int inputmethod_dialog_title = 0x7f12022d;
    public static final int inputmethod_focusStatus_text = 0x7f12022e;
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
    private string() {
    }
}

/**
 * Theme and dialog style IDs under type byte 0x13. AppTheme and AppThemeTranslucent are entries
 * 0x1c and 0x1d.
 */
public static final class style {
    public static final int AppTheme = 0x7f13001c;

    public static final int AppThemeTranslucent = 0x7f13001d;

    public static final int MyAlertDialogStyle = 0x7f130191;

    public static final int MyAlertDialogTheme = 0x7f130192;

    public static final int NoTitleCompat = 0x7f130193;

    private style() {
    }
}

/**
 * XML resource IDs: entries 1, 3 and 4 under type byte 0x15.
 */
public static final class xml {
    public static final int backup_rules = 0x7f150001;

    public static final int log_paths = 0x7f150003;

    public static final int miui_manifest = 0x7f150004;

    private xml() {
    }
}
}
