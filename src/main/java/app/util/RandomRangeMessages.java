/*
 * Builds the message for an empty random range, written as a half-open interval that includes from
 * and excludes until.
 */
package app.util;

import org.jetbrains.annotations.NotNull;

public final class RandomRangeMessages {
  @NotNull
  public static final String emptyRangeMessage(@NotNull Number from, @NotNull Number until) {
    return "Random range is empty: [" + from + ", " + until + ").";
  }
}
