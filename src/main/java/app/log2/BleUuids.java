/*
 * Holds fixed UUIDs built once, when the class loads, by passing short ids to
 * PubSubLog.shortToUuid. serviceUuid comes from 65173, and each characteristic field comes from
 * the id in its name: ids 80 to 87, 90, 94 and 95.
 */
package app.log2;

import transmitter.PubSubLog;

import java.util.UUID;

/** UUID constants built from short numeric ids. */
public final class BleUuids {

  /**
   * Being static final, each UUID is assigned exactly once, in the static block below.
   */
  public static final UUID serviceUuid;
  public static final UUID characteristic80;
  public static final UUID characteristic81;
  public static final UUID characteristic82;
  public static final UUID characteristic83;
  public static final UUID characteristic84;
  public static final UUID characteristic85;
  public static final UUID characteristic86;
  public static final UUID characteristic87;
  public static final UUID characteristic90;
  public static final UUID characteristic94;
  public static final UUID characteristic95;

  /**
   * The public constructor makes an instance with no state of its own, since every field is
   * static.
   */
  public BleUuids() {}

  static {
    serviceUuid = PubSubLog.shortToUuid(65173);
    characteristic80 = PubSubLog.shortToUuid(80);
    characteristic81 = PubSubLog.shortToUuid(81);
    characteristic82 = PubSubLog.shortToUuid(82);
    characteristic83 = PubSubLog.shortToUuid(83);
    characteristic84 = PubSubLog.shortToUuid(84);
    characteristic85 = PubSubLog.shortToUuid(85);
    characteristic86 = PubSubLog.shortToUuid(86);
    characteristic87 = PubSubLog.shortToUuid(87);
    PubSubLog.shortToUuid(88);
    PubSubLog.shortToUuid(89);
    characteristic90 = PubSubLog.shortToUuid(90);
    characteristic94 = PubSubLog.shortToUuid(94);
    characteristic95 = PubSubLog.shortToUuid(95);
  }
}
