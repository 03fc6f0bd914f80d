/*
 * Gates Android logging behind a static logLevel. Errors are written at level LOW (1) and above,
 * and verbose messages only at DEBUG (5) and above. With the default of 0, both methods drop
 * everything until logLevel is raised.
 */
package com.xiaomi.idm.tap.dispatcher.utils;

import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class IDMTapLogger {
  public static int logLevel = 0;

  @Retention(RetentionPolicy.SOURCE)
  public @interface Level {
    int LOW = 1;
    int DEBUG = 5;
  }

  public static void logError(String tag, String format, Object... args) {
    if (logLevel < Level.LOW) {
      return;
    }
    // Formatting happens only when arguments are given, so a message containing '%' with no
    // arguments is logged as written and does not throw.
    String log = args.length == 0 ? format : String.format(format, args);
    Log.e(tag, log);
  }

  public static void logVerbose(String tag, String format, Object... args) {
    if (logLevel < Level.DEBUG) {
      return;
    }

    String log = args.length == 0 ? format : String.format(format, args);
    Log.v(tag, log);
  }
}
