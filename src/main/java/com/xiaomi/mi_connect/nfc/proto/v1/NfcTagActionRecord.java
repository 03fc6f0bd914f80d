/*
 * Models one NFC tag action record and converts it to and from bytes. The layout is a 2-byte
 * action, then one byte each for condition, flag and device number, then any remaining bytes as
 * condition parameters. fromBytes and toBytes read and write that same layout through
 * CapabilityMask's short conversions. The Builder starts from the AUTO action and condition and
 * ORs flags together. Action and condition are kept as ints, but only a short and a byte of them
 * are written back.
 */
package com.xiaomi.mi_connect.nfc.proto.v1;

import androidx.annotation.Nullable;

import com.xiaomi.mi_connect.nfc.exception.NfcParseActionRecordException;

import device.data.DataConvertible;

import util.CapabilityMask;

public final class NfcTagActionRecord implements DataConvertible {

  private int action;

  private int condition;

  public static final short ACTION_BEGIN = 0;
  public static final short ACTION_IOT = 1;
  public static final short ACTION_MUSIC_RELAY = 2;
  public static final short ACTION_TEL_RELAY = 3;
  public static final short ACTION_FILE_TRANSFER = 4;
  public static final short ACTION_SCREEN_CASTING = 5;
  public static final short ACTION_CORP_OPERATION = 6;
  public static final short ACTION_VIDEO_RELAY = 7;
  public static final short ACTION_VOIP_RELAY = 8;
  public static final short ACTION_IOT_ENV = 9;
  public static final short ACTION_REMOTE_CONTROLLER = 10;
  public static final short ACTION_GUEST_NETWORK = 11;
  public static final short ACTION_EMPTY = 12;
  public static final short ACTION_MUSIC_RELAY_V2 = 13;
  public static final short ACTION_END = 14;
  /**
   * 0x7FFF (32767) is the largest positive short, so it fits the 2-byte action field.
   */
  public static final short ACTION_AUTO = 0x7FFF;

  /**
   * Returns "Unsupported" for any value with no case, including ACTION_BEGIN (0) and ACTION_END
   * (14).
   */
  public static String ActionToString(int action) {
    switch (action) {
      case ACTION_AUTO:
        return "ACTION_AUTO";
      case ACTION_IOT:
        return "ACTION_IOT";
      case ACTION_MUSIC_RELAY:
        return "ACTION_MUSIC_RELAY";
      case ACTION_TEL_RELAY:
        return "ACTION_TEL_RELAY";
      case ACTION_FILE_TRANSFER:
        return "ACTION_FILE_TRANSFER";
      case ACTION_SCREEN_CASTING:
        return "ACTION_SCREEN_CASTING";
      case ACTION_CORP_OPERATION:
        return "ACTION_CORP_OPERATION";
      case ACTION_VIDEO_RELAY:
        return "ACTION_VIDEO_RELAY";
      case ACTION_VOIP_RELAY:
        return "ACTION_VOIP_RELAY";
      case ACTION_IOT_ENV:
        return "ACTION_IOT_ENV";
      case ACTION_REMOTE_CONTROLLER:
        return "ACTION_REMOTE_CONTROLLER";
      case ACTION_GUEST_NETWORK:
        return "ACTION_GUEST_NETWORK";
      case ACTION_EMPTY:
        return "ACTION_EMPTY";
      case ACTION_MUSIC_RELAY_V2:
        return "ACTION_MUSIC_RELAY_V2";
      default:
        return "Unsupported";
    }
  }

  public static final byte CONDITION_BEGIN = 0;
  public static final byte CONDITION_APP_FOREGROUND = 1;
  public static final byte CONDITION_SCREEN_LOCKED = 2;
  public static final byte CONDITION_END = 3;
  /**
   * 0x7F (127) is the largest positive byte, so it fits the single condition byte.
   */
  public static final byte CONDITION_AUTO = 0x7F;

  private byte flag;

  private byte deviceNumber;

  @Nullable
  private byte[] conditionParameters;

  /**
   * The header length: 2 action bytes plus condition, flag and device-number bytes.
   */
  private static final int PARAMETER_OFFSET = 5;

