package com.xiaomi.idm.jni.proto;

import com.google.protobuf.GeneratedMessageLite;

public final class JniDataProto {
  private JniDataProto() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {}

  public static final class OnOobInfoCreatedResult extends
      com.google.protobuf.GeneratedMessageLite<
          OnOobInfoCreatedResult, OnOobInfoCreatedResult.Builder> implements
      OnOobInfoCreatedResultOrBuilder {
    private OnOobInfoCreatedResult() {
      oobInfo_ = "";
    }
    public static final int HEAD_FIELD_NUMBER = 1;
    private TransHead head_;
    /**
     * <code>TransHead head = 1;</code>
     */
    @Override
    public boolean hasHead() {
      return head_ != null;
    }
    /**
     * <code>TransHead head = 1;</code>
     */
    @Override
    public TransHead getHead() {
      return head_ == null ? TransHead.getDefaultInstance() : head_;
    }
    /**
     * <code>TransHead head = 1;</code>
     */
    private void setHead(TransHead value) {
      value.getClass();
      head_ = value;
    }
    /**
     * <code>TransHead head = 1;</code>
     */
    private void mergeHead(TransHead value) {
      value.getClass();
      if (head_ != null &&
          head_ != TransHead.getDefaultInstance()) {
        head_ =
          TransHead.newBuilder(head_).mergeFrom(value).buildPartial();
      } else {
        head_ = value;
      }
    }
    /**
     * <code>TransHead head = 1;</code>
     */
    private void clearHead() {  head_ = null;
    }

    public static final int CODE_FIELD_NUMBER = 2;
    private int code_;
    /**
     * <code>int32 code = 2;</code>
     * @return The code.
     */
    @Override
    public int getCode() {
      return code_;
    }
    /**
     * <code>int32 code = 2;</code>
     * @param value The code to set.
     */
    private void setCode(int value) {

      code_ = value;
    }
    /**
     * <code>int32 code = 2;</code>
     */
    private void clearCode() {

      code_ = 0;
    }

    public static final int OOBINFO_FIELD_NUMBER = 3;
    private String oobInfo_;
    /**
     * <code>string oobInfo = 3;</code>
     * @return The oobInfo.
     */
    @Override
    public String getOobInfo() {
      return oobInfo_;
    }
    /**
     * <code>string oobInfo = 3;</code>
     * @return The bytes for oobInfo.
     */
    @Override
    public com.google.protobuf.ByteString
        getOobInfoBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(oobInfo_);
    }
    /**
     * <code>string oobInfo = 3;</code>
     * @param value The oobInfo to set.
     */
    private void setOobInfo(
        String value) {
      value.getClass();
      oobInfo_ = value;
    }
    /**
     * <code>string oobInfo = 3;</code>
     */
    private void clearOobInfo() {

      oobInfo_ = getDefaultInstance().getOobInfo();
    }
    /**
     * <code>string oobInfo = 3;</code>
     * @param value The bytes for oobInfo to set.
     */
    private void setOobInfoBytes(
        com.google.protobuf.ByteString value) {
      checkByteStringIsUtf8(value);
      oobInfo_ = value.toStringUtf8();

    }

