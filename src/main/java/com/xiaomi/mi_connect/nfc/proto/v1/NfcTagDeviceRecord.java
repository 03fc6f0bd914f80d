/*
 * Encodes and decodes an NFC tag device record: a two-byte device type, a flag byte and a
 * device-number byte, then a run of attributes, each a two-byte type, a two-byte length and that
 * many value bytes. fromBytes checks and parses such bytes into a record whose attributes sit in a
 * map keyed by type, and toBytes writes the header and map back out in the same layout. Builder
 * gathers standard attributes directly and packs custom ones into a single app-data attribute that
 * starts with "mxD" followed by nested type-length-value entries. fromBytes unpacks that nested
 * data into the same map as the top-level attributes. The record keeps whatever map it is given,
 * so a record from build() shares its map with the Builder.
 */
package com.xiaomi.mi_connect.nfc.proto.v1;

import androidx.annotation.Nullable;

import com.xiaomi.mi_connect.nfc.exception.NfcParseDeviceRecordException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import device.data.DataConvertible;

import util.CapabilityMask;

/**
 * | device type | flag | device number | attribute type | attribute length | attribute value |
 */
public final class NfcTagDeviceRecord implements DataConvertible {

  // length of the fixed header: device type, flag and device number
  private static final int ATTRIBUTE_OFFSET = 4;

  // Notice: if you want to add a new device attribute just add after last one.
  public static final short DEVICE_ATTR_BEGIN = 0;
  public static final short DEVICE_ATTR_WIFI_MAC_ADDRESS = 1;
  public static final short DEVICE_ATTR_BLUETOOTH_MAC_ADDRESS = 2;
  public static final short DEVICE_ATTR_NIC_MAC_ADDRESS = 3;
  public static final short DEVICE_ATTR_IP_ADDRESS = 4;
  public static final short DEVICE_ATTR_PORT_1 = 5;
  public static final short DEVICE_ATTR_PORT_2 = 6;
  public static final short DEVICE_ATTR_PORT_3 = 7;
  public static final short DEVICE_ATTR_ID_HASH = 8;
  public static final short DEVICE_ATTR_DEVICE_TOKEN = 9;
  public static final short DEVICE_ATTR_AUTH_TOKEN = 10;
  public static final short DEVICE_ATTR_DEVICE_NAME = 11;
  public static final short DEVICE_ATTR_DEVICE_TYPE = 12;
  public static final short DEVICE_ATTR_APP_DATA = 13;
  public static final short DEVICE_ATTR_USER_ENV_TOKEN = 14;
  public static final short DEVICE_ATTR_SSID = 15;
  public static final short DEVICE_ATTR_PSK = 16;
  public static final short DEVICE_ATTR_PASSWORD = 17;
  public static final short DEVICE_ATTR_MODEL = 18;
  /**
   * Exclusive upper bound for parsing: fromBytes accepts only attribute types 1 through 18, with
   * DEVICE_ATTR_BEGIN as the exclusive lower bound.
   */
  public static final short DEVICE_ATTR_END = 19;

  public static final short DEVICE_TYPE_BEGIN = 0;
  public static final short DEVICE_TYPE_IOT = 1;            // miot device
  public static final short DEVICE_TYPE_MI_ROUTER = 2;      // mi router
  public static final short DEVICE_TYPE_MI_SOUND_BOX = 3;   // mi sound box
  public static final short DEVICE_TYPE_MI_LAPTOP = 4;      // laptop
  public static final short DEVICE_TYPE_MI_TV = 5;          // tv
  public static final short DEVICE_TYPE_MI_PHONE = 6;       // mi phone
  public static final short DEVICE_TYPE_IOT_USER_ENV = 7;
  /**
   * Exclusive bound; fromBytes accepts only device types 1 through 7.
   */
  public static final short DEVICE_TYPE_END = 8;

  private int deviceType;
  private byte flag;
  // device number of nfc tag
  private byte deviceNumber;
  /**
   * Null when a parsed record had no bytes after its header, so callers go through getAttribute or
   * check for null.
   */
  @Nullable
  private Map<Short, byte[]> deviceAttributes;

  public NfcTagDeviceRecord(short deviceType,
                            byte deviceNumber,
                            byte flag,
                            Map<Short, byte[]> attrs) {
    this.deviceAttributes = attrs;
    this.flag = flag;
    this.deviceNumber = deviceNumber;
    this.deviceType = deviceType;
  }


