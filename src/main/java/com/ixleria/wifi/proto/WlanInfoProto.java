package com.ixleria.wifi.proto;

public final class WlanInfoProto {
  private WlanInfoProto() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  public static final class WlanInfo extends
      com.google.protobuf.GeneratedMessageLite<
          WlanInfo, WlanInfo.Builder> implements
      WlanInfoOrBuilder {
    private WlanInfo() {
      ssid_ = "";
      password_ = "";
      bssid_ = "";
      gcSuppFreqList_ = "";
      countryCode_ = "";
    }
    public static final int SSID_FIELD_NUMBER = 1;
    private java.lang.String ssid_;
    @java.lang.Override
    public java.lang.String getSsid() {
      return ssid_;
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getSsidBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(ssid_);
    }
    private void setSsid(
        java.lang.String value) {
      value.getClass();
  ssid_ = value;
    }
    private void setSsidBytes(
        com.google.protobuf.ByteString value) {
      checkByteStringIsUtf8(value);
      ssid_ = value.toStringUtf8();
    }
    @SuppressWarnings("unused")
    private void clearSsid() {

      ssid_ = getDefaultInstance().getSsid();
    }

    public static final int PASSWORD_FIELD_NUMBER = 2;
    private java.lang.String password_;
    @java.lang.Override
    public java.lang.String getPassword() {
      return password_;
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getPasswordBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(password_);
    }
    private void setPassword(
        java.lang.String value) {
      value.getClass();
  password_ = value;
    }
    private void setPasswordBytes(
        com.google.protobuf.ByteString value) {
      checkByteStringIsUtf8(value);
      password_ = value.toStringUtf8();
    }
    @SuppressWarnings("unused")
    private void clearPassword() {

      password_ = getDefaultInstance().getPassword();
    }

    public static final int KEY_MGMT_FIELD_NUMBER = 3;
    private int keyMgmt_;
    @java.lang.Override
    public int getKeyMgmtValue() {
      return keyMgmt_;
    }
    @java.lang.Override
    @SuppressWarnings("deprecation")
    public KeyMgmt getKeyMgmt() {
      KeyMgmt result = KeyMgmt.forNumber(keyMgmt_);
      return result == null ? KeyMgmt.UNRECOGNIZED : result;
    }
    private void setKeyMgmtValue(int value) {
        keyMgmt_ = value;
    }
    private void setKeyMgmt(KeyMgmt value) {
      keyMgmt_ = value.getNumber();
    }
    @SuppressWarnings("unused")
    private void clearKeyMgmt() {

      keyMgmt_ = 0;
    }

    public static final int FREQ_FIELD_NUMBER = 4;
    private int freq_;
    @java.lang.Override
    public int getFreq() {
      return freq_;
    }
    private void setFreq(int value) {
      
      freq_ = value;
    }
    @SuppressWarnings("unused")
    private void clearFreq() {

      freq_ = 0;
    }

    public static final int BSSID_FIELD_NUMBER = 5;
    private java.lang.String bssid_;
    @java.lang.Override
    public java.lang.String getBssid() {
      return bssid_;
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getBssidBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(bssid_);
    }
    private void setBssid(
        java.lang.String value) {
      value.getClass();
  bssid_ = value;
    }
    private void setBssidBytes(
        com.google.protobuf.ByteString value) {
      checkByteStringIsUtf8(value);
      bssid_ = value.toStringUtf8();
    }
    @SuppressWarnings("unused")
    private void clearBssid() {

      bssid_ = getDefaultInstance().getBssid();
    }

    public static final int NETWORK_CAPABILITIES_FIELD_NUMBER = 6;
    private long networkCapabilities_;
    @java.lang.Override
    public long getNetworkCapabilities() {
      return networkCapabilities_;
    }
    private void setNetworkCapabilities(long value) {
      
      networkCapabilities_ = value;
    }
    @SuppressWarnings("unused")
    private void clearNetworkCapabilities() {

      networkCapabilities_ = 0L;
    }

    public static final int HIDDEN_FIELD_NUMBER = 7;
    private boolean hidden_;
    @java.lang.Override
    public boolean getHidden() {
      return hidden_;
    }
    private void setHidden(boolean value) {
      
      hidden_ = value;
    }
    @SuppressWarnings("unused")
    private void clearHidden() {

      hidden_ = false;
    }

    public static final int GC_SUPP_FREQ_LIST_FIELD_NUMBER = 8;
    private java.lang.String gcSuppFreqList_;
    @java.lang.Override
    public java.lang.String getGcSuppFreqList() {
      return gcSuppFreqList_;
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getGcSuppFreqListBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(gcSuppFreqList_);
    }
    private void setGcSuppFreqList(
        java.lang.String value) {
      value.getClass();
  gcSuppFreqList_ = value;
    }
    private void setGcSuppFreqListBytes(
        com.google.protobuf.ByteString value) {
      checkByteStringIsUtf8(value);
      gcSuppFreqList_ = value.toStringUtf8();
    }
    @SuppressWarnings("unused")
    private void clearGcSuppFreqList() {

      gcSuppFreqList_ = getDefaultInstance().getGcSuppFreqList();
    }

    public static final int COUNTRY_CODE_FIELD_NUMBER = 9;
    private java.lang.String countryCode_;
    @java.lang.Override
    public java.lang.String getCountryCode() {
      return countryCode_;
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getCountryCodeBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(countryCode_);
    }
    private void setCountryCode(
        java.lang.String value) {
      value.getClass();
  countryCode_ = value;
    }
    private void setCountryCodeBytes(
        com.google.protobuf.ByteString value) {
      checkByteStringIsUtf8(value);
      countryCode_ = value.toStringUtf8();
    }
    @SuppressWarnings("unused")
    private void clearCountryCode() {

      countryCode_ = getDefaultInstance().getCountryCode();
    }

    public static WlanInfo parseFrom(
        java.nio.ByteBuffer data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static WlanInfo parseFrom(
        java.nio.ByteBuffer data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static WlanInfo parseFrom(com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static WlanInfo parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static WlanInfo parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static WlanInfo parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static WlanInfo parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static WlanInfo parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static WlanInfo parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static WlanInfo parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static WlanInfo parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static WlanInfo parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(WlanInfo prototype) {
      return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          WlanInfo, Builder> implements
        WlanInfoOrBuilder {
      // Construct using com.ixleria.wifi.proto.WlanInfoProto.WlanInfo.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      @java.lang.Override
      public java.lang.String getSsid() {
        return instance.getSsid();
      }
      @java.lang.Override
      public com.google.protobuf.ByteString
          getSsidBytes() {
        return instance.getSsidBytes();
      }
      public Builder setSsid(
          java.lang.String value) {
        copyOnWrite();
        instance.setSsid(value);
        return this;
      }
      public Builder setSsidBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setSsidBytes(value);
        return this;
      }
      public Builder clearSsid() {
        copyOnWrite();
        instance.clearSsid();
        return this;
      }

      @java.lang.Override
      public java.lang.String getPassword() {
        return instance.getPassword();
      }
      @java.lang.Override
      public com.google.protobuf.ByteString
          getPasswordBytes() {
        return instance.getPasswordBytes();
      }
      public Builder setPassword(
          java.lang.String value) {
        copyOnWrite();
        instance.setPassword(value);
        return this;
      }
      public Builder setPasswordBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setPasswordBytes(value);
        return this;
      }
      public Builder clearPassword() {
        copyOnWrite();
        instance.clearPassword();
        return this;
      }

      @java.lang.Override
      public int getKeyMgmtValue() {
        return instance.getKeyMgmtValue();
      }
      public Builder setKeyMgmtValue(int value) {
        copyOnWrite();
        instance.setKeyMgmtValue(value);
        return this;
      }
      @java.lang.Override
      public KeyMgmt getKeyMgmt() {
        return instance.getKeyMgmt();
      }
      public Builder setKeyMgmt(KeyMgmt value) {
        copyOnWrite();
        instance.setKeyMgmt(value);
        return this;
      }
      public Builder clearKeyMgmt() {
        copyOnWrite();
        instance.clearKeyMgmt();
        return this;
      }

      @java.lang.Override
      public int getFreq() {
        return instance.getFreq();
      }
      public Builder setFreq(int value) {
        copyOnWrite();
        instance.setFreq(value);
        return this;
      }
      public Builder clearFreq() {
        copyOnWrite();
        instance.clearFreq();
        return this;
      }

      @java.lang.Override
      public java.lang.String getBssid() {
        return instance.getBssid();
      }
      @java.lang.Override
      public com.google.protobuf.ByteString
          getBssidBytes() {
        return instance.getBssidBytes();
      }
      public Builder setBssid(
          java.lang.String value) {
        copyOnWrite();
        instance.setBssid(value);
        return this;
      }
      public Builder setBssidBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setBssidBytes(value);
        return this;
      }
      public Builder clearBssid() {
        copyOnWrite();
        instance.clearBssid();
        return this;
      }

      @java.lang.Override
      public long getNetworkCapabilities() {
        return instance.getNetworkCapabilities();
      }
      public Builder setNetworkCapabilities(long value) {
        copyOnWrite();
        instance.setNetworkCapabilities(value);
        return this;
      }
      public Builder clearNetworkCapabilities() {
        copyOnWrite();
        instance.clearNetworkCapabilities();
        return this;
      }

      @java.lang.Override
      public boolean getHidden() {
        return instance.getHidden();
      }
      public Builder setHidden(boolean value) {
        copyOnWrite();
        instance.setHidden(value);
        return this;
      }
      public Builder clearHidden() {
        copyOnWrite();
        instance.clearHidden();
        return this;
      }

      @java.lang.Override
      public java.lang.String getGcSuppFreqList() {
        return instance.getGcSuppFreqList();
      }
      @java.lang.Override
      public com.google.protobuf.ByteString
          getGcSuppFreqListBytes() {
        return instance.getGcSuppFreqListBytes();
      }
      public Builder setGcSuppFreqList(
          java.lang.String value) {
        copyOnWrite();
        instance.setGcSuppFreqList(value);
        return this;
      }
      public Builder setGcSuppFreqListBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setGcSuppFreqListBytes(value);
        return this;
      }
      public Builder clearGcSuppFreqList() {
        copyOnWrite();
        instance.clearGcSuppFreqList();
        return this;
      }

      @java.lang.Override
      public java.lang.String getCountryCode() {
        return instance.getCountryCode();
      }
      @java.lang.Override
      public com.google.protobuf.ByteString
          getCountryCodeBytes() {
        return instance.getCountryCodeBytes();
      }
      public Builder setCountryCode(
          java.lang.String value) {
        copyOnWrite();
        instance.setCountryCode(value);
        return this;
      }
      public Builder setCountryCodeBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setCountryCodeBytes(value);
        return this;
      }
      public Builder clearCountryCode() {
        copyOnWrite();
        instance.clearCountryCode();
        return this;
      }
    }
    @java.lang.Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new WlanInfo();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            java.lang.Object[] objects = new java.lang.Object[] {
              "ssid_",
              "password_",
              "keyMgmt_",
              "freq_",
              "bssid_",
              "networkCapabilities_",
              "hidden_",
              "gcSuppFreqList_",
              "countryCode_",
            };
            java.lang.String info =
                "\u0000\t\u0000\u0000\u0001\t\t\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\f" +
                "\u0004\u0004\u0005\u0208\u0006\u0002\u0007\u0007\b\u0208\t\u0208";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<WlanInfo> parser = PARSER;
          if (parser == null) {
            synchronized (WlanInfo.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<WlanInfo>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
      }
      throw new UnsupportedOperationException();
    }


