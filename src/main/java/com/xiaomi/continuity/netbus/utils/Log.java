/*
 * Routes logging through a level filter and an optional external callback, then to
 * android.util.Log. printLog drops a message unless debug mode is on or its priority is at least
 * sLogLevel. It then formats the message and offers it to the registered ILogCallback, writing to
 * logcat only when there is no callback or the callback returns false. The level comes from a
 * system setting: init registers a ContentObserver whose onChange rereads and parses that setting,
 * and registerLogSettingObserver applies the current value on the background handler and reports
 * it. applyLogSetting reads the Context that init stores, so init should run before an observer is
 * registered.
 */
package com.xiaomi.continuity.netbus.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.xiaomi.continuity.util.BackgroundHandler;

import java.util.IllegalFormatException;
import java.util.Objects;

@Keep
public final class Log {

    /**
     * Name of the system setting that holds the level as text, parsed by toLogLevel; onChange also
     * matches it against the URI's last path segment.
     */
    private static final String KEY = "com.xiaomi.continuity.log";

    /**
     * When set and its onPrintLog returns true, logcat output is skipped for that message.
     */
    private static ILogCallback sLogCallback = null;
    private static ILogSettingObserver sLogSettingObserver = null;
    /**
     * Minimum priority printed; it defaults to INFO, so debug and verbose messages are dropped
     * unless the setting or the debug flag lets them through.
     */
    private static int sLogLevel = android.util.Log.INFO;

    /**
     * Created once by registerSettingsObserver and cleared by unRegisterSettingsObserver.
     */
    @SuppressLint("StaticFieldLeak")
    private static LogSettingContentObserver sLogSettingContentObserver = null;

    /**
     * Application context stored by init and read by applyLogSetting.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context sContext;

    /**
     * When true, printLog ignores sLogLevel and passes every priority.
     */
    private static boolean sIsDebug = false;

    /**
     * 打印日志回调接口
     */
    public interface ILogCallback {
        /**
         * @param priority  日志等级
         * @param tag       标签
         * @param msg       日志内容
         * @param throwable 异常
         * @return true 生效自定义接口, false 使用默认android logcat输出
         */
        boolean onPrintLog(int priority, String tag, String msg, Throwable throwable);
    }

    public interface ILogSettingObserver {
        void onLogLevelChanged(int logLevel);
    }

    public static class LogSettingContentObserver extends ContentObserver {

        private final Context mContext;

        public LogSettingContentObserver(Context context) {
            // The handler on the main looper makes onChange run on the main thread.
            super(new Handler(Looper.getMainLooper()));
            mContext = context;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            String leaf = uri.getLastPathSegment();
            // Only changes to the level key are handled; any other URI is ignored.
            if (leaf != null && leaf.equals(KEY)) {
                String logLevel = getLogSetting(mContext, leaf);
                // A missing or empty setting leaves the level unchanged; otherwise the text is
                // parsed, e.g. "Warn" becomes WARN, and the new level goes to the registered
                // observer, if there is one.
                if (!TextUtils.isEmpty(logLevel)) {
                    Log.setLogLevel(Log.toLogLevel(logLevel));
                    if (getLogSettingObserver() != null) {
                        getLogSettingObserver().onLogLevelChanged(Log.getLogLevel());
                    }
                }
            }
        }
    }

    private Log() {
    }

    public static void traceEnd(String tag, String methodName, long startTime) {
        // Expects startTime from markStart; logs the elapsed milliseconds at info level through
        // android.util.Log directly, bypassing both the level filter and the callback.
        long consumeTime = SystemClock.elapsedRealtime() - startTime;
        android.util.Log.i(tag, methodName + " consume: " + consumeTime);
    }

    private static void setLogLevel(int logLevel) {
        sLogLevel = logLevel;
    }

    private static int getLogLevel() {
        return sLogLevel;
    }

    private static ILogSettingObserver getLogSettingObserver() {
        return sLogSettingObserver;
    }

    private static String getLogSetting(Context context, String key) {
        return getSystemSetting(context, key);
    }

    /**
     * warn 日志输出
     */
    public static void w(String tag, String format, Object... args) {
        printLog(android.util.Log.WARN, tag, null, format, args);
    }

