package app.log2;

import kotlin.jvm.JvmField;

import org.jetbrains.annotations.NotNull;

/** A shared empty {@code byte[]} instance. */
public final class EmptyBytes {
  /**
   * One zero-length array shared by all callers; it has no elements to change.
   */
  @JvmField
  @NotNull public static final byte[] emptyBytes = new byte[0];
}
