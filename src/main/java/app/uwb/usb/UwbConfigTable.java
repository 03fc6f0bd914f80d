/*
 * Builds a static list of four whitelist entries once, when the class is first loaded.
 */
package app.uwb.usb;

import java.util.ArrayList;

import usb.whitelist.UsbWhiteListEntry;

/**
 * 该类提供了 UWB（超宽带）设备的配置表，里面包含了一系列以 UsbWhiteListEntry 为元素的白名单。
 */
public final class UwbConfigTable {
    public static final ArrayList<UsbWhiteListEntry> entries = new ArrayList<>();

    // 静态代码块，用于在类加载时初始化白名单配置项
    static {
        // 添加白名单配置项
        entries.add(new UsbWhiteListEntry(10007, 20520, 1, 4, 132));
        entries.add(new UsbWhiteListEntry(10007, 12460, 2, 1, 129));
        entries.add(new UsbWhiteListEntry(1317, 42156, 2, 1, 129));
        // This entry differs from the first only in its second value, 20521 instead of 20520.
        entries.add(new UsbWhiteListEntry(10007, 20521, 1, 4, 132));
    }
}
