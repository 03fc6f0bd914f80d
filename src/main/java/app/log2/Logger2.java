package app.log2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Logger2 {
  @Nullable public static volatile LogSink sink;
  public static final DefaultLogSink defaultSink = new DefaultLogSink();

  public static void warn(@NotNull String tag, @NotNull String message) {
    // The volatile field is read once, so a sink cleared by another thread between the null check
    // and the call cannot cause a NullPointerException.
    LogSink custom = sink;
    (custom != null ? custom : defaultSink).warn(tag, message);
  }

  public interface LogSink {

    void debug(@NotNull String message);

    void error(@NotNull String tag, @NotNull String message);

    void warn(@NotNull String tag, @NotNull String message);
  }
}