    private static final WlanInfo DEFAULT_INSTANCE;
    static {
      WlanInfo defaultInstance = new WlanInfo();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        WlanInfo.class, defaultInstance);
    }

    public static WlanInfo getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<WlanInfo> PARSER;

    public static com.google.protobuf.Parser<WlanInfo> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface WlanInfoOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    java.lang.String getSsid();
    com.google.protobuf.ByteString
        getSsidBytes();

    java.lang.String getPassword();
    com.google.protobuf.ByteString
        getPasswordBytes();

    int getKeyMgmtValue();
    KeyMgmt getKeyMgmt();

    int getFreq();

    java.lang.String getBssid();
    com.google.protobuf.ByteString
        getBssidBytes();

    long getNetworkCapabilities();

    boolean getHidden();

    java.lang.String getGcSuppFreqList();
    com.google.protobuf.ByteString
        getGcSuppFreqListBytes();

    java.lang.String getCountryCode();
    com.google.protobuf.ByteString
        getCountryCodeBytes();
  }
  public enum KeyMgmt
      implements com.google.protobuf.Internal.EnumLite {
    NONE(0),
    WPA_PSK(1),
    WPA_EAP(2),
    IEEE8021X(3),
    WPA2_PSK(4),
    OSEN(5),
    FT_PSK(6),
    FT_EAP(7),
    SAE(8),
    OWE(9),
    SUITE_B_192(10),
    WPA_PSK_SHA256(11),
    WPA_EAP_SHA256(12),
    WAPI_PSK(13),
    WAPI_CERT(14),
    FILS_SHA256(15),
    FILS_SHA384(16),
    DPP(17),
    UNRECOGNIZED(-1),
    ;

    public static final int NONE_VALUE = 0;
    public static final int WPA_PSK_VALUE = 1;
    public static final int WPA_EAP_VALUE = 2;
    public static final int IEEE8021X_VALUE = 3;
    public static final int WPA2_PSK_VALUE = 4;
    public static final int OSEN_VALUE = 5;
    public static final int FT_PSK_VALUE = 6;
    public static final int FT_EAP_VALUE = 7;
    public static final int SAE_VALUE = 8;
    public static final int OWE_VALUE = 9;
    public static final int SUITE_B_192_VALUE = 10;
    public static final int WPA_PSK_SHA256_VALUE = 11;
    public static final int WPA_EAP_SHA256_VALUE = 12;
    public static final int WAPI_PSK_VALUE = 13;
    public static final int WAPI_CERT_VALUE = 14;
    public static final int FILS_SHA256_VALUE = 15;
    public static final int FILS_SHA384_VALUE = 16;
    public static final int DPP_VALUE = 17;


    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new java.lang.IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static KeyMgmt valueOf(int value) {
      return forNumber(value);
    }

    public static KeyMgmt forNumber(int value) {
      switch (value) {
        case 0: return NONE;
        case 1: return WPA_PSK;
        case 2: return WPA_EAP;
        case 3: return IEEE8021X;
        case 4: return WPA2_PSK;
        case 5: return OSEN;
        case 6: return FT_PSK;
        case 7: return FT_EAP;
        case 8: return SAE;
        case 9: return OWE;
        case 10: return SUITE_B_192;
        case 11: return WPA_PSK_SHA256;
        case 12: return WPA_EAP_SHA256;
        case 13: return WAPI_PSK;
        case 14: return WAPI_CERT;
        case 15: return FILS_SHA256;
        case 16: return FILS_SHA384;
        case 17: return DPP;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<KeyMgmt>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        KeyMgmt> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<KeyMgmt>() {
            public KeyMgmt findValueByNumber(int number) {
              return KeyMgmt.forNumber(number);
            }
          };

    public static com.google.protobuf.Internal.EnumVerifier 
        internalGetVerifier() {
      return KeyMgmtVerifier.INSTANCE;
    }

    public static final class KeyMgmtVerifier implements 
         com.google.protobuf.Internal.EnumVerifier { 
            static final com.google.protobuf.Internal.EnumVerifier           INSTANCE = new KeyMgmtVerifier();
            private KeyMgmtVerifier() {}
            @java.lang.Override
            public boolean isInRange(int number) {
              return KeyMgmt.forNumber(number) != null;
            }
          };

    private final int value;

    private KeyMgmt(int value) {
      this.value = value;
    }
  }
}
