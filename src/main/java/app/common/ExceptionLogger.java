package app.common;

import app.ble3.Logger2;

/**
 * Logs an exception handed to a failure listener.
 */
public final class ExceptionLogger {

  private ExceptionLogger() {
  }

  public static void log(Exception exception) {
    Logger2.warnWithThrowable("ExceptionLogger", "task failed", exception);
  }
}
