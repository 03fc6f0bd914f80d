package com.xiaomi.wear.protobuf;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class MassProtos {
  private static Descriptors.FileDescriptor descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(new String[]{"\n\u000fwear_mass.proto\u001a\fnanopb.proto\u001a\u0011wear_common.proto\"µ\u0001\n\u0004Mass\u0012*\n\u000fprepare_request\u0018\u0001 \u0001(\u000b2\u000f.PrepareRequestH\u0000\u0012,\n\u0010prepare_response\u0018\u0002 \u0001(\u000b2\u0010.PrepareResponseH\u0000\u0012$\n\fmass_control\u0018\u0003 \u0001(\u000b2\f.MassControlH\u0000\"\"\n\u0006MassID\u0012\u000b\n\u0007PREPARE\u0010\u0000\u0012\u000b\n\u0007CONTROL\u0010\u0001B\t\n\u0007payload\"}\n\u000ePrepareRequest\u0012\u0018\n\tdata_type\u0018\u0001 \u0002(\rB\u0005\u0092?\u00028\b\u0012\u0016\n\u0007data_id\u0018\u0002 \u0002(\fB\u0005\u0092?\u0002\u0018\u0004\u0012\u0013\n\u000bdata_length\u0018\u0003 \u0002(\r\u0012$\n\u0015support_compress_mode\u0018\u0004 \u0001(\rB\u0005\u0092?\u00028\b\"³\u0001\n\u000fPrepareResponse\u0012\u0016\n\u0007data_id\u0018\u0001 \u0002(\fB\u0005\u0092?\u0002\u0018\u0004\u0012&\n\u000eprepare_status\u0018\u0002 \u0002(\u000e2\u000e.PrepareStatus\u0012#\n\u0014select_compress_mode\u0018\u0003 \u0001(\rB\u0005\u0092?\u00028\b\u0012\u001c\n\u0014remained_data_length\u0018\u0004 \u0001(\r\u0012\u001d\n\u0015expected_slice_length\u0018\u0005 \u0001(\r\"\u0084\u0001\n\u000bMassControl\u0012\u001b\n\u0002op\u0018\u0001 \u0002(\u000e2\u000f.MassControl.Op\u0012\u0018\n\tdata_type\u0018\u0002 \u0002(\rB\u0005\u0092?\u00028\b\u0012\u0016\n\u0007data_id\u0018\u0003 \u0002(\fB\u0005\u0092?\u0002\u0018\u0004\"&\n\u0002Op\u0012\t\n\u0005PAUSE\u0010\u0001\u0012\n\n\u0006CANCEL\u0010\u0002\u0012\t\n\u0005ERROR\u0010\u0003B-\n\u0018com.xiaomi.wear.protobufB\nMassProtos\u00ba\u0002\u0004Wear"}, new Descriptors.FileDescriptor[]{
      com.xiaomi.wear.protobuf.Nanopb.getDescriptor(),
      com.xiaomi.wear.protobuf.CommonProtos.getDescriptor()});
  private static final Descriptors.Descriptor internal_static_Mass_descriptor = getDescriptor().getMessageTypes().get(0);
  private static final GeneratedMessageV3.FieldAccessorTable internal_static_Mass_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
      internal_static_Mass_descriptor,
      new String[]{"PrepareRequest", "PrepareResponse", "MassControl", "Payload"});
  private static final Descriptors.Descriptor internal_static_PrepareRequest_descriptor = getDescriptor().getMessageTypes().get(1);
  private static final GeneratedMessageV3.FieldAccessorTable internal_static_PrepareRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
      internal_static_PrepareRequest_descriptor,
      new String[]{"DataType", "DataId", "DataLength", "SupportCompressMode"});
  private static final Descriptors.Descriptor internal_static_PrepareResponse_descriptor = getDescriptor().getMessageTypes().get(2);
  private static final GeneratedMessageV3.FieldAccessorTable internal_static_PrepareResponse_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
      internal_static_PrepareResponse_descriptor,
      new String[]{"DataId", "PrepareStatus", "SelectCompressMode", "RemainedDataLength", "ExpectedSliceLength"});
  private static final Descriptors.Descriptor internal_static_MassControl_descriptor = getDescriptor().getMessageTypes().get(3);
  private static final GeneratedMessageV3.FieldAccessorTable internal_static_MassControl_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
      internal_static_MassControl_descriptor,
      new String[]{"Op", "DataType", "DataId"});

  static {
    ExtensionRegistry extensionRegistry = ExtensionRegistry.newInstance();
    extensionRegistry.add(com.xiaomi.wear.protobuf.Nanopb.nanopb);
    Descriptors.FileDescriptor.internalUpdateFileDescriptor(descriptor, extensionRegistry);
    com.xiaomi.wear.protobuf.Nanopb.getDescriptor();
    com.xiaomi.wear.protobuf.CommonProtos.getDescriptor();
  }

  private MassProtos() {
  }

  public static void registerAllExtensions(ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(ExtensionRegistry registry) {
    registerAllExtensions((ExtensionRegistryLite) registry);
  }

  public static Descriptors.FileDescriptor getDescriptor() {
    return descriptor;
  }

  public interface MassOrBuilder
      extends MessageOrBuilder {

    boolean hasPrepareRequest();

    PrepareRequest getPrepareRequest();

    PrepareRequestOrBuilder getPrepareRequestOrBuilder();

    boolean hasPrepareResponse();

    PrepareResponse getPrepareResponse();

    PrepareResponseOrBuilder getPrepareResponseOrBuilder();

    boolean hasMassControl();

    MassControl getMassControl();

    MassControlOrBuilder getMassControlOrBuilder();

    Mass.PayloadCase getPayloadCase();
  }

  public static final class Mass extends GeneratedMessageV3
      implements MassOrBuilder {
    public static final int PREPARE_REQUEST_FIELD_NUMBER = 1;
    public static final int PREPARE_RESPONSE_FIELD_NUMBER = 2;
    public static final int MASS_CONTROL_FIELD_NUMBER = 3;
    private static final long serialVersionUID = 0L;
    private static final Mass DEFAULT_INSTANCE = new Mass();
    @Deprecated
    public static final Parser<Mass> PARSER = new AbstractParser<Mass>() {

      public Mass parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new Mass(input, extensionRegistry);
      }
    };
    private int payloadCase_ = 0;
    private Object payload_;
    private int bitField0_;
    private byte memoizedIsInitialized = -1;

    private Mass(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }

    private Mass() {
    }

    private Mass(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      if (extensionRegistry == null) throw new NullPointerException();
      UnknownFieldSet.Builder unknowns = UnknownFieldSet.newBuilder();
      boolean done = false;

      try {
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10:
              PrepareRequest.Builder requestBuilder = null;
              if (this.payloadCase_ == 1) {
                requestBuilder = ((PrepareRequest) this.payload_).toBuilder();
              }

              MessageLite parsedRequest = input.readMessage(PrepareRequest.PARSER, extensionRegistry);
              this.payload_ = parsedRequest;
              if (requestBuilder != null) {
                requestBuilder.mergeFrom((PrepareRequest) parsedRequest);
                this.payload_ = requestBuilder.buildPartial();
              }

              this.payloadCase_ = 1;
              break;
            case 18:
              PrepareResponse.Builder responseBuilder = null;
              if (this.payloadCase_ == 2) {
                responseBuilder = ((PrepareResponse) this.payload_).toBuilder();
              }

              MessageLite parsedResponse = input.readMessage(PrepareResponse.PARSER, extensionRegistry);
              this.payload_ = parsedResponse;
              if (responseBuilder != null) {
                responseBuilder.mergeFrom((PrepareResponse) parsedResponse);
                this.payload_ = responseBuilder.buildPartial();
              }

              this.payloadCase_ = 2;
              break;
            case 26:
              MassControl.Builder controlBuilder = null;
              if (this.payloadCase_ == 3) {
                controlBuilder = ((MassControl) this.payload_).toBuilder();
              }

              MessageLite parsedControl = input.readMessage(MassControl.PARSER, extensionRegistry);
              this.payload_ = parsedControl;
              if (controlBuilder != null) {
                controlBuilder.mergeFrom((MassControl) parsedControl);
                this.payload_ = controlBuilder.buildPartial();
              }

              this.payloadCase_ = 3;
              break;
            default:
              if (!this.parseUnknownField(input, unknowns, extensionRegistry, tag)) {
                done = true;
              }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
      } finally {
        this.unknownFields = unknowns.build();
        this.makeExtensionsImmutable();
      }

    }

    public static final Descriptors.Descriptor getDescriptor() {
      return MassProtos.internal_static_Mass_descriptor;
    }

    public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return MassProtos.internal_static_Mass_fieldAccessorTable.ensureFieldAccessorsInitialized(Mass.class, MassProtos.Mass.Builder.class);
    }

    public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }

    public PayloadCase getPayloadCase() {
      return PayloadCase.forNumber(this.payloadCase_);
    }

    public boolean hasPrepareRequest() {
      return this.payloadCase_ == 1;
    }

    public PrepareRequest getPrepareRequest() {
      return this.payloadCase_ == 1 ? (PrepareRequest) this.payload_ : PrepareRequest.getDefaultInstance();
    }

    public PrepareRequestOrBuilder getPrepareRequestOrBuilder() {
      return this.payloadCase_ == 1 ? (PrepareRequest) this.payload_ : PrepareRequest.getDefaultInstance();
    }

    public boolean hasPrepareResponse() {
      return this.payloadCase_ == 2;
    }

    public PrepareResponse getPrepareResponse() {
      return this.payloadCase_ == 2 ? (PrepareResponse) this.payload_ : PrepareResponse.getDefaultInstance();
    }

    public PrepareResponseOrBuilder getPrepareResponseOrBuilder() {
      return this.payloadCase_ == 2 ? (PrepareResponse) this.payload_ : PrepareResponse.getDefaultInstance();
    }

    public boolean hasMassControl() {
      return this.payloadCase_ == 3;
    }

    public MassControl getMassControl() {
      return this.payloadCase_ == 3 ? (MassControl) this.payload_ : MassControl.getDefaultInstance();
    }

    public MassControlOrBuilder getMassControlOrBuilder() {
      return this.payloadCase_ == 3 ? (MassControl) this.payload_ : MassControl.getDefaultInstance();
    }

    public final boolean isInitialized() {
      byte isInitialized = this.memoizedIsInitialized;
      if (isInitialized == 1) {
        return true;
      } else if (isInitialized == 0) {
        return false;
      } else {
        if (this.hasPrepareRequest() && !this.getPrepareRequest().isInitialized()) {
          this.memoizedIsInitialized = 0;
          return false;
        } else if (this.hasPrepareResponse() && !this.getPrepareResponse().isInitialized()) {
          this.memoizedIsInitialized = 0;
          return false;
        } else if (this.hasMassControl() && !this.getMassControl().isInitialized()) {
          this.memoizedIsInitialized = 0;
          return false;
        } else {
          this.memoizedIsInitialized = 1;
          return true;
        }
      }
    }

    public void writeTo(CodedOutputStream output) throws IOException {
      if (this.payloadCase_ == 1) {
        output.writeMessage(1, (PrepareRequest) this.payload_);
      }

      if (this.payloadCase_ == 2) {
        output.writeMessage(2, (PrepareResponse) this.payload_);
      }

      if (this.payloadCase_ == 3) {
        output.writeMessage(3, (MassControl) this.payload_);
      }

      this.unknownFields.writeTo(output);
    }

    public int getSerializedSize() {
      int size = this.memoizedSize;
      if (size != -1) {
        return size;
      } else {
        size = 0;
        if (this.payloadCase_ == 1) {
          size += CodedOutputStream.computeMessageSize(1, (PrepareRequest) this.payload_);
        }

        if (this.payloadCase_ == 2) {
          size += CodedOutputStream.computeMessageSize(2, (PrepareResponse) this.payload_);
        }

        if (this.payloadCase_ == 3) {
          size += CodedOutputStream.computeMessageSize(3, (MassControl) this.payload_);
        }

        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
      }
    }

    public boolean equals(final Object obj) {
      if (obj == this) {
        return true;
      } else if (!(obj instanceof Mass)) {
        return super.equals(obj);
      } else {
        Mass other = (Mass) obj;
        if (!this.getPayloadCase().equals(other.getPayloadCase())) {
          return false;
        } else {
          switch (this.payloadCase_) {
            case 1:
              if (!this.getPrepareRequest().equals(other.getPrepareRequest())) {
                return false;
              }
              break;
            case 2:
              if (!this.getPrepareResponse().equals(other.getPrepareResponse())) {
                return false;
              }
              break;
            case 3:
              if (!this.getMassControl().equals(other.getMassControl())) {
                return false;
              }
          }

          return this.unknownFields.equals(other.unknownFields);
        }
      }
    }

    public int hashCode() {
      if (this.memoizedHashCode != 0) {
        return this.memoizedHashCode;
      } else {
        int hash = 41;
        hash = 19 * hash + getDescriptor().hashCode();
        switch (this.payloadCase_) {
          case 1:
            hash = 37 * hash + 1;
            hash = 53 * hash + this.getPrepareRequest().hashCode();
            break;
          case 2:
            hash = 37 * hash + 2;
            hash = 53 * hash + this.getPrepareResponse().hashCode();
            break;
          case 3:
            hash = 37 * hash + 3;
            hash = 53 * hash + this.getMassControl().hashCode();
        }

        hash = 29 * hash + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
      }
    }

    public static Mass parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static Mass parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Mass parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static Mass parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Mass parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static Mass parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Mass parseFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static Mass parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static Mass parseDelimitedFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static Mass parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static Mass parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static Mass parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public Mass.Builder newBuilderForType() {
      return newBuilder();
    }

    public static Mass.Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    public static Mass.Builder newBuilder(Mass prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public Mass.Builder toBuilder() {
      return this == DEFAULT_INSTANCE ? new Mass.Builder() : (new Mass.Builder()).mergeFrom(this);
    }

    public Mass.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
      Mass.Builder builder = new Mass.Builder(parent);
      return builder;
    }

    public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter parameter) {
      return new Mass();
    }

    public static Mass getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static Parser<Mass> parser() {
      return PARSER;
    }

    public Parser<Mass> getParserForType() {
      return PARSER;
    }

    public Mass getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

    public static enum PayloadCase implements Internal.EnumLite, AbstractMessageLite.InternalOneOfEnum {
      PREPARE_REQUEST(1),
      PREPARE_RESPONSE(2),
      MASS_CONTROL(3),
      PAYLOAD_NOT_SET(0);

      private final int value;

      private PayloadCase(int value) {
        this.value = value;
      }

      @Deprecated
      public static PayloadCase valueOf(int value) {
        return forNumber(value);
      }

      public static PayloadCase forNumber(int value) {
        switch (value) {
          case 0:
            return PAYLOAD_NOT_SET;
          case 1:
            return PREPARE_REQUEST;
          case 2:
            return PREPARE_RESPONSE;
          case 3:
            return MASS_CONTROL;
          default:
            return null;
        }
      }

      public int getNumber() {
        return this.value;
      }
    }

    public static enum MassID implements ProtocolMessageEnum {
      PREPARE(0),
      CONTROL(1);

      public static final int PREPARE_VALUE = 0;
      public static final int CONTROL_VALUE = 1;
      private static final MassID[] VALUES = values();
      private static final Internal.EnumLiteMap<MassID> internalValueMap = new Internal.EnumLiteMap<MassID>() {
        public MassID findValueByNumber(int number) {
          return MassID.forNumber(number);
        }
      };
      private final int value;

      private MassID(int value) {
        this.value = value;
      }

      @Deprecated
      public static MassID valueOf(int value) {
        return forNumber(value);
      }

      public static MassID forNumber(int value) {
        switch (value) {
          case 0:
            return PREPARE;
          case 1:
            return CONTROL;
          default:
            return null;
        }
      }

      public static Internal.EnumLiteMap<MassID> internalGetValueMap() {
        return internalValueMap;
      }

      public final int getNumber() {
        return this.value;
      }

      public final Descriptors.EnumValueDescriptor getValueDescriptor() {
        return getDescriptor().getValues().get(this.ordinal());
      }

      public static final Descriptors.EnumDescriptor getDescriptor() {
        return Mass.getDescriptor().getEnumTypes().get(0);
      }

      public static MassID valueOf(Descriptors.EnumValueDescriptor desc) {
        if (desc.getType() != getDescriptor()) {
          throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
        } else {
          return VALUES[desc.getIndex()];
        }
      }

      public final Descriptors.EnumDescriptor getDescriptorForType() {
        return getDescriptor();
      }
    }

    public static final class Builder extends GeneratedMessageV3.Builder<Mass.Builder>
        implements MassOrBuilder {
      private int payloadCase_ = 0;
      private Object payload_;
      private int bitField0_;
      private SingleFieldBuilderV3<PrepareRequest, PrepareRequest.Builder, PrepareRequestOrBuilder> prepareRequestBuilder_;
      private SingleFieldBuilderV3<PrepareResponse, PrepareResponse.Builder, PrepareResponseOrBuilder> prepareResponseBuilder_;
      private SingleFieldBuilderV3<MassControl, MassControl.Builder, MassControlOrBuilder> massControlBuilder_;

      private Builder() {
        this.maybeForceBuilderInitialization();
      }

      private Builder(GeneratedMessageV3.BuilderParent parent) {
        super(parent);
        this.maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
        if (Mass.alwaysUseFieldBuilders) {
        }

      }

      public final static Descriptors.Descriptor getDescriptor() {
        return MassProtos.internal_static_Mass_descriptor;
      }

      @Override
      public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return internal_static_Mass_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                Mass.class, Mass.Builder.class);
      }

      public Builder clear() {
        super.clear();
        payloadCase_ = 0;
        payload_ = null;
        return this;
      }

      public Descriptors.Descriptor getDescriptorForType() {
        return MassProtos.internal_static_Mass_descriptor;
      }

      public Mass getDefaultInstanceForType() {
        return Mass.getDefaultInstance();
      }

      public Mass build() {
        Mass result = this.buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        } else {
          return result;
        }
      }

      public Mass buildPartial() {
        Mass result = new Mass(this);
        int bitField0_ = 0;

        if (payloadCase_ == 1) {
          if (prepareRequestBuilder_ == null) {
            result.payload_ = payload_;
          } else {
            result.payload_ = prepareRequestBuilder_.build();
          }
        }
        if (payloadCase_ == 2) {
          if (prepareResponseBuilder_ == null) {
            result.payload_ = payload_;
          } else {
            result.payload_ = prepareResponseBuilder_.build();
          }
        }
        if (payloadCase_ == 3) {
          if (massControlBuilder_ == null) {
            result.payload_ = payload_;
          } else {
            result.payload_ = massControlBuilder_.build();
          }
        }
        result.bitField0_ = bitField0_;
        result.payloadCase_ = payloadCase_;
        onBuilt();
        return result;
      }

      public Mass.Builder clone() {
        return super.clone();
      }

      public Mass.Builder setField(Descriptors.FieldDescriptor field, Object value) {
        return super.setField(field, value);
      }

      public Mass.Builder clearField(Descriptors.FieldDescriptor field) {
        return super.clearField(field);
      }

      public Mass.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
        return super.clearOneof(oneof);
      }

      public Mass.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
        return super.setRepeatedField(field, index, value);
      }

      public Mass.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
        return super.addRepeatedField(field, value);
      }

      public Mass.Builder mergeFrom(Message other) {
        return other instanceof Mass ? this.mergeFrom((Mass) other) : super.mergeFrom(other);
      }

      public Mass.Builder mergeFrom(Mass other) {
        if (other == Mass.getDefaultInstance()) {
          return this;
        } else {
          switch (other.getPayloadCase()) {
            case PREPARE_REQUEST:
              this.mergePrepareRequest(other.getPrepareRequest());
              break;
            case PREPARE_RESPONSE:
              this.mergePrepareResponse(other.getPrepareResponse());
              break;
            case MASS_CONTROL:
              this.mergeMassControl(other.getMassControl());
            case PAYLOAD_NOT_SET:
              break;
          }

          this.mergeUnknownFields(other.unknownFields);
          this.onChanged();
          return this;
        }
      }

      public final boolean isInitialized() {
        if (this.hasPrepareRequest() && !this.getPrepareRequest().isInitialized()) {
          return false;
        } else if (this.hasPrepareResponse() && !this.getPrepareResponse().isInitialized()) {
          return false;
        } else {
          return !this.hasMassControl() || this.getMassControl().isInitialized();
        }
      }

      public Mass.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        Mass parsedMessage = null;

        try {
          parsedMessage = Mass.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (Mass) e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            this.mergeFrom(parsedMessage);
          }

        }

        return this;
      }

      public Mass.PayloadCase getPayloadCase() {
        return PayloadCase.forNumber(this.payloadCase_);
      }

      public Mass.Builder clearPayload() {
        this.payloadCase_ = 0;
        this.payload_ = null;
        this.onChanged();
        return this;
      }

      public boolean hasPrepareRequest() {
        return this.payloadCase_ == 1;
      }

      public PrepareRequest getPrepareRequest() {
        if (this.prepareRequestBuilder_ == null) {
          return this.payloadCase_ == 1 ? (PrepareRequest) this.payload_ : PrepareRequest.getDefaultInstance();
        } else {
          return this.payloadCase_ == 1 ? this.prepareRequestBuilder_.getMessage() : PrepareRequest.getDefaultInstance();
        }
      }

      public Mass.Builder setPrepareRequest(PrepareRequest value) {
        if (this.prepareRequestBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }

          this.payload_ = value;
          this.onChanged();
        } else {
          this.prepareRequestBuilder_.setMessage(value);
        }

        this.payloadCase_ = 1;
        return this;
      }

      public Mass.Builder setPrepareRequest(PrepareRequest.Builder builderForValue) {
        if (this.prepareRequestBuilder_ == null) {
          this.payload_ = builderForValue.build();
          this.onChanged();
        } else {
          this.prepareRequestBuilder_.setMessage(builderForValue.build());
        }

        this.payloadCase_ = 1;
        return this;
      }

      public Mass.Builder mergePrepareRequest(PrepareRequest value) {
        if (this.prepareRequestBuilder_ == null) {
          if (this.payloadCase_ == 1 && this.payload_ != PrepareRequest.getDefaultInstance()) {
            this.payload_ = PrepareRequest.newBuilder((PrepareRequest) this.payload_).mergeFrom(value).buildPartial();
          } else {
            this.payload_ = value;
          }

          this.onChanged();
        } else {
          if (this.payloadCase_ == 1) {
            this.prepareRequestBuilder_.mergeFrom(value);
          }

          this.prepareRequestBuilder_.setMessage(value);
        }

        this.payloadCase_ = 1;
        return this;
      }

      public Mass.Builder clearPrepareRequest() {
        if (this.prepareRequestBuilder_ == null) {
          if (this.payloadCase_ == 1) {
            this.payloadCase_ = 0;
            this.payload_ = null;
            this.onChanged();
          }
        } else {
          if (this.payloadCase_ == 1) {
            this.payloadCase_ = 0;
            this.payload_ = null;
          }

          this.prepareRequestBuilder_.clear();
        }

        return this;
      }

      public PrepareRequest.Builder getPrepareRequestBuilder() {
        return this.getPrepareRequestFieldBuilder().getBuilder();
      }

      public PrepareRequestOrBuilder getPrepareRequestOrBuilder() {
        return this.payloadCase_ == 1 && this.prepareRequestBuilder_ != null ? this.prepareRequestBuilder_.getMessageOrBuilder() : (this.payloadCase_ == 1 ? (PrepareRequest) this.payload_ : PrepareRequest.getDefaultInstance());
      }

      private SingleFieldBuilderV3<PrepareRequest, PrepareRequest.Builder, PrepareRequestOrBuilder> getPrepareRequestFieldBuilder() {
        if (this.prepareRequestBuilder_ == null) {
          if (this.payloadCase_ != 1) {
            this.payload_ = PrepareRequest.getDefaultInstance();
          }

          this.prepareRequestBuilder_ = new SingleFieldBuilderV3((PrepareRequest) this.payload_, this.getParentForChildren(), this.isClean());
          this.payload_ = null;
        }

        this.payloadCase_ = 1;
        this.onChanged();
        return this.prepareRequestBuilder_;
      }

      public boolean hasPrepareResponse() {
        return this.payloadCase_ == 2;
      }

      public PrepareResponse getPrepareResponse() {
        if (this.prepareResponseBuilder_ == null) {
          return this.payloadCase_ == 2 ? (PrepareResponse) this.payload_ : PrepareResponse.getDefaultInstance();
        } else {
          return this.payloadCase_ == 2 ? this.prepareResponseBuilder_.getMessage() : PrepareResponse.getDefaultInstance();
        }
      }

      public Mass.Builder setPrepareResponse(PrepareResponse value) {
        if (this.prepareResponseBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }

          this.payload_ = value;
          this.onChanged();
        } else {
          this.prepareResponseBuilder_.setMessage(value);
        }

        this.payloadCase_ = 2;
        return this;
      }

      public Mass.Builder setPrepareResponse(PrepareResponse.Builder builderForValue) {
        if (this.prepareResponseBuilder_ == null) {
          this.payload_ = builderForValue.build();
          this.onChanged();
        } else {
          this.prepareResponseBuilder_.setMessage(builderForValue.build());
        }

        this.payloadCase_ = 2;
        return this;
      }

      public Mass.Builder mergePrepareResponse(PrepareResponse value) {
        if (this.prepareResponseBuilder_ == null) {
          if (this.payloadCase_ == 2 && this.payload_ != PrepareResponse.getDefaultInstance()) {
            this.payload_ = PrepareResponse.newBuilder((PrepareResponse) this.payload_).mergeFrom(value).buildPartial();
          } else {
            this.payload_ = value;
          }

          this.onChanged();
        } else {
          if (this.payloadCase_ == 2) {
            this.prepareResponseBuilder_.mergeFrom(value);
          }

          this.prepareResponseBuilder_.setMessage(value);
        }

        this.payloadCase_ = 2;
        return this;
      }

      public Mass.Builder clearPrepareResponse() {
        if (this.prepareResponseBuilder_ == null) {
          if (this.payloadCase_ == 2) {
            this.payloadCase_ = 0;
            this.payload_ = null;
            this.onChanged();
          }
        } else {
          if (this.payloadCase_ == 2) {
            this.payloadCase_ = 0;
            this.payload_ = null;
          }

          this.prepareResponseBuilder_.clear();
        }

        return this;
      }

      public PrepareResponse.Builder getPrepareResponseBuilder() {
        return this.getPrepareResponseFieldBuilder().getBuilder();
      }

      public PrepareResponseOrBuilder getPrepareResponseOrBuilder() {
        return this.payloadCase_ == 2 && this.prepareResponseBuilder_ != null ? this.prepareResponseBuilder_.getMessageOrBuilder() : (this.payloadCase_ == 2 ? (PrepareResponse) this.payload_ : PrepareResponse.getDefaultInstance());
      }

      private SingleFieldBuilderV3<PrepareResponse, PrepareResponse.Builder, PrepareResponseOrBuilder> getPrepareResponseFieldBuilder() {
        if (this.prepareResponseBuilder_ == null) {
          if (this.payloadCase_ != 2) {
            this.payload_ = PrepareResponse.getDefaultInstance();
          }

          this.prepareResponseBuilder_ = new SingleFieldBuilderV3((PrepareResponse) this.payload_, this.getParentForChildren(), this.isClean());
          this.payload_ = null;
        }

        this.payloadCase_ = 2;
        this.onChanged();
        return this.prepareResponseBuilder_;
      }

      public boolean hasMassControl() {
        return this.payloadCase_ == 3;
      }

      public MassControl getMassControl() {
        if (this.massControlBuilder_ == null) {
          return this.payloadCase_ == 3 ? (MassControl) this.payload_ : MassControl.getDefaultInstance();
        } else {
          return this.payloadCase_ == 3 ? this.massControlBuilder_.getMessage() : MassControl.getDefaultInstance();
        }
      }

      public Mass.Builder setMassControl(MassControl value) {
        if (this.massControlBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }

          this.payload_ = value;
          this.onChanged();
        } else {
          this.massControlBuilder_.setMessage(value);
        }

        this.payloadCase_ = 3;
        return this;
      }

      public Mass.Builder setMassControl(MassControl.Builder builderForValue) {
        if (this.massControlBuilder_ == null) {
          this.payload_ = builderForValue.build();
          this.onChanged();
        } else {
          this.massControlBuilder_.setMessage(builderForValue.build());
        }

        this.payloadCase_ = 3;
        return this;
      }

      public Mass.Builder mergeMassControl(MassControl value) {
        if (this.massControlBuilder_ == null) {
          if (this.payloadCase_ == 3 && this.payload_ != MassControl.getDefaultInstance()) {
            this.payload_ = MassControl.newBuilder((MassControl) this.payload_).mergeFrom(value).buildPartial();
          } else {
            this.payload_ = value;
          }

          this.onChanged();
        } else {
          if (this.payloadCase_ == 3) {
            this.massControlBuilder_.mergeFrom(value);
          }

          this.massControlBuilder_.setMessage(value);
        }

        this.payloadCase_ = 3;
        return this;
      }

      public Mass.Builder clearMassControl() {
        if (this.massControlBuilder_ == null) {
          if (this.payloadCase_ == 3) {
            this.payloadCase_ = 0;
            this.payload_ = null;
            this.onChanged();
          }
        } else {
          if (this.payloadCase_ == 3) {
            this.payloadCase_ = 0;
            this.payload_ = null;
          }

          this.massControlBuilder_.clear();
        }

        return this;
      }

      public MassControl.Builder getMassControlBuilder() {
        return this.getMassControlFieldBuilder().getBuilder();
      }

      public MassControlOrBuilder getMassControlOrBuilder() {
        return this.payloadCase_ == 3 && this.massControlBuilder_ != null ? this.massControlBuilder_.getMessageOrBuilder() : (this.payloadCase_ == 3 ? (MassControl) this.payload_ : MassControl.getDefaultInstance());
      }

      private SingleFieldBuilderV3<MassControl, MassControl.Builder, MassControlOrBuilder> getMassControlFieldBuilder() {
        if (this.massControlBuilder_ == null) {
          if (this.payloadCase_ != 3) {
            this.payload_ = MassControl.getDefaultInstance();
          }

          this.massControlBuilder_ = new SingleFieldBuilderV3((MassControl) this.payload_, this.getParentForChildren(), this.isClean());
          this.payload_ = null;
        }

        this.payloadCase_ = 3;
        this.onChanged();
        return this.massControlBuilder_;
      }

      public final Mass.Builder setUnknownFields(UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      public final Mass.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }
    }
  }

  public interface PrepareRequestOrBuilder
      extends MessageOrBuilder {

    boolean hasDataType();

    int getDataType();

    boolean hasDataId();

    ByteString getDataId();

    boolean hasDataLength();

    int getDataLength();

    boolean hasSupportCompressMode();

    int getSupportCompressMode();
  }

  public static final class PrepareRequest extends GeneratedMessageV3
      implements PrepareRequestOrBuilder {
    public static final int DATA_TYPE_FIELD_NUMBER = 1;
    public static final int DATA_ID_FIELD_NUMBER = 2;
    public static final int DATA_LENGTH_FIELD_NUMBER = 3;
    public static final int SUPPORT_COMPRESS_MODE_FIELD_NUMBER = 4;
    private static final long serialVersionUID = 0L;
    private static final PrepareRequest DEFAULT_INSTANCE = new PrepareRequest();
    @Deprecated
    public static final Parser<PrepareRequest> PARSER = new AbstractParser<PrepareRequest>() {

      public PrepareRequest parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new PrepareRequest(input, extensionRegistry);
      }
    };
    private ByteString dataId_;
    private int bitField0_;
    private int dataType_;
    private int dataLength_;
    private int supportCompressMode_;
    private byte memoizedIsInitialized = -1;

    private PrepareRequest(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }

    private PrepareRequest() {
      this.dataId_ = ByteString.EMPTY;
    }

    private PrepareRequest(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      if (extensionRegistry == null) throw new NullPointerException();
      UnknownFieldSet.Builder unknowns = UnknownFieldSet.newBuilder();
      boolean done = false;

      try {
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 8:
              this.bitField0_ |= 1;
              this.dataType_ = input.readUInt32();
              break;
            case 18:
              this.bitField0_ |= 2;
              this.dataId_ = input.readBytes();
              break;
            case 24:
              this.bitField0_ |= 4;
              this.dataLength_ = input.readUInt32();
              break;
            case 32:
              this.bitField0_ |= 8;
              this.supportCompressMode_ = input.readUInt32();
              break;
            default:
              if (!this.parseUnknownField(input, unknowns, extensionRegistry, tag)) {
                done = true;
              }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
      } finally {
        this.unknownFields = unknowns.build();
        this.makeExtensionsImmutable();
      }

    }

    public static final Descriptors.Descriptor getDescriptor() {
      return MassProtos.internal_static_PrepareRequest_descriptor;
    }

    public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return MassProtos.internal_static_PrepareRequest_fieldAccessorTable.ensureFieldAccessorsInitialized(PrepareRequest.class, MassProtos.PrepareRequest.Builder.class);
    }

    public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }

    public boolean hasDataType() {
      return (this.bitField0_ & 1) != 0;
    }

    public int getDataType() {
      return this.dataType_;
    }

    public boolean hasDataId() {
      return (this.bitField0_ & 2) != 0;
    }

    public ByteString getDataId() {
      return this.dataId_;
    }

    public boolean hasDataLength() {
      return (this.bitField0_ & 4) != 0;
    }

    public int getDataLength() {
      return this.dataLength_;
    }

    public boolean hasSupportCompressMode() {
      return (this.bitField0_ & 8) != 0;
    }

    public int getSupportCompressMode() {
      return this.supportCompressMode_;
    }

    public final boolean isInitialized() {
      byte isInitialized = this.memoizedIsInitialized;
      if (isInitialized == 1) {
        return true;
      } else if (isInitialized == 0) {
        return false;
      } else if (!this.hasDataType()) {
        this.memoizedIsInitialized = 0;
        return false;
      } else if (!this.hasDataId()) {
        this.memoizedIsInitialized = 0;
        return false;
      } else if (!this.hasDataLength()) {
        this.memoizedIsInitialized = 0;
        return false;
      } else {
        this.memoizedIsInitialized = 1;
        return true;
      }
    }

    public void writeTo(CodedOutputStream output) throws IOException {
      if ((this.bitField0_ & 1) != 0) {
        output.writeUInt32(1, this.dataType_);
      }

      if ((this.bitField0_ & 2) != 0) {
        output.writeBytes(2, this.dataId_);
      }

      if ((this.bitField0_ & 4) != 0) {
        output.writeUInt32(3, this.dataLength_);
      }

      if ((this.bitField0_ & 8) != 0) {
        output.writeUInt32(4, this.supportCompressMode_);
      }

      this.unknownFields.writeTo(output);
    }

    public int getSerializedSize() {
      int size = this.memoizedSize;
      if (size != -1) {
        return size;
      } else {
        size = 0;
        if ((this.bitField0_ & 1) != 0) {
          size += CodedOutputStream.computeUInt32Size(1, this.dataType_);
        }

        if ((this.bitField0_ & 2) != 0) {
          size += CodedOutputStream.computeBytesSize(2, this.dataId_);
        }

        if ((this.bitField0_ & 4) != 0) {
          size += CodedOutputStream.computeUInt32Size(3, this.dataLength_);
        }

        if ((this.bitField0_ & 8) != 0) {
          size += CodedOutputStream.computeUInt32Size(4, this.supportCompressMode_);
        }

        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
      }
    }

    public boolean equals(final Object obj) {
      if (obj == this) {
        return true;
      } else if (!(obj instanceof PrepareRequest)) {
        return super.equals(obj);
      } else {
        PrepareRequest other = (PrepareRequest) obj;
        if (this.hasDataType() != other.hasDataType()) {
          return false;
        } else if (this.hasDataType() && this.getDataType() != other.getDataType()) {
          return false;
        } else if (this.hasDataId() != other.hasDataId()) {
          return false;
        } else if (this.hasDataId() && !this.getDataId().equals(other.getDataId())) {
          return false;
        } else if (this.hasDataLength() != other.hasDataLength()) {
          return false;
        } else if (this.hasDataLength() && this.getDataLength() != other.getDataLength()) {
          return false;
        } else if (this.hasSupportCompressMode() != other.hasSupportCompressMode()) {
          return false;
        } else if (this.hasSupportCompressMode() && this.getSupportCompressMode() != other.getSupportCompressMode()) {
          return false;
        } else {
          return this.unknownFields.equals(other.unknownFields);
        }
      }
    }

    public int hashCode() {
      if (this.memoizedHashCode != 0) {
        return this.memoizedHashCode;
      } else {
        int hash = 41;
        hash = 19 * hash + getDescriptor().hashCode();
        if (this.hasDataType()) {
          hash = 37 * hash + 1;
          hash = 53 * hash + this.getDataType();
        }

        if (this.hasDataId()) {
          hash = 37 * hash + 2;
          hash = 53 * hash + this.getDataId().hashCode();
        }

        if (this.hasDataLength()) {
          hash = 37 * hash + 3;
          hash = 53 * hash + this.getDataLength();
        }

        if (this.hasSupportCompressMode()) {
          hash = 37 * hash + 4;
          hash = 53 * hash + this.getSupportCompressMode();
        }

        hash = 29 * hash + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
      }
    }

    public static PrepareRequest parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static PrepareRequest parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static PrepareRequest parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static PrepareRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static PrepareRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static PrepareRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static PrepareRequest parseFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static PrepareRequest parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static PrepareRequest parseDelimitedFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static PrepareRequest parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static PrepareRequest parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static PrepareRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public PrepareRequest.Builder newBuilderForType() {
      return newBuilder();
    }

    public static PrepareRequest.Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    public static PrepareRequest.Builder newBuilder(PrepareRequest prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public PrepareRequest.Builder toBuilder() {
      return this == DEFAULT_INSTANCE ? new PrepareRequest.Builder() : (new PrepareRequest.Builder()).mergeFrom(this);
    }

    public PrepareRequest.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
      PrepareRequest.Builder builder = new PrepareRequest.Builder(parent);
      return builder;
    }

    public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter parameter) {
      return new PrepareRequest();
    }

    public static PrepareRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static Parser<PrepareRequest> parser() {
      return PARSER;
    }

    public Parser<PrepareRequest> getParserForType() {
      return PARSER;
    }

    public PrepareRequest getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

    public static final class Builder extends GeneratedMessageV3.Builder<PrepareRequest.Builder>
        implements PrepareRequestOrBuilder {
      private int bitField0_;
      private int dataType_;
      private ByteString dataId_;
      private int dataLength_;
      private int supportCompressMode_;

      private Builder() {
        this.dataId_ = ByteString.EMPTY;
        this.maybeForceBuilderInitialization();
      }

      private Builder(GeneratedMessageV3.BuilderParent parent) {
        super(parent);
        this.dataId_ = ByteString.EMPTY;
        this.maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
        if (PrepareRequest.alwaysUseFieldBuilders) {
        }

      }

      public final static Descriptors.Descriptor getDescriptor() {
        return MassProtos.internal_static_PrepareRequest_descriptor;
      }

      @Override
      public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return internal_static_PrepareRequest_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                PrepareRequest.class, PrepareRequest.Builder.class);
      }

      public Builder clear() {
        super.clear();
        this.dataType_ = 0;
        this.bitField0_ &= -2;
        this.dataId_ = ByteString.EMPTY;
        this.dataLength_ = 0;
        this.supportCompressMode_ = 0;
        this.bitField0_ &= -16;
        return this;
      }

      public Descriptors.Descriptor getDescriptorForType() {
        return MassProtos.internal_static_PrepareRequest_descriptor;
      }

      public PrepareRequest getDefaultInstanceForType() {
        return PrepareRequest.getDefaultInstance();
      }

      public PrepareRequest build() {
        PrepareRequest result = this.buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        } else {
          return result;
        }
      }

      public PrepareRequest buildPartial() {
        PrepareRequest result = new PrepareRequest(this);
        int from_bitField0_ = this.bitField0_;
        int to_bitField0_ = 0;
        if ((from_bitField0_ & 1) != 0) {
          result.dataType_ = this.dataType_;
          to_bitField0_ |= 1;
        }

        if ((from_bitField0_ & 2) != 0) {
          to_bitField0_ |= 2;
        }

        result.dataId_ = this.dataId_;
        if ((from_bitField0_ & 4) != 0) {
          result.dataLength_ = this.dataLength_;
          to_bitField0_ |= 4;
        }

        if ((from_bitField0_ & 8) != 0) {
          result.supportCompressMode_ = this.supportCompressMode_;
          to_bitField0_ |= 8;
        }

        result.bitField0_ = to_bitField0_;
        this.onBuilt();
        return result;
      }

      public PrepareRequest.Builder clone() {
        return super.clone();
      }

      public PrepareRequest.Builder setField(Descriptors.FieldDescriptor field, Object value) {
        return super.setField(field, value);
      }

      public PrepareRequest.Builder clearField(Descriptors.FieldDescriptor field) {
        return super.clearField(field);
      }

      public PrepareRequest.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
        return super.clearOneof(oneof);
      }

      public PrepareRequest.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
        return super.setRepeatedField(field, index, value);
      }

      public PrepareRequest.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
        return super.addRepeatedField(field, value);
      }

      public PrepareRequest.Builder mergeFrom(Message other) {
        return other instanceof PrepareRequest ? this.mergeFrom((PrepareRequest) other) : super.mergeFrom(other);
      }

      public PrepareRequest.Builder mergeFrom(PrepareRequest other) {
        if (other == PrepareRequest.getDefaultInstance()) {
          return this;
        } else {
          if (other.hasDataType()) {
            this.setDataType(other.getDataType());
          }

          if (other.hasDataId()) {
            this.setDataId(other.getDataId());
          }

          if (other.hasDataLength()) {
            this.setDataLength(other.getDataLength());
          }

          if (other.hasSupportCompressMode()) {
            this.setSupportCompressMode(other.getSupportCompressMode());
          }

          this.mergeUnknownFields(other.unknownFields);
          this.onChanged();
          return this;
        }
      }

      public final boolean isInitialized() {
        if (!this.hasDataType()) {
          return false;
        } else if (!this.hasDataId()) {
          return false;
        } else {
          return this.hasDataLength();
        }
      }

      public PrepareRequest.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        PrepareRequest parsedMessage = null;

        try {
          parsedMessage = PrepareRequest.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (PrepareRequest) e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            this.mergeFrom(parsedMessage);
          }

        }

        return this;
      }

      public boolean hasDataType() {
        return (this.bitField0_ & 1) != 0;
      }

      public int getDataType() {
        return this.dataType_;
      }

      public PrepareRequest.Builder setDataType(int value) {
        this.dataType_ = value;
        this.bitField0_ |= 1;
        this.onChanged();
        return this;
      }

      public PrepareRequest.Builder clearDataType() {
        this.bitField0_ &= -2;
        this.dataType_ = 0;
        this.onChanged();
        return this;
      }

      public boolean hasDataId() {
        return (this.bitField0_ & 2) != 0;
      }

      public ByteString getDataId() {
        return this.dataId_;
      }

      public PrepareRequest.Builder setDataId(ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.dataId_ = value;
          this.bitField0_ |= 2;
          this.onChanged();
          return this;
        }
      }

      public PrepareRequest.Builder clearDataId() {
        this.bitField0_ &= -3;
        this.dataId_ = PrepareRequest.getDefaultInstance().getDataId();
        this.onChanged();
        return this;
      }

      public boolean hasDataLength() {
        return (this.bitField0_ & 4) != 0;
      }

      public int getDataLength() {
        return this.dataLength_;
      }

      public PrepareRequest.Builder setDataLength(int value) {
        this.dataLength_ = value;
        this.bitField0_ |= 4;
        this.onChanged();
        return this;
      }

      public PrepareRequest.Builder clearDataLength() {
        this.bitField0_ &= -5;
        this.dataLength_ = 0;
        this.onChanged();
        return this;
      }

      public boolean hasSupportCompressMode() {
        return (this.bitField0_ & 8) != 0;
      }

      public int getSupportCompressMode() {
        return this.supportCompressMode_;
      }

      public PrepareRequest.Builder setSupportCompressMode(int value) {
        this.supportCompressMode_ = value;
        this.bitField0_ |= 8;
        this.onChanged();
        return this;
      }

      public PrepareRequest.Builder clearSupportCompressMode() {
        this.bitField0_ &= -9;
        this.supportCompressMode_ = 0;
        this.onChanged();
        return this;
      }

      public final PrepareRequest.Builder setUnknownFields(UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      public final PrepareRequest.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }
    }
  }

  public interface PrepareResponseOrBuilder
      extends MessageOrBuilder {

    boolean hasDataId();

    ByteString getDataId();

    boolean hasPrepareStatus();

    CommonProtos.PrepareStatus getPrepareStatus();

    boolean hasSelectCompressMode();

    int getSelectCompressMode();

    boolean hasRemainedDataLength();

    int getRemainedDataLength();

    boolean hasExpectedSliceLength();

    int getExpectedSliceLength();
  }

  public static final class PrepareResponse extends GeneratedMessageV3
      implements PrepareResponseOrBuilder {
    public static final int DATA_ID_FIELD_NUMBER = 1;
    public static final int PREPARE_STATUS_FIELD_NUMBER = 2;
    public static final int SELECT_COMPRESS_MODE_FIELD_NUMBER = 3;
    public static final int REMAINED_DATA_LENGTH_FIELD_NUMBER = 4;
    public static final int EXPECTED_SLICE_LENGTH_FIELD_NUMBER = 5;
    private static final long serialVersionUID = 0L;
    private static final PrepareResponse DEFAULT_INSTANCE = new PrepareResponse();
    @Deprecated
    public static final Parser<PrepareResponse> PARSER = new AbstractParser<PrepareResponse>() {

      public PrepareResponse parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new PrepareResponse(input, extensionRegistry);
      }
    };
    private ByteString dataId_;
    private int prepareStatus_;
    private int bitField0_;
    private int selectCompressMode_;
    private int remainedDataLength_;
    private int expectedSliceLength_;
    private byte memoizedIsInitialized = -1;

    private PrepareResponse(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }

    private PrepareResponse() {
      this.dataId_ = ByteString.EMPTY;
      this.prepareStatus_ = 0;
    }

    private PrepareResponse(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      if (extensionRegistry == null) throw new NullPointerException();
      UnknownFieldSet.Builder unknowns = UnknownFieldSet.newBuilder();
      boolean done = false;

      try {
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10:
              this.bitField0_ |= 1;
              this.dataId_ = input.readBytes();
              break;
            case 16: {
              int rawValue = input.readEnum();
              CommonProtos.PrepareStatus value = CommonProtos.PrepareStatus.valueOf(rawValue);
              if (value == null) {
                unknowns.mergeVarintField(2, rawValue);
              } else {
                this.bitField0_ |= 2;
                this.prepareStatus_ = rawValue;
              }
              break;
            }
            case 24:
              this.bitField0_ |= 4;
              this.selectCompressMode_ = input.readUInt32();
              break;
            case 32:
              this.bitField0_ |= 8;
              this.remainedDataLength_ = input.readUInt32();
              break;
            case 40:
              this.bitField0_ |= 16;
              this.expectedSliceLength_ = input.readUInt32();
              break;
            default:
              if (!this.parseUnknownField(input, unknowns, extensionRegistry, tag)) {
                done = true;
              }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
      } finally {
        this.unknownFields = unknowns.build();
        this.makeExtensionsImmutable();
      }

    }

    public static final Descriptors.Descriptor getDescriptor() {
      return MassProtos.internal_static_PrepareResponse_descriptor;
    }

    public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return MassProtos.internal_static_PrepareResponse_fieldAccessorTable.ensureFieldAccessorsInitialized(PrepareResponse.class, MassProtos.PrepareResponse.Builder.class);
    }

    public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }

    public boolean hasDataId() {
      return (this.bitField0_ & 1) != 0;
    }

    public ByteString getDataId() {
      return this.dataId_;
    }

    public boolean hasPrepareStatus() {
      return (this.bitField0_ & 2) != 0;
    }

    public CommonProtos.PrepareStatus getPrepareStatus() {
      CommonProtos.PrepareStatus result = CommonProtos.PrepareStatus.valueOf(this.prepareStatus_);
      return result == null ? CommonProtos.PrepareStatus.READY : result;
    }

    public boolean hasSelectCompressMode() {
      return (this.bitField0_ & 4) != 0;
    }

    public int getSelectCompressMode() {
      return this.selectCompressMode_;
    }

    public boolean hasRemainedDataLength() {
      return (this.bitField0_ & 8) != 0;
    }

    public int getRemainedDataLength() {
      return this.remainedDataLength_;
    }

    public boolean hasExpectedSliceLength() {
      return (this.bitField0_ & 16) != 0;
    }

    public int getExpectedSliceLength() {
      return this.expectedSliceLength_;
    }

    public final boolean isInitialized() {
      byte isInitialized = this.memoizedIsInitialized;
      if (isInitialized == 1) {
        return true;
      } else if (isInitialized == 0) {
        return false;
      } else if (!this.hasDataId()) {
        this.memoizedIsInitialized = 0;
        return false;
      } else if (!this.hasPrepareStatus()) {
        this.memoizedIsInitialized = 0;
        return false;
      } else {
        this.memoizedIsInitialized = 1;
        return true;
      }
    }

    public void writeTo(CodedOutputStream output) throws IOException {
      if ((this.bitField0_ & 1) != 0) {
        output.writeBytes(1, this.dataId_);
      }

      if ((this.bitField0_ & 2) != 0) {
        output.writeEnum(2, this.prepareStatus_);
      }

      if ((this.bitField0_ & 4) != 0) {
        output.writeUInt32(3, this.selectCompressMode_);
      }

      if ((this.bitField0_ & 8) != 0) {
        output.writeUInt32(4, this.remainedDataLength_);
      }

      if ((this.bitField0_ & 16) != 0) {
        output.writeUInt32(5, this.expectedSliceLength_);
      }

      this.unknownFields.writeTo(output);
    }

    public int getSerializedSize() {
      int size = this.memoizedSize;
      if (size != -1) {
        return size;
      } else {
        size = 0;
        if ((this.bitField0_ & 1) != 0) {
          size += CodedOutputStream.computeBytesSize(1, this.dataId_);
        }

        if ((this.bitField0_ & 2) != 0) {
          size += CodedOutputStream.computeEnumSize(2, this.prepareStatus_);
        }

        if ((this.bitField0_ & 4) != 0) {
          size += CodedOutputStream.computeUInt32Size(3, this.selectCompressMode_);
        }

        if ((this.bitField0_ & 8) != 0) {
          size += CodedOutputStream.computeUInt32Size(4, this.remainedDataLength_);
        }

        if ((this.bitField0_ & 16) != 0) {
          size += CodedOutputStream.computeUInt32Size(5, this.expectedSliceLength_);
        }

        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
      }
    }

    public boolean equals(final Object obj) {
      if (obj == this) {
        return true;
      } else if (!(obj instanceof PrepareResponse)) {
        return super.equals(obj);
      } else {
        PrepareResponse other = (PrepareResponse) obj;
        if (this.hasDataId() != other.hasDataId()) {
          return false;
        } else if (this.hasDataId() && !this.getDataId().equals(other.getDataId())) {
          return false;
        } else if (this.hasPrepareStatus() != other.hasPrepareStatus()) {
          return false;
        } else if (this.hasPrepareStatus() && this.prepareStatus_ != other.prepareStatus_) {
          return false;
        } else if (this.hasSelectCompressMode() != other.hasSelectCompressMode()) {
          return false;
        } else if (this.hasSelectCompressMode() && this.getSelectCompressMode() != other.getSelectCompressMode()) {
          return false;
        } else if (this.hasRemainedDataLength() != other.hasRemainedDataLength()) {
          return false;
        } else if (this.hasRemainedDataLength() && this.getRemainedDataLength() != other.getRemainedDataLength()) {
          return false;
        } else if (this.hasExpectedSliceLength() != other.hasExpectedSliceLength()) {
          return false;
        } else if (this.hasExpectedSliceLength() && this.getExpectedSliceLength() != other.getExpectedSliceLength()) {
          return false;
        } else {
          return this.unknownFields.equals(other.unknownFields);
        }
      }
    }

    public int hashCode() {
      if (this.memoizedHashCode != 0) {
        return this.memoizedHashCode;
      } else {
        int hash = 41;
        hash = 19 * hash + getDescriptor().hashCode();
        if (this.hasDataId()) {
          hash = 37 * hash + 1;
          hash = 53 * hash + this.getDataId().hashCode();
        }

        if (this.hasPrepareStatus()) {
          hash = 37 * hash + 2;
          hash = 53 * hash + this.prepareStatus_;
        }

        if (this.hasSelectCompressMode()) {
          hash = 37 * hash + 3;
          hash = 53 * hash + this.getSelectCompressMode();
        }

        if (this.hasRemainedDataLength()) {
          hash = 37 * hash + 4;
          hash = 53 * hash + this.getRemainedDataLength();
        }

        if (this.hasExpectedSliceLength()) {
          hash = 37 * hash + 5;
          hash = 53 * hash + this.getExpectedSliceLength();
        }

        hash = 29 * hash + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
      }
    }

    public static PrepareResponse parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static PrepareResponse parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static PrepareResponse parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static PrepareResponse parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static PrepareResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static PrepareResponse parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static PrepareResponse parseFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static PrepareResponse parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static PrepareResponse parseDelimitedFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static PrepareResponse parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static PrepareResponse parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static PrepareResponse parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public PrepareResponse.Builder newBuilderForType() {
      return newBuilder();
    }

    public static PrepareResponse.Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    public static PrepareResponse.Builder newBuilder(PrepareResponse prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public PrepareResponse.Builder toBuilder() {
      return this == DEFAULT_INSTANCE ? new PrepareResponse.Builder() : (new PrepareResponse.Builder()).mergeFrom(this);
    }

    public PrepareResponse.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
      PrepareResponse.Builder builder = new PrepareResponse.Builder(parent);
      return builder;
    }

    public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter parameter) {
      return new PrepareResponse();
    }

    public static PrepareResponse getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static Parser<PrepareResponse> parser() {
      return PARSER;
    }

    public Parser<PrepareResponse> getParserForType() {
      return PARSER;
    }

    public PrepareResponse getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

    public static final class Builder extends GeneratedMessageV3.Builder<PrepareResponse.Builder>
        implements PrepareResponseOrBuilder {
      private int bitField0_;
      private ByteString dataId_;
      private int prepareStatus_;
      private int selectCompressMode_;
      private int remainedDataLength_;
      private int expectedSliceLength_;

      private Builder() {
        this.dataId_ = ByteString.EMPTY;
        this.prepareStatus_ = 0;
        this.maybeForceBuilderInitialization();
      }

      private Builder(GeneratedMessageV3.BuilderParent parent) {
        super(parent);
        this.dataId_ = ByteString.EMPTY;
        this.prepareStatus_ = 0;
        this.maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
        if (PrepareResponse.alwaysUseFieldBuilders) {
        }

      }

      public final static Descriptors.Descriptor getDescriptor() {
        return MassProtos.internal_static_PrepareResponse_descriptor;
      }

      @Override
      public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return internal_static_PrepareResponse_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                PrepareResponse.class, PrepareResponse.Builder.class);
      }

      public Builder clear() {
        super.clear();
        this.dataId_ = ByteString.EMPTY;
        this.prepareStatus_ = 0;
        this.selectCompressMode_ = 0;
        this.remainedDataLength_ = 0;
        this.expectedSliceLength_ = 0;
        this.bitField0_ &= -32;
        return this;
      }

      public Descriptors.Descriptor getDescriptorForType() {
        return MassProtos.internal_static_PrepareResponse_descriptor;
      }

      public PrepareResponse getDefaultInstanceForType() {
        return PrepareResponse.getDefaultInstance();
      }

      public PrepareResponse build() {
        PrepareResponse result = this.buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        } else {
          return result;
        }
      }

      public PrepareResponse buildPartial() {
        PrepareResponse result = new PrepareResponse(this);
        int from_bitField0_ = this.bitField0_;
        int to_bitField0_ = 0;
        if ((from_bitField0_ & 1) != 0) {
          to_bitField0_ |= 1;
        }

        result.dataId_ = this.dataId_;
        if ((from_bitField0_ & 2) != 0) {
          to_bitField0_ |= 2;
        }

        result.prepareStatus_ = this.prepareStatus_;
        if ((from_bitField0_ & 4) != 0) {
          result.selectCompressMode_ = this.selectCompressMode_;
          to_bitField0_ |= 4;
        }

        if ((from_bitField0_ & 8) != 0) {
          result.remainedDataLength_ = this.remainedDataLength_;
          to_bitField0_ |= 8;
        }

        if ((from_bitField0_ & 16) != 0) {
          result.expectedSliceLength_ = this.expectedSliceLength_;
          to_bitField0_ |= 16;
        }

        result.bitField0_ = to_bitField0_;
        this.onBuilt();
        return result;
      }

      public PrepareResponse.Builder clone() {
        return super.clone();
      }

      public PrepareResponse.Builder setField(Descriptors.FieldDescriptor field, Object value) {
        return super.setField(field, value);
      }

      public PrepareResponse.Builder clearField(Descriptors.FieldDescriptor field) {
        return super.clearField(field);
      }

      public PrepareResponse.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
        return super.clearOneof(oneof);
      }

      public PrepareResponse.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
        return super.setRepeatedField(field, index, value);
      }

      public PrepareResponse.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
        return super.addRepeatedField(field, value);
      }

      public PrepareResponse.Builder mergeFrom(Message other) {
        return other instanceof PrepareResponse ? this.mergeFrom((PrepareResponse) other) : super.mergeFrom(other);
      }

      public PrepareResponse.Builder mergeFrom(PrepareResponse other) {
        if (other == PrepareResponse.getDefaultInstance()) {
          return this;
        } else {
          if (other.hasDataId()) {
            this.setDataId(other.getDataId());
          }

          if (other.hasPrepareStatus()) {
            this.setPrepareStatus(other.getPrepareStatus());
          }

          if (other.hasSelectCompressMode()) {
            this.setSelectCompressMode(other.getSelectCompressMode());
          }

          if (other.hasRemainedDataLength()) {
            this.setRemainedDataLength(other.getRemainedDataLength());
          }

          if (other.hasExpectedSliceLength()) {
            this.setExpectedSliceLength(other.getExpectedSliceLength());
          }

          this.mergeUnknownFields(other.unknownFields);
          this.onChanged();
          return this;
        }
      }

      public final boolean isInitialized() {
        if (!this.hasDataId()) {
          return false;
        } else {
          return this.hasPrepareStatus();
        }
      }

      public PrepareResponse.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        PrepareResponse parsedMessage = null;

        try {
          parsedMessage = PrepareResponse.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (PrepareResponse) e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            this.mergeFrom(parsedMessage);
          }

        }

        return this;
      }

      public boolean hasDataId() {
        return (this.bitField0_ & 1) != 0;
      }

      public ByteString getDataId() {
        return this.dataId_;
      }

      public PrepareResponse.Builder setDataId(ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.dataId_ = value;
          this.bitField0_ |= 1;
          this.onChanged();
          return this;
        }
      }

      public PrepareResponse.Builder clearDataId() {
        this.bitField0_ &= -2;
        this.dataId_ = PrepareResponse.getDefaultInstance().getDataId();
        this.onChanged();
        return this;
      }

      public boolean hasPrepareStatus() {
        return (this.bitField0_ & 2) != 0;
      }

      public CommonProtos.PrepareStatus getPrepareStatus() {
        CommonProtos.PrepareStatus result = CommonProtos.PrepareStatus.valueOf(this.prepareStatus_);
        return result == null ? CommonProtos.PrepareStatus.READY : result;
      }

      public PrepareResponse.Builder setPrepareStatus(CommonProtos.PrepareStatus value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.bitField0_ |= 2;
          this.prepareStatus_ = value.getNumber();
          this.onChanged();
          return this;
        }
      }

      public PrepareResponse.Builder clearPrepareStatus() {
        this.bitField0_ &= -3;
        this.prepareStatus_ = 0;
        this.onChanged();
        return this;
      }

      public boolean hasSelectCompressMode() {
        return (this.bitField0_ & 4) != 0;
      }

      public int getSelectCompressMode() {
        return this.selectCompressMode_;
      }

      public PrepareResponse.Builder setSelectCompressMode(int value) {
        this.selectCompressMode_ = value;
        this.bitField0_ |= 4;
        this.onChanged();
        return this;
      }

      public PrepareResponse.Builder clearSelectCompressMode() {
        this.bitField0_ &= -5;
        this.selectCompressMode_ = 0;
        this.onChanged();
        return this;
      }

      public boolean hasRemainedDataLength() {
        return (this.bitField0_ & 8) != 0;
      }

      public int getRemainedDataLength() {
        return this.remainedDataLength_;
      }

      public PrepareResponse.Builder setRemainedDataLength(int value) {
        this.remainedDataLength_ = value;
        this.bitField0_ |= 8;
        this.onChanged();
        return this;
      }

      public PrepareResponse.Builder clearRemainedDataLength() {
        this.bitField0_ &= -9;
        this.remainedDataLength_ = 0;
        this.onChanged();
        return this;
      }

      public boolean hasExpectedSliceLength() {
        return (this.bitField0_ & 16) != 0;
      }

      public int getExpectedSliceLength() {
        return this.expectedSliceLength_;
      }

      public PrepareResponse.Builder setExpectedSliceLength(int value) {
        this.expectedSliceLength_ = value;
        this.bitField0_ |= 16;
        this.onChanged();
        return this;
      }

      public PrepareResponse.Builder clearExpectedSliceLength() {
        this.bitField0_ &= -17;
        this.expectedSliceLength_ = 0;
        this.onChanged();
        return this;
      }

      public final PrepareResponse.Builder setUnknownFields(UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      public final PrepareResponse.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }
    }
  }

  public interface MassControlOrBuilder
      extends MessageOrBuilder {

    boolean hasOp();

    MassControl.Op getOp();

    boolean hasDataType();

    int getDataType();

    boolean hasDataId();

    ByteString getDataId();
  }

  public static final class MassControl extends GeneratedMessageV3
      implements MassControlOrBuilder {
    public static final int OP_FIELD_NUMBER = 1;
    public static final int DATA_TYPE_FIELD_NUMBER = 2;
    public static final int DATA_ID_FIELD_NUMBER = 3;
    private static final long serialVersionUID = 0L;
    private static final MassControl DEFAULT_INSTANCE = new MassControl();
    @Deprecated
    public static final Parser<MassControl> PARSER = new AbstractParser<MassControl>() {

      public MassControl parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new MassControl(input, extensionRegistry);
      }
    };
    private int op_;
    private int dataType_;
    private ByteString dataId_;
    private int bitField0_;
    private byte memoizedIsInitialized = -1;

    private MassControl(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }

    private MassControl() {
      this.op_ = 1;
      this.dataId_ = ByteString.EMPTY;
    }

    private MassControl(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      if (extensionRegistry == null) throw new NullPointerException();
      UnknownFieldSet.Builder unknowns = UnknownFieldSet.newBuilder();
      boolean done = false;

      try {
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 8: {
              int rawValue = input.readEnum();
              MassControl.Op value = MassControl.Op.valueOf(rawValue);
              if (value == null) {
                unknowns.mergeVarintField(1, rawValue);
              } else {
                this.bitField0_ |= 1;
                this.op_ = rawValue;
              }
              break;
            }
            case 16:
              this.bitField0_ |= 2;
              this.dataType_ = input.readUInt32();
              break;
            case 26:
              this.bitField0_ |= 4;
              this.dataId_ = input.readBytes();
              break;
            default:
              if (!this.parseUnknownField(input, unknowns, extensionRegistry, tag)) {
                done = true;
              }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
      } finally {
        this.unknownFields = unknowns.build();
        this.makeExtensionsImmutable();
      }

    }

    public static final Descriptors.Descriptor getDescriptor() {
      return MassProtos.internal_static_MassControl_descriptor;
    }

    public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return MassProtos.internal_static_MassControl_fieldAccessorTable.ensureFieldAccessorsInitialized(MassControl.class, MassControl.Builder.class);
    }

    public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }

    public boolean hasOp() {
      return (this.bitField0_ & 1) != 0;
    }

    public MassControl.Op getOp() {
      MassControl.Op result = MassControl.Op.valueOf(this.op_);
      return result == null ? MassControl.Op.PAUSE : result;
    }

    public boolean hasDataType() {
      return (this.bitField0_ & 2) != 0;
    }

    public int getDataType() {
      return this.dataType_;
    }

    public boolean hasDataId() {
      return (this.bitField0_ & 4) != 0;
    }

    public ByteString getDataId() {
      return this.dataId_;
    }

    public final boolean isInitialized() {
      byte isInitialized = this.memoizedIsInitialized;
      if (isInitialized == 1) {
        return true;
      } else if (isInitialized == 0) {
        return false;
      } else if (!this.hasOp()) {
        this.memoizedIsInitialized = 0;
        return false;
      } else if (!this.hasDataType()) {
        this.memoizedIsInitialized = 0;
        return false;
      } else if (!this.hasDataId()) {
        this.memoizedIsInitialized = 0;
        return false;
      } else {
        this.memoizedIsInitialized = 1;
        return true;
      }
    }

    public void writeTo(CodedOutputStream output) throws IOException {
      if ((this.bitField0_ & 1) != 0) {
        output.writeEnum(1, this.op_);
      }

      if ((this.bitField0_ & 2) != 0) {
        output.writeUInt32(2, this.dataType_);
      }

      if ((this.bitField0_ & 4) != 0) {
        output.writeBytes(3, this.dataId_);
      }

      this.unknownFields.writeTo(output);
    }

    public int getSerializedSize() {
      int size = this.memoizedSize;
      if (size != -1) {
        return size;
      } else {
        size = 0;
        if ((this.bitField0_ & 1) != 0) {
          size += CodedOutputStream.computeEnumSize(1, this.op_);
        }

        if ((this.bitField0_ & 2) != 0) {
          size += CodedOutputStream.computeUInt32Size(2, this.dataType_);
        }

        if ((this.bitField0_ & 4) != 0) {
          size += CodedOutputStream.computeBytesSize(3, this.dataId_);
        }

        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
      }
    }

    public boolean equals(final Object obj) {
      if (obj == this) {
        return true;
      } else if (!(obj instanceof MassControl)) {
        return super.equals(obj);
      } else {
        MassControl other = (MassControl) obj;
        if (this.hasOp() != other.hasOp()) {
          return false;
        } else if (this.hasOp() && this.op_ != other.op_) {
          return false;
        } else if (this.hasDataType() != other.hasDataType()) {
          return false;
        } else if (this.hasDataType() && this.getDataType() != other.getDataType()) {
          return false;
        } else if (this.hasDataId() != other.hasDataId()) {
          return false;
        } else if (this.hasDataId() && !this.getDataId().equals(other.getDataId())) {
          return false;
        } else {
          return this.unknownFields.equals(other.unknownFields);
        }
      }
    }

    public int hashCode() {
      if (this.memoizedHashCode != 0) {
        return this.memoizedHashCode;
      } else {
        int hash = 41;
        hash = 19 * hash + getDescriptor().hashCode();
        if (this.hasOp()) {
          hash = 37 * hash + 1;
          hash = 53 * hash + this.op_;
        }

        if (this.hasDataType()) {
          hash = 37 * hash + 2;
          hash = 53 * hash + this.getDataType();
        }

        if (this.hasDataId()) {
          hash = 37 * hash + 3;
          hash = 53 * hash + this.getDataId().hashCode();
        }

        hash = 29 * hash + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
      }
    }

    public static MassControl parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static MassControl parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static MassControl parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static MassControl parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static MassControl parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static MassControl parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static MassControl parseFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static MassControl parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static MassControl parseDelimitedFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static MassControl parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static MassControl parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static MassControl parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public MassControl.Builder newBuilderForType() {
      return newBuilder();
    }

    public static MassControl.Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    public static MassControl.Builder newBuilder(MassControl prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public MassControl.Builder toBuilder() {
      return this == DEFAULT_INSTANCE ? new MassControl.Builder() : (new MassControl.Builder()).mergeFrom(this);
    }

    public MassControl.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
      MassControl.Builder builder = new MassControl.Builder(parent);
      return builder;
    }

    public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter parameter) {
      return new MassControl();
    }

    public static MassControl getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static Parser<MassControl> parser() {
      return PARSER;
    }

    public Parser<MassControl> getParserForType() {
      return PARSER;
    }

    public MassControl getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

    public static enum Op implements ProtocolMessageEnum {
      PAUSE(1),
      CANCEL(2),
      ERROR(3);

      public static final int PAUSE_VALUE = 1;
      public static final int CANCEL_VALUE = 2;
      public static final int ERROR_VALUE = 3;
      private static final MassControl.Op[] VALUES = values();
      private static final Internal.EnumLiteMap<Op> internalValueMap = new Internal.EnumLiteMap<Op>() {
        public MassControl.Op findValueByNumber(int number) {
          return MassControl.Op.forNumber(number);
        }
      };
      private final int value;

      private Op(int value) {
        this.value = value;
      }

      @Deprecated
      public static MassControl.Op valueOf(int value) {
        return forNumber(value);
      }

      public static MassControl.Op forNumber(int value) {
        switch (value) {
          case 1:
            return PAUSE;
          case 2:
            return CANCEL;
          case 3:
            return ERROR;
          default:
            return null;
        }
      }

      public static Internal.EnumLiteMap<MassControl.Op> internalGetValueMap() {
        return internalValueMap;
      }

      public final int getNumber() {
        return this.value;
      }

      public final Descriptors.EnumValueDescriptor getValueDescriptor() {
        return getDescriptor().getValues().get(this.ordinal());
      }

      public static final Descriptors.EnumDescriptor getDescriptor() {
        return MassControl.getDescriptor().getEnumTypes().get(0);
      }

      public static MassControl.Op valueOf(Descriptors.EnumValueDescriptor desc) {
        if (desc.getType() != getDescriptor()) {
          throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
        } else {
          return VALUES[desc.getIndex()];
        }
      }

      public final Descriptors.EnumDescriptor getDescriptorForType() {
        return getDescriptor();
      }
    }

    public static final class Builder extends GeneratedMessageV3.Builder<MassControl.Builder>
        implements MassControlOrBuilder {
      private int bitField0_;
      private int op_;
      private int dataType_;
      private ByteString dataId_;

      private Builder() {
        this.op_ = 1;
        this.dataId_ = ByteString.EMPTY;
        this.maybeForceBuilderInitialization();
      }

      private Builder(GeneratedMessageV3.BuilderParent parent) {
        super(parent);
        this.op_ = 1;
        this.dataId_ = ByteString.EMPTY;
        this.maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
        if (MassControl.alwaysUseFieldBuilders) {
        }

      }

      public final static Descriptors.Descriptor getDescriptor() {
        return MassProtos.internal_static_MassControl_descriptor;
      }

      @Override
      public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return internal_static_MassControl_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                MassControl.class, MassControl.Builder.class);
      }

      public Builder clear() {
        super.clear();
        this.op_ = MassProtos.MassControl.Op.PAUSE.getNumber();
        this.bitField0_ &= -2;
        this.dataType_ = 0;
        this.dataId_ = ByteString.EMPTY;
        this.bitField0_ &= -7;
        return this;
      }

      public Descriptors.Descriptor getDescriptorForType() {
        return MassProtos.internal_static_MassControl_descriptor;
      }

      public MassControl getDefaultInstanceForType() {
        return MassControl.getDefaultInstance();
      }

      public MassControl build() {
        MassControl result = this.buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        } else {
          return result;
        }
      }

      public MassControl buildPartial() {
        MassControl result = new MassControl(this);
        int from_bitField0_ = this.bitField0_;
        int to_bitField0_ = 0;
        if ((from_bitField0_ & 1) != 0) {
          to_bitField0_ |= 1;
        }

        result.op_ = this.op_;
        if ((from_bitField0_ & 2) != 0) {
          result.dataType_ = this.dataType_;
          to_bitField0_ |= 2;
        }

        if ((from_bitField0_ & 4) != 0) {
          to_bitField0_ |= 4;
        }

        result.dataId_ = this.dataId_;
        result.bitField0_ = to_bitField0_;
        this.onBuilt();
        return result;
      }

      public MassControl.Builder clone() {
        return super.clone();
      }

      public MassControl.Builder setField(Descriptors.FieldDescriptor field, Object value) {
        return super.setField(field, value);
      }

      public MassControl.Builder clearField(Descriptors.FieldDescriptor field) {
        return super.clearField(field);
      }

      public MassControl.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
        return super.clearOneof(oneof);
      }

      public MassControl.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
        return super.setRepeatedField(field, index, value);
      }

      public MassControl.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
        return super.addRepeatedField(field, value);
      }

      public MassControl.Builder mergeFrom(Message other) {
        return other instanceof MassControl ? this.mergeFrom((MassControl) other) : super.mergeFrom(other);
      }

      public MassControl.Builder mergeFrom(MassControl other) {
        if (other == MassControl.getDefaultInstance()) {
          return this;
        } else {
          if (other.hasOp()) {
            this.setOp(other.getOp());
          }

          if (other.hasDataType()) {
            this.setDataType(other.getDataType());
          }

          if (other.hasDataId()) {
            this.setDataId(other.getDataId());
          }

          this.mergeUnknownFields(other.unknownFields);
          this.onChanged();
          return this;
        }
      }

      public final boolean isInitialized() {
        if (!this.hasOp()) {
          return false;
        } else if (!this.hasDataType()) {
          return false;
        } else {
          return this.hasDataId();
        }
      }

      public MassControl.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        MassControl parsedMessage = null;

        try {
          parsedMessage = MassControl.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (MassControl) e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            this.mergeFrom(parsedMessage);
          }

        }

        return this;
      }

      public boolean hasOp() {
        return (this.bitField0_ & 1) != 0;
      }

      public MassControl.Op getOp() {
        MassControl.Op result = MassControl.Op.valueOf(this.op_);
        return result == null ? MassControl.Op.PAUSE : result;
      }

      public MassControl.Builder setOp(MassControl.Op value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.bitField0_ |= 1;
          this.op_ = value.getNumber();
          this.onChanged();
          return this;
        }
      }

      public MassControl.Builder clearOp() {
        this.bitField0_ &= -2;
        this.op_ = MassControl.Op.PAUSE.getNumber();
        this.onChanged();
        return this;
      }

      public boolean hasDataType() {
        return (this.bitField0_ & 2) != 0;
      }

      public int getDataType() {
        return this.dataType_;
      }

      public MassControl.Builder setDataType(int value) {
        this.dataType_ = value;
        this.bitField0_ |= 2;
        this.onChanged();
        return this;
      }

      public MassControl.Builder clearDataType() {
        this.bitField0_ &= -3;
        this.dataType_ = 0;
        this.onChanged();
        return this;
      }

      public boolean hasDataId() {
        return (this.bitField0_ & 4) != 0;
      }

      public ByteString getDataId() {
        return this.dataId_;
      }

      public MassControl.Builder setDataId(ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.dataId_ = value;
          this.bitField0_ |= 4;
          this.onChanged();
          return this;
        }
      }

      public MassControl.Builder clearDataId() {
        this.bitField0_ &= -5;
        this.dataId_ = MassControl.getDefaultInstance().getDataId();
        this.onChanged();
        return this;
      }

      public final MassControl.Builder setUnknownFields(UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      public final MassControl.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }
    }
  }
}