    /**
     * debug 日志输出
     */
    public static void d(String tag, String format, Object... args) {
        printLog(android.util.Log.DEBUG, tag, null, format, args);
    }

    /**
     * error 日志输出
     */
    public static void e(String tag, String format, Throwable throwable, Object... args) {
        printLog(android.util.Log.ERROR, tag, throwable, format, args);
    }

    /**
     * warn 日志输出
     */
    public static void w(String tag, Throwable throwable) {
        // printLog gets a null format, which formatString turns into an empty message, so only the
        // throwable's stack trace carries information.
        printLog(android.util.Log.WARN, tag, throwable, null);
    }

    /**
     * error 日志输出
     */
    public static void e(String tag, String format, Object... args) {
        // With four arguments this resolves to the overload that takes a Throwable, passing null
        // for it and forwarding args as the same array.
        e(tag, format, null, args);
    }

    /**
     * info 日志输出
     */
    public static void i(String tag, String format, Object... args) {
        printLog(android.util.Log.INFO, tag, null, format, args);
    }

    /**
     * 初始化, 注册日志设置监听
     */
    public static void init(@NonNull Context context) {
        Objects.requireNonNull(context);
        // Keeps the application context rather than the argument, so a short-lived context passed
        // in is not retained.
        sContext = context.getApplicationContext();
        // The observer is created on the first call and reused on later calls.
        Log.registerSettingsObserver(sContext);
    }

    public static boolean isDebug() {
        return sIsDebug;
    }

    public static void debugEnabled(boolean enabled) {
        sIsDebug = enabled;
    }

    static void applyLogSetting(ILogSettingObserver logSettingObserver) {
        String logLevel = Log.getSystemSetting(sContext, Log.KEY);
        if (!TextUtils.isEmpty(logLevel)) {
            int newLogLevel = toLogLevel(logLevel);
            Log.setLogLevel(newLogLevel);
            // Only the observer registered at the moment this runs is called back; if
            // registerLogSettingObserver replaced it before the posted task ran, the level still
            // updates, but the replaced observer gets no call.
            if (logSettingObserver == sLogSettingObserver) {
                logSettingObserver.onLogLevelChanged(newLogLevel);
            }
        }
    }

    /**
     * Pair with traceEnd; elapsedRealtime keeps counting through deep sleep and is unaffected by
     * wall-clock changes.
     */
    public static long markStart() {
        return SystemClock.elapsedRealtime();
    }

    public static void printLog(int priority, String tag, Throwable throwable, String format, Object... args) {
        // Example: with sLogLevel at INFO (4), a DEBUG (3) message is dropped unless debug mode is
        // on, while WARN (5) passes.
        if (!(Log.sIsDebug || priority >= Log.sLogLevel)) {
            return;
        }
        // A null tag becomes empty; the callback receives the message already formatted.
        String newTag = tag == null ? "" : tag;
        String msg = formatString(format, args);
        ILogCallback logCallback = Log.sLogCallback;
        // The callback decides: true consumes the message, false lets it reach logcat as well.
        if (logCallback != null && logCallback.onPrintLog(priority, newTag, msg, throwable)) {
            return;
        }
        // A priority outside VERBOSE to ERROR, such as ASSERT, can pass the filter and reach the
        // callback, but is not written to logcat.
        switch (priority) {
            case android.util.Log.VERBOSE:
                if (throwable == null) {
                    android.util.Log.v(newTag, msg);
                } else {
                    android.util.Log.v(newTag, msg, throwable);
                }
                break;
            case android.util.Log.DEBUG:
                if (throwable == null) {
                    android.util.Log.d(newTag, msg);
                } else {
                    android.util.Log.d(newTag, msg, throwable);
                }
                break;
            case android.util.Log.INFO:
                if (throwable == null) {
                    android.util.Log.i(newTag, msg);
                } else {
                    android.util.Log.i(newTag, msg, throwable);
                }
                break;
            case android.util.Log.WARN:
                if (throwable == null) {
                    android.util.Log.w(newTag, msg);
                } else {
                    android.util.Log.w(newTag, msg, throwable);
                }
                break;
            case android.util.Log.ERROR:
                if (throwable == null) {
                    android.util.Log.e(newTag, msg);
                } else {
                    android.util.Log.e(newTag, msg, throwable);
                }
                break;
            default:
                break;
        }
    }

