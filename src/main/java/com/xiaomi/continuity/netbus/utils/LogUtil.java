package com.xiaomi.continuity.netbus.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Prefixes tags with "lyra-", gates output by switches stored in Settings.System, and optionally
 * copies lines to a FileLogger.
 */
public class LogUtil {
    private static final String TAG = "NetBusLogUtil";
    /**
     * Keys are this prefix plus a suffix. For example, KEY_D is "com.xiaomi.lyra.log.d".
     */
    private static final String KEY_PREFIX = "com.xiaomi.lyra.log.";

    private static final String KEY_ALL = KEY_PREFIX + "all";
    private static final String KEY_V = KEY_PREFIX + "v";
    private static final String KEY_D = KEY_PREFIX + "d";
    private static final String KEY_I = KEY_PREFIX + "i";
    private static final String KEY_W = KEY_PREFIX + "w";
    private static final String KEY_E = KEY_PREFIX + "e";

    /**
     * 各个模块的tag
     */
    private static final String[] MODULE_TAG_ARRAY = {
            "MainActivity",
    };

    /**
     * 日志级别对应的配置
     */
    private static final SparseArray<LogConfig> sGlobalConfig = new SparseArray<>();

    /**
     * 各个模块的日志配置
     */
    private static final Map<String, LogConfig> sModuleConfig = new HashMap<>();

    /**
     * When true, priorities below INFO go only to the file logger, never to logcat.
     */
    private static boolean sIsRelease = false;
    private static FileLogger sFileLogger = null;

    /**
     * 配置对象
     */
    public static class LogConfig {
        /**
         * 配置对应的tag
         */
        public String tag;

        /**
         * settings 中的 key
         */
        public String key;

        /**
         * 值 0 关闭, 其他开启
         */
        public int val;

        public LogConfig(String tag, String key, int val) {
            this.tag = tag;
            this.key = key;
            this.val = val;
        }

        /**
         * Derives the settings key from the tag. For example, "MainActivity" gives
         * "com.xiaomi.lyra.log.MainActivity".
         */
        public LogConfig(String tag, int val) {
            this.tag = tag;
            this.key = KEY_PREFIX + tag;
            this.val = val;
        }
    }

    public static class LogSettingsObserver extends ContentObserver {
        private final Context context;

        public LogSettingsObserver(Context context) {
            super(new Handler(Looper.getMainLooper()));
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // One observer serves every registered key. The last path segment is the settings key,
            // and refreshConfig ignores keys with no matching config.
            String key = uri.getLastPathSegment();
            refreshConfig(context, key);
        }
    }

    /**
     * debug 日志打印
     *
     * @param tag    模块tag
     * @param format 格式
     * @param args   参数
     */
    public static void d(String tag, String format, Object... args) {
        printLog(android.util.Log.DEBUG, tag, format, null, args);
    }

    /**
     * error 日志打印
     *
     * @param tag    模块tag
     * @param format 格式
     * @param args   参数
     */
    public static void e(String tag, String format, Object... args) {
        printLog(android.util.Log.ERROR, tag, format, null, args);
    }

    /**
     * info 日志打印
     *
     * @param tag    模块tag
     * @param format 格式
     * @param args   参数
     */
    public static void i(String tag, String format, Object... args) {
        printLog(android.util.Log.INFO, tag, format, null, args);
    }

    /**
     * VERBOSE 日志打印
     *
     * @param tag    模块tag
     * @param format 格式
     * @param args   参数
     */
    public static void v(String tag, String format, Object... args) {
        printLog(android.util.Log.VERBOSE, tag, format, null, args);
    }

    /**
     * warn 日志打印
     *
     * @param tag    模块tag
     * @param format 格式
     * @param args   参数
     */
    public static void w(String tag, String format, Object... args) {
        printLog(android.util.Log.WARN, tag, format, null, args);
    }

