/*
 * Holds a static lookup from three package names to integer levels, filled once when the class is
 * first loaded.
 */
package app.uwb.usb;

import java.util.HashMap;

public class SmartHomePackages {
    public static final HashMap<String, Integer> packageLevels = new HashMap<>();

    static {
        // 在HashMap中注册包名和级别
        packageLevels.put("com.xiaomi.smarthome", 2);
        packageLevels.put("com.miui.smarthomeplus", 2);
        packageLevels.put("com.duokan.airkan.tvbox", 3);
    }
    }