    private static String formatString(String format, Object... args) {
        String msg = format;
        // A null format gives an empty message; with no args the format is used as is, so a
        // literal "%" in a plain message survives.
        if (msg == null) {
            msg = "";
        } else if (args != null && args.length != 0) {
            try {
                // For example, "%d" given a String throws IllegalFormatConversionException, a
                // subclass of IllegalFormatException, so the raw pattern is logged.
                msg = String.format(format, args);
            } catch (IllegalFormatException ignore) {
                // 格式化失败时输出原始内容
            }
        }
        return msg;
    }

    private static int toLogLevel(String value) {
        // Null or empty text falls back to INFO.
        if (TextUtils.isEmpty(value)) {
            return android.util.Log.INFO;
        }
        int result;
        // Matching ignores case, so "DEBUG" and "Debug" both give DEBUG; unrecognised words such
        // as "info" or "trace" give INFO.
        switch (value.toLowerCase()) {
            case "debug":
                result = android.util.Log.DEBUG;
                break;
            case "verbose":
                result = android.util.Log.VERBOSE;
                break;
            case "warn":
                result = android.util.Log.WARN;
                break;
            case "error":
                result = android.util.Log.ERROR;
                break;
            default:
                result = android.util.Log.INFO;
                break;
        }
        return result;
    }

    /**
     * debug 方法名打印
     */
    public static void printMethod(String tag) {
        if (isDebug()) {
            // Index 0 of the stack trace is printMethod itself, so index 1 is its caller, whose
            // name is logged, e.g. "connect()".
            d(tag, new Throwable().getStackTrace()[1].getMethodName() + "()");
        }
    }

    /**
     * 注册外部自定义日志接口
     */
    public static void registerLogCallback(ILogCallback logCallback) {
        // Replaces any previous callback; null restores plain logcat output.
        sLogCallback = logCallback;
    }

    public static void registerLogSettingObserver(ILogSettingObserver logSettingObserver) {
        sLogSettingObserver = logSettingObserver;
        if (logSettingObserver != null) {
            // The current setting is applied later on the background handler, not during this
            // call.
            BackgroundHandler.getInstance().post(() -> applyLogSetting(logSettingObserver));
        }
    }

    private static String getSystemSetting(@NonNull Context context, @NonNull String key) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(key);
        // Returns null when the key is unset, which callers treat as no change through
        // TextUtils.isEmpty.
        return Settings.System.getString(context.getContentResolver(), key);
    }

    /**
     * 注册 android setting 变更事件监听
     */
    private static void registerSettingsObserver(Context context) {
        if (sLogSettingContentObserver == null) {
            sLogSettingContentObserver = new LogSettingContentObserver(context);
        }
        ContentResolver cr = context.getContentResolver();
        Uri logLevelUri = Settings.System.getUriFor(KEY);
        // With notifyForDescendants false, only the exact key URI triggers onChange.
        cr.registerContentObserver(logLevelUri, false, sLogSettingContentObserver);
    }

    /**
     * 反注册 android setting 变更事件监听
     */
    private static void unRegisterSettingsObserver(Context context) {
        // Does nothing if no observer is registered; clearing the field lets a later init create a
        // new one.
        if (sLogSettingContentObserver != null) {
            ContentResolver cr = context.getContentResolver();
            cr.unregisterContentObserver(sLogSettingContentObserver);
            sLogSettingContentObserver = null;
        }
    }

    /**
     * 释放资源
     */
    public static void unInit(@NonNull Context context) {
        Objects.requireNonNull(context);
        // Only the settings listener is removed; the level, the callback and the stored context
        // stay as they are.
        Log.unRegisterSettingsObserver(context);
    }

    /**
     * verbose 日志输出
     */
    public static void v(String tag, String format, Object... args) {
        printLog(android.util.Log.VERBOSE, tag, null, format, args);
    }
}
