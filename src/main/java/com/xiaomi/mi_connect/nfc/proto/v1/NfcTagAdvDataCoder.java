/*
 * Turns NfcTagAppData into an NDEF message and back. The data is wrapped in a protobuf AttrAdvData
 * inside AttrOps, and the result becomes the payload of an external-type NDEF record. When a
 * package name is given, an Android application record is added as the second record. The two
 * payload builders differ only in the flags byte (0 or 1); name, app id, device type 15, version
 * 3.0 and a one-byte id hash are fixed. decodeFromBytes reverses the wrapping and reports every
 * parse failure as NfcTagDataCorruptException.
 */
package com.xiaomi.mi_connect.nfc.proto.v1;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.mi_connect.nfc.exception.NfcTagDataCorruptException;
import com.xiaomi.mi_connect_service.proto.AttributeProto;

import device.data.DeviceDataSource;

public class NfcTagAdvDataCoder {

  private static final String NFC_TAG_NAME = "MI-NFCTAG";
  private static final int NFC_TAG_APP_ID = 0x3FFA;
  private static final String NDEF_DOMAIN = "com.xiaomi.mi_connect_service";
  private static final String NDEF_TYPE = "externalType";
  /**
   * The flags byte in the payload: {0} for the v1 form and {1} for the v2 form.
   */
  private static final byte[] NFC_TAG_FLAG = new byte[]{0};
  private static final byte[] NFC_TAG_FLAG_V2 = new byte[]{1};

  private static final byte[] NFC_TAG_ID_HASH = new byte[]{0};

  public NdefMessage encodeToNdefMessage(NfcTagAppData nfcTagAppData) {
    // With no package name, the message holds only the data record.
    return encodeToNdefMessage(nfcTagAppData, null);
  }

  public NdefMessage encodeToNdefMessage(NfcTagAppData nfcTagAppData, boolean v2) {
    return encodeToNdefMessage(nfcTagAppData, null, v2);
  }

  /**
   * This overload always builds the v1 payload.
   */
  public NdefMessage encodeToNdefMessage(NfcTagAppData nfcTagAppData, String packageName) {
    NdefRecord nfcTagAppDataRecord = NdefRecord
        .createExternal(NDEF_DOMAIN, NDEF_TYPE, buildPayload(nfcTagAppData));

    if (nfcTagAppDataRecord == null) {
      return null;
    }

    // TextUtils.isEmpty treats null and "" the same, so both give a single-record message.
    if (!TextUtils.isEmpty(packageName)) {
      NdefRecord packageNameRecord = NdefRecord.createApplicationRecord(packageName);
      return new NdefMessage(nfcTagAppDataRecord, packageNameRecord);
    } else {
      return new NdefMessage(nfcTagAppDataRecord);
    }
  }

  /**
   * The v2 argument picks which payload builder is used; the rest matches the v1 overload.
   */
  public NdefMessage encodeToNdefMessage(NfcTagAppData nfcTagAppData, String packageName, boolean v2) {
    NdefRecord nfcTagAppDataRecord = NdefRecord
        .createExternal(NDEF_DOMAIN, NDEF_TYPE, v2 ? buildPayloadV2(nfcTagAppData) : buildPayload(nfcTagAppData));

    if (nfcTagAppDataRecord == null) {
      return null;
    }

    if (!TextUtils.isEmpty(packageName)) {
      NdefRecord packageNameRecord = NdefRecord.createApplicationRecord(packageName);
      return new NdefMessage(nfcTagAppDataRecord, packageNameRecord);
    } else {
      return new NdefMessage(nfcTagAppDataRecord);
    }
  }

  @VisibleForTesting
  public byte[] buildPayload(DeviceDataSource data) {
    AttributeProto.AttrAdvData attrAdvData = AttributeProto.AttrAdvData.newBuilder()
        .addAppsData(ByteString.copyFrom(data.toDeviceData()))
        .setDeviceType(15)
        .setFlags(ByteString.copyFrom(NFC_TAG_FLAG))
        .setIdHash(ByteString.copyFrom(NFC_TAG_ID_HASH))
        .setName(NFC_TAG_NAME)
        .setSecurityMode(0)
        .setWifiMac("")
        .setVersionMajor(3)
        .setVersionMinor(0)
        .addAppIds(NFC_TAG_APP_ID)
        .build();

    // The adv data is wrapped in AttrOps, and that serialized AttrOps is what becomes the NDEF
    // payload.
    return AttributeProto.AttrOps.newBuilder().setAdvData(attrAdvData).build().toByteArray();
  }

  @VisibleForTesting
  public byte[] buildPayloadV2(DeviceDataSource data) {
    AttributeProto.AttrAdvData attrAdvData = AttributeProto.AttrAdvData.newBuilder()
        .addAppsData(ByteString.copyFrom(data.toDeviceData()))
        .setDeviceType(15)
        .setFlags(ByteString.copyFrom(NFC_TAG_FLAG_V2))
        .setIdHash(ByteString.copyFrom(NFC_TAG_ID_HASH))
        .setName(NFC_TAG_NAME)
        .setSecurityMode(0)
        .setWifiMac("")
        .setVersionMajor(3)
        .setVersionMinor(0)
        .addAppIds(NFC_TAG_APP_ID)
        .build();

    return AttributeProto.AttrOps.newBuilder().setAdvData(attrAdvData).build().toByteArray();
  }

  /**
   * Parses the AttrOps, requires its adv data, and passes the first apps-data entry to
   * NfcTagAppData.fromDeviceData.
   */
  public NfcTagAppData decodeFromBytes(byte[] ndefRecord) throws NfcTagDataCorruptException {
    try {
      final AttributeProto.AttrOps attrOps = AttributeProto.AttrOps.parseFrom(ndefRecord);
      if (!attrOps.hasAdvData()) {
        throw new NfcTagDataCorruptException("no adv data");
      }

      // If there are no apps-data entries, index 0 throws a runtime exception, which the handler
      // below turns into NfcTagDataCorruptException.
      return NfcTagAppData.fromDeviceData(attrOps.getAdvData().getAppsData(0).toByteArray());

    } catch (InvalidProtocolBufferException e) {
      throw new NfcTagDataCorruptException(e.getMessage());
    } catch (RuntimeException e) {
      throw new NfcTagDataCorruptException(e.getMessage());
    }
  }
}