  public NfcTagActionRecord(final short action, final byte condition, final byte deviceNumber,
      final byte flag, final byte[] conditionParameters) {
    this.action = action;
    this.condition = condition;
    this.flag = flag;
    this.deviceNumber = deviceNumber;
    this.conditionParameters = conditionParameters;
  }

  public static NfcTagActionRecord fromBytes(byte[] rawData)
      throws NfcParseActionRecordException {
    // Anything shorter than the 5-byte header cannot hold every fixed field, so it is rejected.
    if (rawData.length < 5) {
      throw new NfcParseActionRecordException("invalidate action record");
    }

    final short action = CapabilityMask.bytesToShort(0, rawData);
    final byte condition = rawData[2];
    final byte flag = rawData[3];
    final byte deviceNumber = rawData[4];

    byte[] conditionParameters = null;

    // For example, an 8-byte record yields 3 parameter bytes. An exactly 5-byte record leaves the
    // parameters null rather than an empty array.
    final int parameterLength = rawData.length - PARAMETER_OFFSET;
    if (parameterLength > 0) {
      conditionParameters = new byte[parameterLength];
      System.arraycopy(rawData, PARAMETER_OFFSET, conditionParameters, 0, parameterLength);
    }

    return new NfcTagActionRecord(action, condition, deviceNumber, flag, conditionParameters);
  }

  @Override
  public byte[] toBytes() {
    // The buffer is 5 bytes plus the parameter length. An empty, non-null parameter array also
    // gives 5 bytes, and that array comes back as null from fromBytes.
    byte[] rawData = new byte[
        conditionParameters == null ? PARAMETER_OFFSET : PARAMETER_OFFSET + conditionParameters.length];

    // The int action is narrowed to short, and only the first two returned bytes are written.
    byte[] headToBytes = CapabilityMask.shortToBytes((short) action);
    rawData[0] = headToBytes[0];
    rawData[1] = headToBytes[1];
    // Condition is narrowed to its low byte.
    rawData[2] = (byte) condition;
    rawData[3] = flag;
    rawData[4] = deviceNumber;

    if (conditionParameters != null) {
      System.arraycopy(conditionParameters, 0, rawData, 5, conditionParameters.length);
    }

    return rawData;
  }

  @Nullable
  @Override
  public <T extends DataConvertible> T asType(Class<T> type) {
    if (type.equals(NfcTagActionRecord.class)) {
      return (T) this;
    }
    return null;
  }

  public int getAction() {
    return action;
  }

  public int getCondition() {
    return condition;
  }

  @Nullable
  public byte[] getConditionParameters() {
    // Returns the stored array itself, so changes made by the caller change this record.
    return conditionParameters;
  }

  public byte getDeviceNumber() {
    return deviceNumber;
  }

  public byte getFlag() {
    return flag;
  }

  public static class Builder {
    private short action;
    private byte condition;
    private byte flag;
    private byte deviceNumber;
    private byte[] parameters;

    /**
     * Defaults are the AUTO action and condition, zero device number and flag, and no parameters.
     */
    public Builder() {
      this.action = ACTION_AUTO;
      this.condition = CONDITION_AUTO;
      this.deviceNumber = 0;
      this.flag = 0;
      this.parameters = null;
    }

    public Builder setAction(final short action) {
      this.action = action;
      return this;
    }

    public Builder setCondition(final byte condition) {
      this.condition = condition;
      return this;
    }

    /**
     * Flags are ORed in rather than replaced. For example, addFlag(1) then addFlag(4) gives 5, and
     * no method clears a bit.
     */
    public Builder addFlag(final byte flag) {
      this.flag |= flag;
      return this;
    }

    public Builder setDeviceNumber(final byte deviceNumber) {
      this.deviceNumber = deviceNumber;
      return this;
    }

    /**
     * The array is kept by reference, and so is the record built from it.
     */
    public Builder setParameters(final byte[] parameters) {
      this.parameters = parameters;
      return this;
    }

    public NfcTagActionRecord build() {
      return new NfcTagActionRecord(action, condition, deviceNumber, flag, parameters);
    }
  }
}
