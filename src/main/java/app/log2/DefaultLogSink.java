/*
 * Implements Logger2.LogSink on android.util.Log. debug writes under the fixed tag "Channel",
 * while warn and error use the tag the caller passes.
 */
package app.log2;

import android.util.Log;

import app.ble3.Logger2;

import org.jetbrains.annotations.NotNull;

/** The default implementation that writes messages to {@link Log}. */
public final class DefaultLogSink implements Logger2.LogSink {

  @Override
  public final void debug(@NotNull String message) {
    Log.d("Channel", message);
  }

  @Override
  public final void warn(@NotNull String tag, @NotNull String message) {
    Log.w(tag, message);
  }

  @Override
  public final void error(@NotNull String tag, @NotNull String message) {
    Log.e(tag, message);
  }
}