    @Override
    public final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new OnOobInfoCreatedResult();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "head_",
              "code_",
              "oobInfo_",
            };
            String info =
                "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\t\u0002\u0004" +
                "\u0003\u0208";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<OnOobInfoCreatedResult> parser = PARSER;
          if (parser == null) {
            synchronized (OnOobInfoCreatedResult.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<OnOobInfoCreatedResult>(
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


    private static final OnOobInfoCreatedResult DEFAULT_INSTANCE;
    static {
      OnOobInfoCreatedResult defaultInstance = new OnOobInfoCreatedResult();

      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        OnOobInfoCreatedResult.class, defaultInstance);
    }

    public static OnOobInfoCreatedResult getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<OnOobInfoCreatedResult> PARSER;

    public static com.google.protobuf.Parser<OnOobInfoCreatedResult> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.
            Builder<OnOobInfoCreatedResult, Builder> implements
        OnOobInfoCreatedResultOrBuilder {
      // Construct using JniDataProto.OnOobInfoCreatedResult.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      /**
       * <code>TransHead head = 1;</code>
       */
      @Override
      public boolean hasHead() {
        return instance.hasHead();
      }
      /**
       * <code>TransHead head = 1;</code>
       */
      @Override
      public TransHead getHead() {
        return instance.getHead();
      }
      /**
       * <code>TransHead head = 1;</code>
       */
      public Builder setHead(TransHead value) {
        copyOnWrite();
        instance.setHead(value);
        return this;
         }
      /**
       * <code>TransHead head = 1;</code>
       */
      public Builder setHead(
          TransHead.Builder builderForValue) {
        copyOnWrite();
        instance.setHead(builderForValue.build());
        return this;
      }
      /**
       * <code>TransHead head = 1;</code>
       */
      public Builder mergeHead(TransHead value) {
        copyOnWrite();
        instance.mergeHead(value);
        return this;
      }
      /**
       * <code>TransHead head = 1;</code>
       */
      public Builder clearHead() {  copyOnWrite();
        instance.clearHead();
        return this;
      }

      /**
       * <code>int32 code = 2;</code>
       * @return The code.
       */
      @Override
      public int getCode() {
        return instance.getCode();
      }
      /**
       * <code>int32 code = 2;</code>
       * @param value The code to set.
       * @return This builder for chaining.
       */
      public Builder setCode(int value) {
        copyOnWrite();
        instance.setCode(value);
        return this;
      }
      /**
       * <code>int32 code = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearCode() {
        copyOnWrite();
        instance.clearCode();
        return this;
      }

      /**
       * <code>string oobInfo = 3;</code>
       * @return The oobInfo.
       */
      @Override
      public String getOobInfo() {
        return instance.getOobInfo();
      }
      /**
       * <code>string oobInfo = 3;</code>
       * @return The bytes for oobInfo.
       */
      @Override
      public com.google.protobuf.ByteString
          getOobInfoBytes() {
        return instance.getOobInfoBytes();
      }
      /**
       * <code>string oobInfo = 3;</code>
       * @param value The oobInfo to set.
       * @return This builder for chaining.
       */
      public Builder setOobInfo(
          String value) {
        copyOnWrite();
        instance.setOobInfo(value);
        return this;
      }
      /**
       * <code>string oobInfo = 3;</code>
       * @return This builder for chaining.
       */
      public Builder clearOobInfo() {
        copyOnWrite();
        instance.clearOobInfo();
        return this;
      }
      /**
       * <code>string oobInfo = 3;</code>
       * @param value The bytes for oobInfo to set.
       * @return This builder for chaining.
       */
      public Builder setOobInfoBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setOobInfoBytes(value);
        return this;
      }
    }

    public static OnOobInfoCreatedResult parseFrom(
        byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }

    public static OnOobInfoCreatedResult parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static OnOobInfoCreatedResult parseFrom(
        java.nio.ByteBuffer data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }

    public static OnOobInfoCreatedResult parseFrom(
        java.nio.ByteBuffer data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static OnOobInfoCreatedResult parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }

    public static OnOobInfoCreatedResult parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static OnOobInfoCreatedResult parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static OnOobInfoCreatedResult parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static OnOobInfoCreatedResult parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static OnOobInfoCreatedResult parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static OnOobInfoCreatedResult parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static OnOobInfoCreatedResult parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(OnOobInfoCreatedResult prototype) {
      return DEFAULT_INSTANCE.createBuilder(prototype);
    }

  }
  public interface OnOobInfoCreatedResultOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>TransHead head = 1;</code>
     */
    boolean hasHead();
    /**
     * <code>TransHead head = 1;</code>
     */
    TransHead getHead();

    /**
     * <code>int32 code = 2;</code>
     * @return The code.
     */
    int getCode();

    /**
     * <code>string oobInfo = 3;</code>
     * @return The oobInfo.
     */
    String getOobInfo();
    /**
     * <code>string oobInfo = 3;</code>
     * @return The bytes for oobInfo.
     */
    com.google.protobuf.ByteString
        getOobInfoBytes();
  }
  public static final class ReceiveOutOfBand extends
      com.google.protobuf.GeneratedMessageLite<
          ReceiveOutOfBand, ReceiveOutOfBand.Builder> implements
      ReceiveOutOfBandOrBuilder {
    private ReceiveOutOfBand() {
      clientId_ = "";
      serviceType_ = "";
      oobInfo_ = "";
    }
    public static final int HEAD_FIELD_NUMBER = 1;
    private TransHead head_;
    /**
     * <code>TransHead head = 1;</code>
     */
    @Override
    public boolean hasHead() {
      return head_ != null;
    }
    /**
     * <code>TransHead head = 1;</code>
     */
    @Override
    public TransHead getHead() {
      return head_ == null ? TransHead.getDefaultInstance() : head_;
    }
    /**
     * <code>TransHead head = 1;</code>
     */
    private void setHead(TransHead value) {
      value.getClass();
      head_ = value;
    }
    /**
     * <code>TransHead head = 1;</code>
     */
    private void mergeHead(TransHead value) {
      value.getClass();
      if (head_ != null &&
          head_ != TransHead.getDefaultInstance()) {
        head_ =
          TransHead.newBuilder(head_).mergeFrom(value).buildPartial();
      } else {
        head_ = value;
      }
    }
    /**
     * <code>TransHead head = 1;</code>
     */
    private void clearHead() {  head_ = null;
    }

    public static final int CLIENTID_FIELD_NUMBER = 2;
    private String clientId_;
    /**
     * <code>string clientId = 2;</code>
     * @return The clientId.
     */
    @Override
    public String getClientId() {
      return clientId_;
    }
    /**
     * <code>string clientId = 2;</code>
     * @return The bytes for clientId.
     */
    @Override
    public com.google.protobuf.ByteString
        getClientIdBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(clientId_);
    }
    /**
     * <code>string clientId = 2;</code>
     * @param value The clientId to set.
     */
    private void setClientId(
        String value) {
      value.getClass();
      clientId_ = value;
    }
    /**
     * <code>string clientId = 2;</code>
     */
    private void clearClientId() {

      clientId_ = getDefaultInstance().getClientId();
    }
    /**
     * <code>string clientId = 2;</code>
     * @param value The bytes for clientId to set.
     */
    private void setClientIdBytes(
        com.google.protobuf.ByteString value) {
      checkByteStringIsUtf8(value);
      clientId_ = value.toStringUtf8();

    }

    public static final int SERVICETYPE_FIELD_NUMBER = 3;
    private String serviceType_;
    /**
     * <code>string serviceType = 3;</code>
     * @return The serviceType.
     */
    @Override
    public String getServiceType() {
      return serviceType_;
    }
    /**
     * <code>string serviceType = 3;</code>
     * @return The bytes for serviceType.
     */
    @Override
    public com.google.protobuf.ByteString
        getServiceTypeBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(serviceType_);
    }
    /**
     * <code>string serviceType = 3;</code>
     * @param value The serviceType to set.
     */
    private void setServiceType(
        String value) {
      value.getClass();
      serviceType_ = value;
    }
    /**
     * <code>string serviceType = 3;</code>
     */
    private void clearServiceType() {

      serviceType_ = getDefaultInstance().getServiceType();
    }
    /**
     * <code>string serviceType = 3;</code>
     * @param value The bytes for serviceType to set.
     */
    private void setServiceTypeBytes(
        com.google.protobuf.ByteString value) {
      checkByteStringIsUtf8(value);
      serviceType_ = value.toStringUtf8();

    }

    public static final int OOBINFO_FIELD_NUMBER = 4;
    private String oobInfo_;
    /**
     * <code>string oobInfo = 4;</code>
     * @return The oobInfo.
     */
    @Override
    public String getOobInfo() {
      return oobInfo_;
    }
    /**
     * <code>string oobInfo = 4;</code>
     * @return The bytes for oobInfo.
     */
    @Override
    public com.google.protobuf.ByteString
        getOobInfoBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(oobInfo_);
    }
    /**
     * <code>string oobInfo = 4;</code>
     * @param value The oobInfo to set.
     */
    private void setOobInfo(
        String value) {
      value.getClass();
      oobInfo_ = value;
    }
    /**
     * <code>string oobInfo = 4;</code>
     */
    private void clearOobInfo() {

      oobInfo_ = getDefaultInstance().getOobInfo();
    }
    /**
     * <code>string oobInfo = 4;</code>
     * @param value The bytes for oobInfo to set.
     */
    private void setOobInfoBytes(
        com.google.protobuf.ByteString value) {
      checkByteStringIsUtf8(value);
      oobInfo_ = value.toStringUtf8();

    }

    @Override
    public final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new ReceiveOutOfBand();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "head_",
              "clientId_",
              "serviceType_",
              "oobInfo_",
            };
            String info =
                "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\t\u0002\u0208" +
                "\u0003\u0208\u0004\u0208";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<ReceiveOutOfBand> parser = PARSER;
          if (parser == null) {
            synchronized (ReceiveOutOfBand.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<ReceiveOutOfBand>(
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


    private static final ReceiveOutOfBand DEFAULT_INSTANCE;
    static {
      ReceiveOutOfBand defaultInstance = new ReceiveOutOfBand();

      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        ReceiveOutOfBand.class, defaultInstance);
    }

    public static ReceiveOutOfBand getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<ReceiveOutOfBand> PARSER;

    public static com.google.protobuf.Parser<ReceiveOutOfBand> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.
            Builder<ReceiveOutOfBand, Builder> implements
        ReceiveOutOfBandOrBuilder {
      // Construct using JniDataProto.ReceiveOutOfBand.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      /**
       * <code>TransHead head = 1;</code>
       */
      @Override
      public boolean hasHead() {
        return instance.hasHead();
      }
      /**
       * <code>TransHead head = 1;</code>
       */
      @Override
      public TransHead getHead() {
        return instance.getHead();
      }
      /**
       * <code>TransHead head = 1;</code>
       */
      public Builder setHead(TransHead value) {
        copyOnWrite();
        instance.setHead(value);
        return this;
         }
      /**
       * <code>TransHead head = 1;</code>
       */
      public Builder setHead(
          TransHead.Builder builderForValue) {
        copyOnWrite();
        instance.setHead(builderForValue.build());
        return this;
      }
      /**
       * <code>TransHead head = 1;</code>
       */
      public Builder mergeHead(TransHead value) {
        copyOnWrite();
        instance.mergeHead(value);
        return this;
      }
      /**
       * <code>TransHead head = 1;</code>
       */
      public Builder clearHead() {  copyOnWrite();
        instance.clearHead();
        return this;
      }

      /**
       * <code>string clientId = 2;</code>
       * @return The clientId.
       */
      @Override
      public String getClientId() {
        return instance.getClientId();
      }
      /**
       * <code>string clientId = 2;</code>
       * @return The bytes for clientId.
       */
      @Override
      public com.google.protobuf.ByteString
          getClientIdBytes() {
        return instance.getClientIdBytes();
      }
      /**
       * <code>string clientId = 2;</code>
       * @param value The clientId to set.
       * @return This builder for chaining.
       */
      public Builder setClientId(
          String value) {
        copyOnWrite();
        instance.setClientId(value);
        return this;
      }
      /**
       * <code>string clientId = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearClientId() {
        copyOnWrite();
        instance.clearClientId();
        return this;
      }
      /**
       * <code>string clientId = 2;</code>
       * @param value The bytes for clientId to set.
       * @return This builder for chaining.
       */
      public Builder setClientIdBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setClientIdBytes(value);
        return this;
      }

      /**
       * <code>string serviceType = 3;</code>
       * @return The serviceType.
       */
      @Override
      public String getServiceType() {
        return instance.getServiceType();
      }
      /**
       * <code>string serviceType = 3;</code>
       * @return The bytes for serviceType.
       */
      @Override
      public com.google.protobuf.ByteString
          getServiceTypeBytes() {
        return instance.getServiceTypeBytes();
      }
      /**
       * <code>string serviceType = 3;</code>
       * @param value The serviceType to set.
       * @return This builder for chaining.
       */
      public Builder setServiceType(
          String value) {
        copyOnWrite();
        instance.setServiceType(value);
        return this;
      }
      /**
       * <code>string serviceType = 3;</code>
       * @return This builder for chaining.
       */
      public Builder clearServiceType() {
        copyOnWrite();
        instance.clearServiceType();
        return this;
      }
      /**
       * <code>string serviceType = 3;</code>
       * @param value The bytes for serviceType to set.
       * @return This builder for chaining.
       */
      public Builder setServiceTypeBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setServiceTypeBytes(value);
        return this;
      }

      /**
       * <code>string oobInfo = 4;</code>
       * @return The oobInfo.
       */
      @Override
      public String getOobInfo() {
        return instance.getOobInfo();
      }
      /**
       * <code>string oobInfo = 4;</code>
       * @return The bytes for oobInfo.
       */
      @Override
      public com.google.protobuf.ByteString
          getOobInfoBytes() {
        return instance.getOobInfoBytes();
      }
      /**
       * <code>string oobInfo = 4;</code>
       * @param value The oobInfo to set.
       * @return This builder for chaining.
       */
      public Builder setOobInfo(
          String value) {
        copyOnWrite();
        instance.setOobInfo(value);
        return this;
      }
      /**
       * <code>string oobInfo = 4;</code>
       * @return This builder for chaining.
       */
      public Builder clearOobInfo() {
        copyOnWrite();
        instance.clearOobInfo();
        return this;
      }
      /**
       * <code>string oobInfo = 4;</code>
       * @param value The bytes for oobInfo to set.
       * @return This builder for chaining.
       */
      public Builder setOobInfoBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setOobInfoBytes(value);
        return this;
      }
    }

    public static ReceiveOutOfBand parseFrom(
        byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }

    public static ReceiveOutOfBand parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static ReceiveOutOfBand parseFrom(
        java.nio.ByteBuffer data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }

    public static ReceiveOutOfBand parseFrom(
        java.nio.ByteBuffer data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ReceiveOutOfBand parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }

    public static ReceiveOutOfBand parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ReceiveOutOfBand parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ReceiveOutOfBand parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ReceiveOutOfBand parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static ReceiveOutOfBand parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ReceiveOutOfBand parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ReceiveOutOfBand parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(ReceiveOutOfBand prototype) {
      return DEFAULT_INSTANCE.createBuilder(prototype);
    }

  }
  public interface ReceiveOutOfBandOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>TransHead head = 1;</code>
     */
    boolean hasHead();
    /**
     * <code>TransHead head = 1;</code>
     */
    TransHead getHead();

    /**
     * <code>string clientId = 2;</code>
     * @return The clientId.
     */
    String getClientId();
    /**
     * <code>string clientId = 2;</code>
     * @return The bytes for clientId.
     */
    com.google.protobuf.ByteString
        getClientIdBytes();

    /**
     * <code>string serviceType = 3;</code>
     * @return The serviceType.
     */
    String getServiceType();
    /**
     * <code>string serviceType = 3;</code>
     * @return The bytes for serviceType.
     */
    com.google.protobuf.ByteString
        getServiceTypeBytes();

    /**
     * <code>string oobInfo = 4;</code>
     * @return The oobInfo.
     */
    String getOobInfo();
    /**
     * <code>string oobInfo = 4;</code>
     * @return The bytes for oobInfo.
     */
    com.google.protobuf.ByteString
        getOobInfoBytes();
  }
  public static final class ServerCreateOutOfBand extends
      com.google.protobuf.GeneratedMessageLite<
          ServerCreateOutOfBand, ServerCreateOutOfBand.Builder> implements
      ServerCreateOutOfBandOrBuilder {
    private ServerCreateOutOfBand() {
      serverId_ = "";
      serviceId_ = "";
    }
    public static final int HEAD_FIELD_NUMBER = 1;
    private TransHead head_;
    /**
     * <code>TransHead head = 1;</code>
     */
    @Override
    public boolean hasHead() {
      return head_ != null;
    }
    /**
     * <code>TransHead head = 1;</code>
     */
    @Override
    public TransHead getHead() {
      return head_ == null ? TransHead.getDefaultInstance() : head_;
    }
    /**
     * <code>TransHead head = 1;</code>
     */
    private void setHead(TransHead value) {
      value.getClass();
      head_ = value;
    }
    /**
     * <code>TransHead head = 1;</code>
     */
    private void mergeHead(TransHead value) {
      value.getClass();
      if (head_ != null &&
          head_ != TransHead.getDefaultInstance()) {
        head_ =
          TransHead.newBuilder(head_).mergeFrom(value).buildPartial();
      } else {
        head_ = value;
      }
    }
    /**
     * <code>TransHead head = 1;</code>
     */
    private void clearHead() {  head_ = null;
    }

    public static final int SERVERID_FIELD_NUMBER = 2;
    private String serverId_;
    /**
     * <code>string serverId = 2;</code>
     * @return The serverId.
     */
    @Override
    public String getServerId() {
      return serverId_;
    }
    /**
     * <code>string serverId = 2;</code>
     * @return The bytes for serverId.
     */
    @Override
    public com.google.protobuf.ByteString
        getServerIdBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(serverId_);
    }
    /**
     * <code>string serverId = 2;</code>
     * @param value The serverId to set.
     */
    private void setServerId(
        String value) {
      value.getClass();
      serverId_ = value;
    }
    /**
     * <code>string serverId = 2;</code>
     */
    private void clearServerId() {

      serverId_ = getDefaultInstance().getServerId();
    }
    /**
     * <code>string serverId = 2;</code>
     * @param value The bytes for serverId to set.
     */
    private void setServerIdBytes(
        com.google.protobuf.ByteString value) {
      checkByteStringIsUtf8(value);
      serverId_ = value.toStringUtf8();

    }

    public static final int SERVICEID_FIELD_NUMBER = 3;
    private String serviceId_;
    /**
     * <code>string serviceId = 3;</code>
     * @return The serviceId.
     */
    @Override
    public String getServiceId() {
      return serviceId_;
    }
    /**
     * <code>string serviceId = 3;</code>
     * @return The bytes for serviceId.
     */
    @Override
    public com.google.protobuf.ByteString
        getServiceIdBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(serviceId_);
    }
    /**
     * <code>string serviceId = 3;</code>
     * @param value The serviceId to set.
     */
    private void setServiceId(
        String value) {
      value.getClass();
      serviceId_ = value;
    }
    /**
     * <code>string serviceId = 3;</code>
     */
    private void clearServiceId() {

      serviceId_ = getDefaultInstance().getServiceId();
    }
    /**
     * <code>string serviceId = 3;</code>
     * @param value The bytes for serviceId to set.
     */
    private void setServiceIdBytes(
        com.google.protobuf.ByteString value) {
      checkByteStringIsUtf8(value);
      serviceId_ = value.toStringUtf8();

    }

    @Override
    public final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new ServerCreateOutOfBand();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "head_",
              "serverId_",
              "serviceId_",
            };
            String info =
                "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\t\u0002\u0208" +
                "\u0003\u0208";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<ServerCreateOutOfBand> parser = PARSER;
          if (parser == null) {
            synchronized (ServerCreateOutOfBand.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<ServerCreateOutOfBand>(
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


    private static final ServerCreateOutOfBand DEFAULT_INSTANCE;
    static {
      ServerCreateOutOfBand defaultInstance = new ServerCreateOutOfBand();

      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        ServerCreateOutOfBand.class, defaultInstance);
    }

    public static ServerCreateOutOfBand getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<ServerCreateOutOfBand> PARSER;

    public static com.google.protobuf.Parser<ServerCreateOutOfBand> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.
            Builder<ServerCreateOutOfBand, Builder> implements
        ServerCreateOutOfBandOrBuilder {
      // Construct using JniDataProto.ServerCreateOutOfBand.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      /**
       * <code>TransHead head = 1;</code>
       */
      @Override
      public boolean hasHead() {
        return instance.hasHead();
      }
      /**
       * <code>TransHead head = 1;</code>
       */
      @Override
      public TransHead getHead() {
        return instance.getHead();
      }
      /**
       * <code>TransHead head = 1;</code>
       */
      public Builder setHead(TransHead value) {
        copyOnWrite();
        instance.setHead(value);
        return this;
         }
      /**
       * <code>TransHead head = 1;</code>
       */
      public Builder setHead(
          TransHead.Builder builderForValue) {
        copyOnWrite();
        instance.setHead(builderForValue.build());
        return this;
      }
      /**
       * <code>TransHead head = 1;</code>
       */
      public Builder mergeHead(TransHead value) {
        copyOnWrite();
        instance.mergeHead(value);
        return this;
      }
      /**
       * <code>TransHead head = 1;</code>
       */
      public Builder clearHead() {  copyOnWrite();
        instance.clearHead();
        return this;
      }

      /**
       * <code>string serverId = 2;</code>
       * @return The serverId.
       */
      @Override
      public String getServerId() {
        return instance.getServerId();
      }
      /**
       * <code>string serverId = 2;</code>
       * @return The bytes for serverId.
       */
      @Override
      public com.google.protobuf.ByteString
          getServerIdBytes() {
        return instance.getServerIdBytes();
      }
      /**
       * <code>string serverId = 2;</code>
       * @param value The serverId to set.
       * @return This builder for chaining.
       */
      public Builder setServerId(
          String value) {
        copyOnWrite();
        instance.setServerId(value);
        return this;
      }
      /**
       * <code>string serverId = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearServerId() {
        copyOnWrite();
        instance.clearServerId();
        return this;
      }
      /**
       * <code>string serverId = 2;</code>
       * @param value The bytes for serverId to set.
       * @return This builder for chaining.
       */
      public Builder setServerIdBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setServerIdBytes(value);
        return this;
      }

      /**
       * <code>string serviceId = 3;</code>
       * @return The serviceId.
       */
      @Override
      public String getServiceId() {
        return instance.getServiceId();
      }
      /**
       * <code>string serviceId = 3;</code>
       * @return The bytes for serviceId.
       */
      @Override
      public com.google.protobuf.ByteString
          getServiceIdBytes() {
        return instance.getServiceIdBytes();
      }
      /**
       * <code>string serviceId = 3;</code>
       * @param value The serviceId to set.
       * @return This builder for chaining.
       */
      public Builder setServiceId(
          String value) {
        copyOnWrite();
        instance.setServiceId(value);
        return this;
      }
      /**
       * <code>string serviceId = 3;</code>
       * @return This builder for chaining.
       */
      public Builder clearServiceId() {
        copyOnWrite();
        instance.clearServiceId();
        return this;
      }
      /**
       * <code>string serviceId = 3;</code>
       * @param value The bytes for serviceId to set.
       * @return This builder for chaining.
       */
      public Builder setServiceIdBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setServiceIdBytes(value);
        return this;
      }
    }

    public static ServerCreateOutOfBand parseFrom(
        byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }

    public static ServerCreateOutOfBand parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static ServerCreateOutOfBand parseFrom(
        java.nio.ByteBuffer data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }

    public static ServerCreateOutOfBand parseFrom(
        java.nio.ByteBuffer data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ServerCreateOutOfBand parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }

    public static ServerCreateOutOfBand parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ServerCreateOutOfBand parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ServerCreateOutOfBand parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ServerCreateOutOfBand parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static ServerCreateOutOfBand parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ServerCreateOutOfBand parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ServerCreateOutOfBand parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(ServerCreateOutOfBand prototype) {
      return DEFAULT_INSTANCE.createBuilder(prototype);
    }

  }
  public interface ServerCreateOutOfBandOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>TransHead head = 1;</code>
     */
    boolean hasHead();
    /**
     * <code>TransHead head = 1;</code>
     */
    TransHead getHead();

    /**
     * <code>string serverId = 2;</code>
     * @return The serverId.
     */
    String getServerId();
    /**
     * <code>string serverId = 2;</code>
     * @return The bytes for serverId.
     */
    com.google.protobuf.ByteString
        getServerIdBytes();

    /**
     * <code>string serviceId = 3;</code>
     * @return The serviceId.
     */
    String getServiceId();
    /**
     * <code>string serviceId = 3;</code>
     * @return The bytes for serviceId.
     */
    com.google.protobuf.ByteString
        getServiceIdBytes();
  }
  public static final class TransHead extends
      com.google.protobuf.GeneratedMessageLite<
          TransHead, TransHead.Builder> implements
      TransHeadOrBuilder {
    private TransHead() {
      seq_ = "";
      ack_ = "";
    }
    public static final int SEQ_FIELD_NUMBER = 1;
    private String seq_;
    /**
     * <code>string seq = 1;</code>
     * @return The seq.
     */
    @Override
    public String getSeq() {
      return seq_;
    }
    /**
     * <code>string seq = 1;</code>
     * @return The bytes for seq.
     */
    @Override
    public com.google.protobuf.ByteString
        getSeqBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(seq_);
    }
    /**
     * <code>string seq = 1;</code>
     * @param value The seq to set.
     */
    private void setSeq(
        String value) {
      value.getClass();
      seq_ = value;
    }
    /**
     * <code>string seq = 1;</code>
     */
    private void clearSeq() {

      seq_ = getDefaultInstance().getSeq();
    }
    /**
     * <code>string seq = 1;</code>
     * @param value The bytes for seq to set.
     */
    private void setSeqBytes(
        com.google.protobuf.ByteString value) {
      checkByteStringIsUtf8(value);
      seq_ = value.toStringUtf8();

    }

    public static final int ACK_FIELD_NUMBER = 2;
    private String ack_;
    /**
     * <code>string ack = 2;</code>
     * @return The ack.
     */
    @Override
    public String getAck() {
      return ack_;
    }
    /**
     * <code>string ack = 2;</code>
     * @return The bytes for ack.
     */
    @Override
    public com.google.protobuf.ByteString
        getAckBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(ack_);
    }
    /**
     * <code>string ack = 2;</code>
     * @param value The ack to set.
     */
    private void setAck(
        String value) {
      value.getClass();
      ack_ = value;
    }
    /**
     * <code>string ack = 2;</code>
     */
    private void clearAck() {

      ack_ = getDefaultInstance().getAck();
    }
    /**
     * <code>string ack = 2;</code>
     * @param value The bytes for ack to set.
     */
    private void setAckBytes(
        com.google.protobuf.ByteString value) {
      checkByteStringIsUtf8(value);
      ack_ = value.toStringUtf8();

    }

    @Override
    public final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new TransHead();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "seq_",
              "ack_",
            };
            String info =
                "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002\u0208";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<TransHead> parser = PARSER;
          if (parser == null) {
            synchronized (TransHead.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<TransHead>(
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


    private static final TransHead DEFAULT_INSTANCE;
    static {
      TransHead defaultInstance = new TransHead();

      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        TransHead.class, defaultInstance);
    }

    public static TransHead getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<TransHead> PARSER;

    public static com.google.protobuf.Parser<TransHead> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.
            Builder<TransHead, Builder> implements
        TransHeadOrBuilder {
      // Construct using JniDataProto.TransHead.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      /**
       * <code>string seq = 1;</code>
       * @return The seq.
       */
      @Override
      public String getSeq() {
        return instance.getSeq();
      }
      /**
       * <code>string seq = 1;</code>
       * @return The bytes for seq.
       */
      @Override
      public com.google.protobuf.ByteString
          getSeqBytes() {
        return instance.getSeqBytes();
      }
      /**
       * <code>string seq = 1;</code>
       * @param value The seq to set.
       * @return This builder for chaining.
       */
      public Builder setSeq(
          String value) {
        copyOnWrite();
        instance.setSeq(value);
        return this;
      }
      /**
       * <code>string seq = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearSeq() {
        copyOnWrite();
        instance.clearSeq();
        return this;
      }
      /**
       * <code>string seq = 1;</code>
       * @param value The bytes for seq to set.
       * @return This builder for chaining.
       */
      public Builder setSeqBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setSeqBytes(value);
        return this;
      }

      /**
       * <code>string ack = 2;</code>
       * @return The ack.
       */
      @Override
      public String getAck() {
        return instance.getAck();
      }
      /**
       * <code>string ack = 2;</code>
       * @return The bytes for ack.
       */
      @Override
      public com.google.protobuf.ByteString
          getAckBytes() {
        return instance.getAckBytes();
      }
      /**
       * <code>string ack = 2;</code>
       * @param value The ack to set.
       * @return This builder for chaining.
       */
      public Builder setAck(
          String value) {
        copyOnWrite();
        instance.setAck(value);
        return this;
      }
      /**
       * <code>string ack = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearAck() {
        copyOnWrite();
        instance.clearAck();
        return this;
      }
      /**
       * <code>string ack = 2;</code>
       * @param value The bytes for ack to set.
       * @return This builder for chaining.
       */
      public Builder setAckBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setAckBytes(value);
        return this;
      }
    }

    public static TransHead parseFrom(
        byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }

    public static TransHead parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static TransHead parseFrom(
        java.nio.ByteBuffer data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }

    public static TransHead parseFrom(
        java.nio.ByteBuffer data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static TransHead parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }

    public static TransHead parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static TransHead parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static TransHead parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static TransHead parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static TransHead parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static TransHead parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static TransHead parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(TransHead prototype) {
      return DEFAULT_INSTANCE.createBuilder(prototype);
    }

  }
  public interface TransHeadOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>string seq = 1;</code>
     * @return The seq.
     */
    String getSeq();
    /**
     * <code>string seq = 1;</code>
     * @return The bytes for seq.
     */
    com.google.protobuf.ByteString
        getSeqBytes();

    /**
     * <code>string ack = 2;</code>
     * @return The ack.
     */
    String getAck();
    /**
     * <code>string ack = 2;</code>
     * @return The bytes for ack.
     */
    com.google.protobuf.ByteString
        getAckBytes();
  }
}