  /**
   * Gives a readable name for each attribute type 1 through 18; any other value, including the
   * bounds, yields "UnSupport Attribute".
   */
  public static String DeviceAttributeToString(int attr) {
    switch (attr) {
      case DEVICE_ATTR_WIFI_MAC_ADDRESS:
        return "DEVICE_ATTR_WIFI_MAC_ADDRESS";
      case DEVICE_ATTR_IP_ADDRESS:
        return "DEVICE_ATTR_IP_ADDRESS";
      case DEVICE_ATTR_PORT_1:
        return "DEVICE_ATTR_PORT_1";
      case DEVICE_ATTR_PORT_2:
        return "DEVICE_ATTR_PORT_2";
      case DEVICE_ATTR_PORT_3:
        return "DEVICE_ATTR_PORT_3";
      case DEVICE_ATTR_BLUETOOTH_MAC_ADDRESS:
        return "DEVICE_ATTR_BLUETOOTH_MAC_ADDRESS";
      case DEVICE_ATTR_DEVICE_TOKEN:
        return "DEVICE_ATTR_DEVICE_TOKEN";
      case DEVICE_ATTR_NIC_MAC_ADDRESS:
        return "DEVICE_ATTR_NIC_MAC_ADDRESS";
      case DEVICE_ATTR_ID_HASH:
        return "DEVICE_ATTR_ID_HASH";
      case DEVICE_ATTR_AUTH_TOKEN:
        return "DEVICE_ATTR_AUTH_TOKEN";
      case DEVICE_ATTR_DEVICE_TYPE:
        return "DEVICE_ATTR_DEVICE_TYPE";
      case DEVICE_ATTR_APP_DATA:
        return "DEVICE_ATTR_APP_DATA";
      case DEVICE_ATTR_DEVICE_NAME:
        return "DEVICE_ATTR_DEVICE_NAME";
      case DEVICE_ATTR_SSID:
        return "DEVICE_ATTR_SSID";
      case DEVICE_ATTR_PSK:
        return "DEVICE_ATTR_PSK";
      case DEVICE_ATTR_PASSWORD:
        return "DEVICE_ATTR_PASSWORD";
      case DEVICE_ATTR_MODEL:
        return "DEVICE_ATTR_MODEL";
      case DEVICE_ATTR_USER_ENV_TOKEN:
        return "DEVICE_ATTR_USER_ENV_TOKEN";
      default:
        return "UnSupport Attribute";
    }
  }

  /**
   * Names device types 1 through 7; the bounds and anything else yield "Unsupported device".
   */
  public static String DeviceTypeToString(int deviceType) {
    switch (deviceType) {
      case DEVICE_TYPE_IOT:
        return "DEVICE_TYPE_IOT";
      case DEVICE_TYPE_MI_ROUTER:
        return "DEVICE_TYPE_MI_ROUTER";
      case DEVICE_TYPE_MI_SOUND_BOX:
        return "DEVICE_TYPE_MI_SOUND_BOX";
      case DEVICE_TYPE_MI_LAPTOP:
        return "DEVICE_TYPE_MI_LAPTOP";
      case DEVICE_TYPE_MI_TV:
        return "DEVICE_TYPE_MI_TV";
      case DEVICE_TYPE_MI_PHONE:
        return "DEVICE_TYPE_MI_PHONE";
      case DEVICE_TYPE_IOT_USER_ENV:
        return "DEVICE_TYPE_IOT_USER_ENV";
      default:
        return "Unsupported device";
    }
  }