    /**
     * error 日志打印, 格式中的数字替换为 -
     *
     * @param tag    模块tag
     * @param format 格式
     * @param args   参数
     */
    public static void errorForSecret(String tag, String format, Object... args) {
        if (!TextUtils.isEmpty(format)) {
            // Only digits in the format outside format specifiers are masked, so "uid 1024: %s"
            // becomes "uid ----: %s". Args are formatted as given.
            e(tag, maskDigits(format), args);
        } else {
            e(tag, format, args);
        }
    }

    private static String maskDigits(String format) {
        Matcher m = Pattern.compile("%[-#+ 0,(<0-9$.]*[a-zA-Z%]|[0-9]").matcher(format);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, m.group().startsWith("%") ? Matcher.quoteReplacement(m.group()) : "-");
        }
        m.appendTail(sb);
        return sb.toString();
    }


    /**
     * debug 日志打印
     *
     * @param tag       模块tag
     * @param msg       日志显示信息
     * @param throwable 异常信息
     */
    public static void d(String tag, String msg, Throwable throwable) {
        // Delegates with no args, so msg is never run through String.format here, and a "%" in it
        // prints literally.
        d(throwable, tag, msg);
    }

    /**
     * error 日志打印
     *
     * @param tag       模块tag
     * @param msg       日志显示信息
     * @param throwable 异常信息
     */
    public static void e(String tag, String msg, Throwable throwable) {
        e(throwable, tag, msg);
    }

    /**
     * info 日志打印
     *
     * @param tag       模块tag
     * @param msg       日志显示信息
     * @param throwable 异常信息
     */
    public static void i(String tag, String msg, Throwable throwable) {
        i(throwable, tag, msg);
    }

    /**
     * verbose 日志打印
     *
     * @param tag       模块tag
     * @param msg       日志显示信息
     * @param throwable 异常信息
     */
    public static void v(String tag, String msg, Throwable throwable) {
        v(throwable, tag, msg);
    }

    /**
     * warn 日志打印
     *
     * @param tag       模块tag
     * @param msg       日志显示信息
     * @param throwable 异常信息
     */
    public static void w(String tag, String msg, Throwable throwable) {
        w(throwable, tag, msg);
    }

    /**
     * debug 日志打印
     *
     * @param throwable 异常信息
     * @param tag       模块tag
     * @param format    日志显示信息
     * @param args      动态参数
     */
    public static void d(Throwable throwable, String tag, String format, Object... args) {
        printLog(android.util.Log.DEBUG, tag, format, throwable, args);
    }

    /**
     * error 日志打印
     *
     * @param throwable 异常信息
     * @param tag       模块tag
     * @param format    日志显示信息
     * @param args      动态参数
     */
    public static void e(Throwable throwable, String tag, String format, Object... args) {
        printLog(android.util.Log.ERROR, tag, format, throwable, args);
    }

    /**
     * info 日志打印
     *
     * @param throwable 异常信息
     * @param tag       模块tag
     * @param format    日志显示信息
     * @param args      动态参数
     */
    public static void i(Throwable throwable, String tag, String format, Object... args) {
        printLog(android.util.Log.INFO, tag, format, throwable, args);
    }

    /**
     * verbose 日志打印
     *
     * @param throwable 异常信息
     * @param tag       模块tag
     * @param format    日志显示信息
     * @param args      动态参数
     */
    public static void v(Throwable throwable, String tag, String format, Object... args) {
        printLog(android.util.Log.VERBOSE, tag, format, throwable, args);
    }

    /**
     * warn 日志打印
     *
     * @param throwable 异常信息
     * @param tag       模块tag
     * @param format    日志显示信息
     * @param args      动态参数
     */
    public static void w(Throwable throwable, String tag, String format, Object... args) {
        printLog(android.util.Log.WARN, tag, format, throwable, args);
    }

    /**
     * 刷新 key 对应的配置
     *
     * @param context context
     * @param key     配置的key
     */
    public static void refreshConfig(Context context, String key) {
        updateConfig(context, key);
    }

    /**
     * 格式化字符串
     *
     * @param format 格式化
     * @param args   参数
     * @return 格式化后的字符串
     */
    private static String formatString(String format, Object... args) {
        // With args, an IllegalFormatException from String.format reaches the caller. Unlike
        // Log.formatString, nothing is caught here.
        return args.length == 0 ? format : String.format(format, args);
    }

    /**
     * 打印日志
     *
     * @param priority  级别
     * @param tag       显示的tag
     * @param format    显示的内容格式
     * @param throwable 异常
     * @param args      动态参数
     */
    private static void printLog(int priority, String tag, String format, Throwable throwable, Object... args) {
        // Example: a release build logs a DEBUG line with no file logger. fileOnly is true and
        // sFileLogger is null, so nothing is done.
        boolean fileOnly = sIsRelease && priority < android.util.Log.INFO;
        if (!fileOnly || sFileLogger != null) {
            if (TextUtils.isEmpty(format)) {
                // Placeholders keep null and empty entries visible instead of printing blank text.
                format = format == null ? "null" : "empty-notnull";
            }
            if (TextUtils.isEmpty(tag)) {
                tag = tag == null ? "nullTag" : "emptyTag";
            }

            // isLoggable receives the bare tag, and both outputs receive the prefixed tag.
            String finalTag = "lyra-" + tag;
            if (!isLoggable(priority, tag)) {
                return;
            }
            if (!fileOnly) {
                // Log.printLog applies its own level filter. A DEBUG line passing here still
                // reaches logcat only if Log's level or debug flag allows it.
                Log.printLog(priority, finalTag, throwable, format, args);
            }
            if (sFileLogger != null) {
                // The file copy gets a one-letter priority and the fully formatted message.
                sFileLogger.log(getPriorityTag(priority), finalTag, formatString(format, args), throwable);
            }
        }
    }

    private static String getPriorityTag(int priority) {
        String priorityTag;
        switch (priority) {
            case android.util.Log.VERBOSE:
                priorityTag = "V";
                break;
            case android.util.Log.DEBUG:
                priorityTag = "D";
                break;
            case android.util.Log.INFO:
                priorityTag = "I";
                break;
            case android.util.Log.WARN:
                priorityTag = "W";
                break;
            case android.util.Log.ERROR:
                priorityTag = "E";
                break;
            default:
                // "U" covers any priority outside VERBOSE to ERROR, such as ASSERT.
                priorityTag = "U";
                break;
        }
        return priorityTag;
    }

    /**
     * key 对应的log配置更新
     *
     * @param context context
     * @param key     key
     */
    private static void updateConfig(Context context, String key) {
        // Empty keys are ignored. Level configs are searched before module configs, and a key
        // matching neither changes nothing.
        if (!TextUtils.isEmpty(key)) {
            LogConfig logConfig = null;

            // 级别的配置
            for (int i = 0; i < sGlobalConfig.size(); i++) {
                LogConfig config = sGlobalConfig.get(sGlobalConfig.keyAt(i));
                if (config != null && TextUtils.equals(key, config.key)) {
                    logConfig = config;
                    break;
                }
            }

            // 模块的配置
            if (logConfig == null) {
                for (LogConfig config : sModuleConfig.values()) {
                    if (TextUtils.equals(key, config.key)) {
                        logConfig = config;
                        break;
                    }
                }
            }

            if (logConfig != null) {
                int logVal = PropertyUtils.getSettingsInt(context, key, logConfig.val);
                logConfig.val = logVal;
            }
        }
    }

    /**
     * 初始化
     *
     * @param context context
     */
    public static void init(Context context, String logPath, boolean isRelease, boolean fileLoggerOpen) {
        if (isRelease) {
            PropertyUtils.hasProperty("ro.com.google.gmsversion");
        }
        LogUtil.sIsRelease = isRelease;
        if (fileLoggerOpen) {
            sFileLogger = FileLogger.getInstance();
            sFileLogger.init(context, logPath, isRelease);
        }
        // Both config tables must be filled before registerSettingsObserver, which registers a uri
        // only for keys already present.
        initGlobalConfig(context);
        initModuleConfig(context);

        registerSettingsObserver(context);
        // Logged after the configs load, so this line already obeys the settings switches.
        i(TAG, "LogUtils init, A new application started");
    }

    /**
     * 初始化全局的log的配置
     *
     * @param context context
     */
    private static void initGlobalConfig(Context context) {
        // key 0 为总开关, 其他为各日志级别
        int all = PropertyUtils.getSettingsInt(context, KEY_ALL, 1);
        // Key 0 is free for the master switch because the priorities stored here run from VERBOSE
        // (2) to ERROR (6).
        sGlobalConfig.put(0, new LogConfig("", KEY_ALL, all));

        int v = PropertyUtils.getSettingsInt(context, KEY_V, 1);
        sGlobalConfig.put(android.util.Log.VERBOSE, new LogConfig("", KEY_V, v));

        int d = PropertyUtils.getSettingsInt(context, KEY_D, 1);
        sGlobalConfig.put(android.util.Log.DEBUG, new LogConfig("", KEY_D, d));

        int i = PropertyUtils.getSettingsInt(context, KEY_I, 1);
        sGlobalConfig.put(android.util.Log.INFO, new LogConfig("", KEY_I, i));

        int w = PropertyUtils.getSettingsInt(context, KEY_W, 1);
        sGlobalConfig.put(android.util.Log.WARN, new LogConfig("", KEY_W, w));

        int e = PropertyUtils.getSettingsInt(context, KEY_E, 1);
        sGlobalConfig.put(android.util.Log.ERROR, new LogConfig("", KEY_E, e));
    }

    /**
     * 初始化模块的配置
     *
     * @param context context
     */
    private static void initModuleConfig(Context context) {
        for (String tag : MODULE_TAG_ARRAY) {
            // Empty tags are skipped, and a repeated tag overwrites the earlier entry.
            if (!TextUtils.isEmpty(tag)) {
                sModuleConfig.put(tag, new LogConfig(tag, 1));
            }
        }

        for (LogConfig config : sModuleConfig.values()) {
            int val = PropertyUtils.getSettingsInt(context, config.key, config.val);
            config.val = val;
        }
    }

    private static boolean isLoggable(int priority, String tag) {
        // all config
        LogConfig logConfig = sGlobalConfig.get(0);
        // A value of 0 turns a switch off, and any other value, including a negative one, leaves
        // it on. The master switch is checked first, then the level, then the module.
        if (logConfig != null && logConfig.val == 0) {
            return false;
        }

        // level config
        logConfig = sGlobalConfig.get(priority);
        if (logConfig != null && logConfig.val == 0) {
            return false;
        }

        // module config
        logConfig = sModuleConfig.get(tag);
        if (logConfig != null && logConfig.val == 0) {
            return false;
        }

        return true;
    }

    /**
     * 注册 android setting 变更事件监听
     */
    private static void registerSettingsObserver(Context context) {
        // A single observer instance is registered for every key.
        LogSettingsObserver observer = new LogSettingsObserver(context);
        ContentResolver cr = context.getContentResolver();

        for (int i = 0; i < sGlobalConfig.size(); i++) {
            LogConfig config = sGlobalConfig.get(sGlobalConfig.keyAt(i));
            if (config != null) {
                if (!TextUtils.isEmpty(config.key)) {
                    Uri uri = Settings.System.getUriFor(config.key);
                    cr.registerContentObserver(uri, false, observer);
                }
            }
        }

        for (LogConfig config : sModuleConfig.values()) {
            Uri uri = Settings.System.getUriFor(config.key);
            cr.registerContentObserver(uri, false, observer);
        }
    }
}
