/*
 * Packs and unpacks two 16-bit values in the leading 32 bits of a UUID. The builders format the
 * values as eight hex digits followed by one of two fixed suffixes. The getters read those same
 * two fields back from the most significant bits.
 */
package app.ble3;

import java.util.UUID;

public final class BleUuidUtils {

  private static final String PRIVATE_SUFFIX = "-09da-4bed-9652-f507366fcfc5";
  private static final String COMMON_SUFFIX = "-05d0-42ec-905e-c7b171cfc5cf";

  public static int getFirstShort(UUID uuid) {
    // Shifting right by 48 and then masking gives the top 16 bits. For example, a UUID starting
    // 1234abcd gives 0x1234 here and 0xabcd from getSecondShort.
    return (int) ((uuid.getMostSignificantBits() >> 48) & 0xFFFFL);
  }

  public static int getSecondShort(UUID uuid) {
    return (int) ((uuid.getMostSignificantBits() >> 32) & 0xFFFFL);
  }

  public static UUID buildUuid(int first, int second) {
    return UUID.fromString(String.format("%04x%04x" + PRIVATE_SUFFIX, first, second));
  }

  public static UUID buildUuidWithSuffix(int first) {
    // The second field is fixed at 0xbeef, so getSecondShort of any UUID built here returns
    // 0xbeef.
    return UUID.fromString(String.format("%04x%04x" + COMMON_SUFFIX, first, 0xbeef));
  }

  public static UUID buildFfffUuid(int second) {
    return UUID.fromString(String.format("ffff%04x" + PRIVATE_SUFFIX, second));
  }
}