  public static NfcTagDeviceRecord fromBytes(byte[] data)
      throws NfcParseDeviceRecordException {

    // The fixed header is four bytes, so shorter input cannot hold a device type, flag and device
    // number.
    if (data.length < ATTRIBUTE_OFFSET) {
      throw new NfcParseDeviceRecordException("invalidate record data");
    }

    int off = 0;
    short deviceType = CapabilityMask.readShort(off, data);
    if(deviceType <= DEVICE_TYPE_BEGIN || deviceType >= DEVICE_TYPE_END) {
      throw new NfcParseDeviceRecordException("invalidate device type");
    }

    off += 2;

    byte flag = data[off];
    off +=1;

    byte deviceNumber = data[off];
    off += 1;

    Map<Short, byte[]> attrs = null;
    // The map is only created when at least two bytes follow the header, so a bare four-byte
    // record keeps null attributes.
    if (off < data.length - 1) {
      attrs = new HashMap<>();
    }

    // Lengths are trusted from the data, so any read or copy past the end raises
    // IndexOutOfBoundsException, which is turned into a parse exception below.
    try {

      // parse nfc attributes
      while (off < data.length) {

        // Worked trace: after the header off is 4; a type-1 attribute with length 6 moves off to
        // 6, then 8, then 14, so a 14-byte record ends the loop with one entry.
        short type = CapabilityMask.readShort(off, data);

        if (type >= DEVICE_ATTR_END || type <= DEVICE_ATTR_BEGIN) {
          throw new NfcParseDeviceRecordException("invalidated attribute type");
        }

        off += 2;

        short attrLength = CapabilityMask.readShort(off, data);

        // check the attribute length
        if (attrLength <= 0) {
          throw new NfcParseDeviceRecordException("invalidate attribute length");
        }

        off += 2;

        byte[] attribute = new byte[attrLength];

        System.arraycopy(data, off, attribute, 0, attribute.length);

        off += attribute.length;

        // An app-data value shorter than three bytes fails the mark comparison with an index
        // error, which becomes a parse exception.
        if (type == DEVICE_ATTR_APP_DATA) {
          byte[] mark = "mxD".getBytes();
          int j = 0;
          for (; j < mark.length; j++) {
            if (attribute[j] != mark[j]) {
              break;
            }
          }

          // app data starting with the mark carries nested custom attributes
          if(j == mark.length) {
            int o = mark.length;
            while (o < attrLength) {
              short customType = CapabilityMask.readShort(o, attribute);
              o += 2;

              short customAttrLength = CapabilityMask.readShort(o, attribute);
              if (customAttrLength < 0) {
                throw new NfcParseDeviceRecordException("invalidate custom attribute length");
              }
              o += 2;

              byte[] customAttr = new byte[customAttrLength];
              System.arraycopy(attribute, o, customAttr, 0, customAttrLength);

              o += customAttrLength;

              attrs.put(customType, customAttr);
            }
          }
        }

        // Raw app-data bytes are stored under key 13 unless a nested custom entry already used key
        // 13, in which case the nested value is kept. Every other type is stored, with a later
        // duplicate replacing an earlier one.
        if (type != DEVICE_ATTR_APP_DATA || !attrs.containsKey(type)) {
          attrs.put(type, attribute);
        }
      }

    } catch (IndexOutOfBoundsException e) {
      throw new NfcParseDeviceRecordException("index out of bounds");
    }

    return new NfcTagDeviceRecord(deviceType, deviceNumber, flag, attrs);
  }

  /**
   * Only an exact request for NfcTagDeviceRecord returns this record; any other class, including a
   * subclass or interface, returns null.
   */
  @Override
  public <T extends DataConvertible> T asType(Class<T> type) {
    if(type.equals(NfcTagDeviceRecord.class)) {
      return (T) this;
    }
    return null;
  }

  /**
   * Returns the stored map itself, which may be null; changes made through it change this record.
   */
  public Map<Short, byte[]> getAllAttributes() {
    return deviceAttributes;
  }

  @Nullable
  public byte[] getAttribute(int type) {
    if(deviceAttributes == null) {
      return null;
    }

    // Keys are boxed Short, so the int is narrowed first; looking up an Integer key would never
    // match.
    return deviceAttributes.get((short) type);
  }

  public byte getDeviceNumber() {
    return this.deviceNumber;
  }

  public int getDeviceType() {
    return this.deviceType;
  }

  public byte getFlag() {
    return this.flag;
  }

