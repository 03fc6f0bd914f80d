/*
 * Parses protobuf bytes with a caller-supplied parser. It returns null, with a logged warning,
 * when the input is null or is not a valid message.
 */
package app.ble3;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProtoUtilKt {
  @Nullable
  public static final <T> T parseProto(@Nullable byte[] byteArr, @NotNull Parser<T> parser) {
    T t;
    T fallback = null;
    try {
      if (byteArr != null) {
        t = parser.parseFrom(byteArr);
      } else {
        Logger2.warn("UtilKt", "byte param is null");
        t = fallback;
      }
      return t;
    } catch (InvalidProtocolBufferException e) {
      Logger2.warn("UtilKt", "proto parse failed");
      return fallback;
    }
  }
}
