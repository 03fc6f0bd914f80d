/*
 * Logging interface with tagged info, warning, debug and error calls; all but one info variant
 * take format arguments, and every parameter is marked not null.
 */
package app.ble2;

import org.jetbrains.annotations.NotNull;

public interface LogSink {

    void i(@NotNull String tag, @NotNull String msg);

    void i(@NotNull String tag, @NotNull String msg, @NotNull Object... args);

    void w(@NotNull String tag, @NotNull String msg, @NotNull Object... args);

    void d(@NotNull String tag, @NotNull String msg, @NotNull Object... args);

    void e(@NotNull String tag, @NotNull String msg, @NotNull Object... args);
}