  @Override
  public byte[] toBytes() {
    ByteArrayOutputStream buff = new ByteArrayOutputStream();
    // Only the low 16 bits of deviceType are written, matching the two bytes fromBytes reads back.
    byte[] deviceBytes = CapabilityMask.shortToBytes((short) deviceType);
    byte[] fixedHeader = new byte[ATTRIBUTE_OFFSET];

    System.arraycopy(deviceBytes, 0, fixedHeader, 0, 2);
    fixedHeader[2] = flag;
    fixedHeader[3] = deviceNumber;

    try {
      buff.write(fixedHeader);
      if (deviceAttributes != null) {
        // Attribute order follows the map's iteration order rather than type order; fromBytes does
        // not depend on order.
        for (Map.Entry<Short, byte[]> entry : deviceAttributes.entrySet()) {
          short type = entry.getKey();
          byte[] attr = entry.getValue();

          buff.write(CapabilityMask.shortToBytes(type));
          buff.write(CapabilityMask.shortToBytes((short) attr.length));
          buff.write(attr);
        }
      }
      return buff.toByteArray();
    } catch (IOException e) {
      return null;
    } finally {
      try {
        buff.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  public static class Builder {
    private short deviceType;
    private byte flag;
    private byte deviceNumber;

    // attribute type: attribute value
    private Map<Short, byte[]> deviceAttributes = new HashMap<>();

    // custom data not defined in deviceAttributes, packed into the DEVICE_ATTR_APP_DATA attribute
    private Map<Short, byte[]> realDeviceAttrAfterTransform;

    /**
     * support add standard attribute
     * @param type attr type not the custom attribute
     */
    public Builder addAttribute(int type, byte[] attr) {
      // Types above DEVICE_ATTR_END and the app-data type itself go to the packed map under their
      // own key; everything else, including 19 and values of zero or below, goes straight into the
      // top-level map.
      if (transformAttr(type) == DEVICE_ATTR_APP_DATA) {
        if (realDeviceAttrAfterTransform == null) {
          realDeviceAttrAfterTransform = new HashMap<>();
        }
        realDeviceAttrAfterTransform.put((short) type, attr);
      } else {
        deviceAttributes.put((short) type, attr);
      }

      return this;
    }


    /**
     * support add custom attribute
     * @param type attr type must be > DEVICE_ATTR_END or <= DEVICE_ATTR_BEGIN
     */
    public Builder addCustomAttribute(short type, byte[] attr) {
      // Rejects types 1 through 19, so custom keys cannot collide with the standard attribute
      // numbers when unpacked.
      if(type <= DEVICE_ATTR_END && type > DEVICE_ATTR_BEGIN) {
        throw new IllegalArgumentException("attribute must > 19 or < 0");
      }

      if (realDeviceAttrAfterTransform == null) {
        realDeviceAttrAfterTransform = new HashMap<>();
      }
      realDeviceAttrAfterTransform.put(type, attr);
      return this;
    }

    public Builder addFlag(byte flag) {
      // Bits are ORed in, so repeated calls accumulate; the flag starts at zero and no call clears
      // a bit.
      this.flag |= flag;
      return this;
    }

    private int transformAttr(int type) {
      if(type > DEVICE_ATTR_END || type == DEVICE_ATTR_APP_DATA)
        return DEVICE_ATTR_APP_DATA;
      return type;
    }

    public Builder setDeviceType(int type) {
      this.deviceType = (short) type;
      return this;
    }

    public Builder setDeviceNumber(byte deviceNumber) {
      this.deviceNumber = deviceNumber;
      return this;
    }

    /**
     * Packs the custom values as "mxD" followed by type-length-value entries, the layout fromBytes
     * unpacks, and stores the result under DEVICE_ATTR_APP_DATA. This replaces any app-data value
     * put in by hand, and calling build() again repacks into the same map.
     */
    public NfcTagDeviceRecord build() {
      if (realDeviceAttrAfterTransform != null) {
        try (ByteArrayOutputStream buff = new ByteArrayOutputStream()) {

          buff.write("mxD".getBytes());

          for (Map.Entry<Short, byte[]> entry : realDeviceAttrAfterTransform.entrySet()) {
            short type = entry.getKey();
            byte[] value = entry.getValue();

            buff.write(CapabilityMask.shortToBytes(type));
            buff.write(CapabilityMask.shortToBytes((short) value.length));
            buff.write(value);
          }

          deviceAttributes.put(DEVICE_ATTR_APP_DATA, buff.toByteArray());

        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      // The Builder's own map is handed over, so later addAttribute calls on this Builder also
      // change records it has already built.
      return new NfcTagDeviceRecord(deviceType, deviceNumber, flag, deviceAttributes);
    }
  }


}
