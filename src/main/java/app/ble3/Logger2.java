/*
 * Logs app messages to android.util.Log under a shared tag prefix, with a replaceable sink for
 * warnings. init stores the context, process name and tag prefix, and points the singleton
 * FileLogger's folders under the app's files directory. Every non-warning level funnels through
 * println, which picks out a trailing Throwable, formats the message only when real arguments
 * remain, and prints at the chosen priority. Warnings given as text or format arguments go to the
 * custom sink if one is set, otherwise to defaultSink, and never reach println.
 */
package app.ble3;

import android.content.Context;
import android.util.Log;

import app.log2.DefaultLogSink;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The app's logger over android.util.Log. A message with arguments is formatted with
 * String.format; a Throwable as the last argument is logged with its stack trace. Warnings go
 * through the replaceable {@link #sink}.
 */
public final class Logger2 {
  /**
   * Null means warnings go to defaultSink. It can be assigned at any time from any thread.
   */
  @Nullable public static volatile LogSink sink;
  public static final DefaultLogSink defaultSink = new DefaultLogSink();
  /** Set by init: prefixed to every tag. */
  public static volatile String tagPrefix = "";
  /**
   * Stored by init; no method in this class reads it.
   */
  public static volatile String processName = "";
  public static Context context;
  /** Private data (sensitive, debugPrivate) is logged only when debuggable. */
  public static volatile boolean debuggable;

  private Logger2() {}

  /**
   * Until this runs, tagPrefix is empty and tags reach Log unchanged. ctx must be non-null because
   * getFilesDir is called on it.
   */
  public static void init(Context ctx, String process, String prefix) {
    context = ctx;
    processName = process;
    tagPrefix = prefix;
    // The file logger's folders live in the app's files folder, as the netbus FileLogger's "log"
    // (IDMNative hands the backup folder to the native log).
    FileLogger fileLogger = FileLogger.getInstance();
    fileLogger.logDir = new java.io.File(ctx.getFilesDir(), "log");
    fileLogger.backupDir = new java.io.File(fileLogger.logDir, "backup");
  }

  public static void setDebuggable(boolean value) {
    debuggable = value;
  }

  /**
   * For example, println(Log.INFO, "Scan", "found %d", 3) prints "found 3" under tag tagPrefix +
   * "Scan". A message with no arguments, or with only a Throwable, is printed as is, so a literal
   * '%' in it is safe.
   */
  public static void println(int priority, String tag, String msg, Object... args) {
    Throwable tr = args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
    // When formatting happens with a trailing Throwable, it is still passed to String.format,
    // which ignores unused extra arguments.
    String text = args.length > (tr == null ? 0 : 1) ? String.format(msg, args) : msg;
    if (tr != null) {
      text = text + '\n' + Log.getStackTraceString(tr);
    }
    Log.println(priority, tagPrefix + tag, text);
  }

  /**
   * If tr is null, args holds one null element, so it is not taken as a Throwable, and msg still
   * goes through String.format.
   */
  public static void log(int priority, String tag, String msg, Throwable tr) {
    println(priority, tag, msg, tr);
  }

  public static void warn(@NotNull String tag, @NotNull String message) {
    // The volatile field is read once, so a sink cleared by another thread between the null check
    // and the call cannot cause a NullPointerException.
    LogSink custom = sink;
    (custom != null ? custom : defaultSink).warn(tag, message);
  }

  /**
   * Formats only when arguments are given. A Throwable argument is formatted as text here, with no
   * stack trace.
   */
  public static void warn(String tag, String msg, Object... args) { warn(tag, args.length > 0 ? String.format(msg, args) : msg); }
  public static void warning(String tag, String msg, Object... args) { warn(tag, msg, args); }
  public static void w(String tag, String msg, Object... args) { warn(tag, msg, args); }
  /**
   * Logs directly at WARN with the stack trace, skipping both sinks.
   */
  public static void warnWithThrowable(String tag, String msg, Throwable tr) { println(Log.WARN, tag, msg, tr); }

  /**
   * This method and the next four are interchangeable names for VERBOSE output.
   */
  public static void verbose(String tag, String msg, Object... args) { println(Log.VERBOSE, tag, msg, args); }
  public static void v(String tag, String msg, Object... args) { println(Log.VERBOSE, tag, msg, args); }
  public static void verboseFormat(String tag, String msg, Object... args) { println(Log.VERBOSE, tag, msg, args); }
  public static void trace(String tag, String msg, Object... args) { println(Log.VERBOSE, tag, msg, args); }
  public static void detail(String tag, String msg, Object... args) { println(Log.VERBOSE, tag, msg, args); }

  /**
   * This method and the next four all print at DEBUG.
   */
  public static void debug(String tag, String msg, Object... args) { println(Log.DEBUG, tag, msg, args); }
  public static void d(String tag, String msg, Object... args) { println(Log.DEBUG, tag, msg, args); }
  public static void debugFormat(String tag, String msg, Object... args) { println(Log.DEBUG, tag, msg, args); }
  public static void debugArgs(String tag, String msg, Object... args) { println(Log.DEBUG, tag, msg, args); }
  public static void debugHex(String tag, String msg, Object... args) { println(Log.DEBUG, tag, msg, args); }

  /**
   * When debuggable is false, the message is dropped before any formatting, so the arguments are
   * never turned into text.
   */
  public static void sensitive(String tag, String msg, Object... args) {
    if (debuggable) {
      println(Log.DEBUG, tag, msg, args);
    }
  }
  public static void debugPrivate(String tag, String msg, Object... args) { sensitive(tag, msg, args); }
  public static void sensitiveInfo(String tag, String msg, Object... args) { sensitive(tag, msg, args); }

  /**
   * This method and the next six all print at INFO.
   */
  public static void info(String tag, String msg, Object... args) { println(Log.INFO, tag, msg, args); }
  public static void i(String tag, String msg, Object... args) { println(Log.INFO, tag, msg, args); }
  public static void log(String tag, String msg, Object... args) { println(Log.INFO, tag, msg, args); }
  public static void logFormat(String tag, String msg, Object... args) { println(Log.INFO, tag, msg, args); }
  public static void logFormatted(String tag, String msg, Object... args) { println(Log.INFO, tag, msg, args); }
  public static void notice(String tag, String msg, Object... args) { println(Log.INFO, tag, msg, args); }
  public static void event(String tag, String msg, Object... args) { println(Log.INFO, tag, msg, args); }

  /**
   * The error methods print at ERROR, and those taking a Throwable append its stack trace. A null
   * tr behaves as described for log.
   */
  public static void error(String tag, String msg, Object... args) { println(Log.ERROR, tag, msg, args); }
  public static void e(String tag, String msg, Object... args) { println(Log.ERROR, tag, msg, args); }
  public static void errorArgs(String tag, String msg, Object... args) { println(Log.ERROR, tag, msg, args); }
  public static void exception(String tag, String msg, Throwable tr) { println(Log.ERROR, tag, msg, tr); }
  public static void logException(String tag, String msg, Throwable tr) { println(Log.ERROR, tag, msg, tr); }
  public static void errorException(String tag, String msg, Throwable tr) { println(Log.ERROR, tag, msg, tr); }
  public static void errorWithThrowable(String tag, String msg, Throwable tr) { println(Log.ERROR, tag, msg, tr); }
  public static void errorWithCause(String tag, String msg, Throwable tr) { println(Log.ERROR, tag, msg, tr); }
  public static void errorWithException(String tag, String msg, Throwable tr) { println(Log.ERROR, tag, msg, tr); }
  /**
   * Uses ASSERT, the highest Log priority.
   */
  public static void fatal(String tag, String msg, Throwable tr) { println(Log.ASSERT, tag, msg, tr); }

  /**
   * Within this class only warn is called, always with text that is already formatted.
   */
  public interface LogSink {

    void debug(@NotNull String message);

    void error(@NotNull String tag, @NotNull String message);

    void warn(@NotNull String tag, @NotNull String message);
  }
}
