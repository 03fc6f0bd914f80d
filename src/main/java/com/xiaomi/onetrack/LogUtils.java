/*
 * Small string helpers for logging: join four strings in order, and log an exception's text after
 * a caller-built prefix through Logger2.error.
 */
package com.xiaomi.onetrack;

import app.ble3.Logger2;

public final class LogUtils {
  public static String concatStrings(String first, String second, String third, String fourth) {
    StringBuilder builder = new StringBuilder(first);
    builder.append(second);
    builder.append(third);
    builder.append(fourth);
    return builder.toString();
  }
  public static void logException(Exception e, StringBuilder builder, String tag) {
    builder.append(e.toString());
    Logger2.error(tag, builder.toString());
  }

}
