package com.xiaomi.dm.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Channel {
    private Channel() {
    }

    public static void registerAllExtensions(com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
    }

    public static final class Message extends com.google.protobuf.GeneratedMessageLite<Message, Message.Builder> implements MessageOrBuilder {
        public static final int MSGTYPE_FIELD_NUMBER = 1;
        public static final int PAYLOAD_FIELD_NUMBER = 2;
        private static final Message DEFAULT_INSTANCE = new Message();
        private static volatile com.google.protobuf.Parser<Message> PARSER;
        private int bitField0_;
        private int msgType_;
        private ByteString payload_ = ByteString.EMPTY;

        static {
            com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(Message.class, DEFAULT_INSTANCE);
        }

        private Message() {
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Message parseDelimitedFrom(InputStream inputStream) throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static Message parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static Builder newBuilder(Message message) {
            return DEFAULT_INSTANCE.createBuilder(message);
        }

        public static Message parseDelimitedFrom(InputStream inputStream, com.google.protobuf.ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static Message parseFrom(ByteBuffer byteBuffer, com.google.protobuf.ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static Message parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static Message parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static Message parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Message parseFrom(byte[] data, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistryLite);
        }

        public static Message parseFrom(InputStream inputStream) throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static Message parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static Message parseFrom(CodedInputStream codedInputStream) throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static Message parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static Message getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static com.google.protobuf.Parser<Message> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void clearMsgType() {
            this.bitField0_ &= -2;
            this.msgType_ = 0;
        }

        private void setMsgType(MsgType value) {
            this.msgType_ = value.getNumber();
            this.bitField0_ |= 1;
        }

        private void clearPayload() {
            this.bitField0_ &= -3;
            this.payload_ = getDefaultInstance().getPayload();
        }

        private void setPayload(ByteString value) {
            value.getClass();
            this.bitField0_ |= 2;
            this.payload_ = value;
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new Message();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    Object[] objects = {"bitField0_", "msgType_", MsgType.internalGetVerifier(), "payload_"};
                    return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u100c\u0000\u0002\u100a\u0001", objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    com.google.protobuf.Parser<Message> tmpParser = PARSER;
                    if (tmpParser == null) {
                        synchronized (Message.class) {
                            tmpParser = PARSER;
                            if (tmpParser == null) {
                                tmpParser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = tmpParser;
                            }
                        }
                    }
                    return tmpParser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        @Override
        public boolean hasMsgType() {
            return (this.bitField0_ & 1) != 0;
        }

        @Override
        public MsgType getMsgType() {
            MsgType result = MsgType.forNumber(this.msgType_);
            return result == null ? MsgType.NOTIFY : result;
        }

        @Override
        public boolean hasPayload() {
            return (this.bitField0_ & 2) != 0;
        }

        @Override
        public ByteString getPayload() {
            return this.payload_;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<Message, Builder> implements MessageOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            public Builder clearMsgType() {
                copyOnWrite();
                this.instance.clearMsgType();
                return this;
            }

            @Override
            public MsgType getMsgType() {
                return this.instance.getMsgType();
            }

            public Builder setMsgType(MsgType value) {
                copyOnWrite();
                this.instance.setMsgType(value);
                return this;
            }

            public Builder clearPayload() {
                copyOnWrite();
                this.instance.clearPayload();
                return this;
            }

            @Override
            public boolean hasPayload() {
                return this.instance.hasPayload();
            }

            @Override
            public ByteString getPayload() {
                return this.instance.getPayload();
            }

            public Builder setPayload(ByteString value) {
                copyOnWrite();
                this.instance.setPayload(value);
                return this;
            }

            @Override
            public boolean hasMsgType() {
                return this.instance.hasMsgType();
            }
        }
    }

    public interface MessageOrBuilder extends MessageLiteOrBuilder {
        boolean hasPayload();

        ByteString getPayload();

        boolean hasMsgType();

        MsgType getMsgType();
    }

    public enum MsgType implements com.google.protobuf.Internal.EnumLite {
        NOTIFY(0),
        NOTIFY_ACK(1),
        CLOUD(10);

        public static final int CLOUD_VALUE = 10;
        public static final int NOTIFY_ACK_VALUE = 1;
        public static final int NOTIFY_VALUE = 0;
        private static final com.google.protobuf.Internal.EnumLiteMap<MsgType> internalValueMap = new com.google.protobuf.Internal.EnumLiteMap<MsgType>() {
            @Override
            public MsgType findValueByNumber(int number) {
                return MsgType.forNumber(number);
            }
        };
        private final int value;

        private MsgType(int value) {
            this.value = value;
        }

        @Deprecated
        public static MsgType valueOf(int number) {
            return forNumber(number);
        }

        public static MsgType forNumber(int number) {
            if (number == 0) {
                return NOTIFY;
            }
            if (number == 1) {
                return NOTIFY_ACK;
            }
            if (number != 10) {
                return null;
            }
            return CLOUD;
        }

        public static com.google.protobuf.Internal.EnumLiteMap<MsgType> internalGetValueMap() {
            return internalValueMap;
        }

        public static com.google.protobuf.Internal.EnumVerifier internalGetVerifier() {
            return MsgTypeVerifier.INSTANCE;
        }

        @Override
        public final int getNumber() {
            return this.value;
        }

        public static final class MsgTypeVerifier implements com.google.protobuf.Internal.EnumVerifier {
            static final com.google.protobuf.Internal.EnumVerifier INSTANCE = new MsgTypeVerifier();

            private MsgTypeVerifier() {
            }

            @Override
            public boolean isInRange(int number) {
                return MsgType.forNumber(number) != null;
            }
        }
    }

    public static final class Cloud extends GeneratedMessageLite<Cloud, Cloud.Builder> implements CloudOrBuilder {
        public static final int DEVICETYPE_FIELD_NUMBER = 3;
        public static final int DID_FIELD_NUMBER = 2;
        public static final int MSGID_FIELD_NUMBER = 4;
        public static final int PAYLOAD_FIELD_NUMBER = 5;
        public static final int UID_FIELD_NUMBER = 1;
        private static final Cloud DEFAULT_INSTANCE = new Cloud();
        private static volatile Parser<Cloud> PARSER;
        private int bitField0_;
        private int deviceType_;
        private String did_ = "";
        private long uid_;
        private String msgId_ = "";
        private ByteString payload_ = ByteString.EMPTY;

        static {
            GeneratedMessageLite.registerDefaultInstance(Cloud.class, DEFAULT_INSTANCE);
        }

        private Cloud() {
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Cloud parseDelimitedFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static Cloud parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static Builder newBuilder(Cloud prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static Cloud parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static Cloud parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static Cloud parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static Cloud parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static Cloud parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Cloud parseFrom(byte[] data, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistryLite);
        }

        public static Cloud parseFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static Cloud parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static Cloud parseFrom(CodedInputStream codedInputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static Cloud parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static Cloud getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<Cloud> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void clearUid() {
            this.bitField0_ &= -2;
            this.uid_ = 0;
        }

        private void setUid(long value) {
            this.bitField0_ |= 1;
            this.uid_ = value;
        }

        private void clearDid() {
            this.bitField0_ &= -3;
            this.did_ = getDefaultInstance().getDid();
        }

        private void setDid(String value) {
            value.getClass();
            this.bitField0_ |= 2;
            this.did_ = value;
        }

        private void setDidBytes(ByteString value) {
            this.did_ = value.toStringUtf8();
            this.bitField0_ |= 2;
        }

        private void clearDeviceType() {
            this.bitField0_ &= -5;
            this.deviceType_ = 0;
        }

        private void setDeviceType(int value) {
            this.bitField0_ |= 4;
            this.deviceType_ = value;
        }

        private void clearMsgId() {
            this.bitField0_ &= -9;
            this.msgId_ = getDefaultInstance().getMsgId();
        }

        private void setMsgId(String value) {
            value.getClass();
            this.bitField0_ |= 8;
            this.msgId_ = value;
        }

        private void setMsgIdBytes(ByteString value) {
            this.msgId_ = value.toStringUtf8();
            this.bitField0_ |= 8;
        }

        private void clearPayload() {
            this.bitField0_ &= -17;
            this.payload_ = getDefaultInstance().getPayload();
        }

        private void setPayload(ByteString value) {
            value.getClass();
            this.bitField0_ |= 16;
            this.payload_ = value;
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new Cloud();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    Object[] objects = {"bitField0_", "uid_", "did_", "deviceType_", "msgId_", "payload_"};
                    return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0005\u0000\u0001\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u1002\u0000\u0002\u1008\u0001\u0003\u1004\u0002\u0004\u1008\u0003\u0005\u100a\u0004", objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<Cloud> tmpParser = PARSER;
                    if (tmpParser == null) {
                        synchronized (Cloud.class) {
                            tmpParser = PARSER;
                            if (tmpParser == null) {
                                tmpParser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = tmpParser;
                            }
                        }
                    }
                    return tmpParser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        @Override
        public boolean hasUid() {
            return (this.bitField0_ & 1) != 0;
        }

        @Override
        public long getUid() {
            return this.uid_;
        }

        @Override
        public boolean hasDid() {
            return (this.bitField0_ & 2) != 0;
        }

        @Override
        public String getDid() {
            return this.did_;
        }

        @Override
        public ByteString getDidBytes() {
            return ByteString.copyFromUtf8(this.did_);
        }

        @Override
        public boolean hasDeviceType() {
            return (this.bitField0_ & 4) != 0;
        }

        @Override
        public int getDeviceType() {
            return this.deviceType_;
        }

        @Override
        public boolean hasMsgId() {
            return (this.bitField0_ & 8) != 0;
        }

        @Override
        public String getMsgId() {
            return this.msgId_;
        }

        @Override
        public ByteString getMsgIdBytes() {
            return ByteString.copyFromUtf8(this.msgId_);
        }

        @Override
        public boolean hasPayload() {
            return (this.bitField0_ & 16) != 0;
        }

        @Override
        public ByteString getPayload() {
            return this.payload_;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<Cloud, Builder> implements CloudOrBuilder {
            private Builder() {
                super(Cloud.DEFAULT_INSTANCE);
            }

            public Builder clearUid() {
                copyOnWrite();
                this.instance.clearUid();
                return this;
            }

            @Override
            public boolean hasUid() {
                return this.instance.hasUid();
            }

            @Override
            public long getUid() {
                return this.instance.getUid();
            }

            public Builder setUid(long value) {
                copyOnWrite();
                this.instance.setUid(value);
                return this;
            }

            public Builder clearDid() {
                copyOnWrite();
                this.instance.clearDid();
                return this;
            }

            @Override
            public boolean hasDid() {
                return this.instance.hasDid();
            }

            @Override
            public String getDid() {
                return this.instance.getDid();
            }

            @Override
            public ByteString getDidBytes() {
                return this.instance.getDidBytes();
            }

            public Builder setDid(String value) {
                copyOnWrite();
                this.instance.setDid(value);
                return this;
            }

            public Builder setDidBytes(ByteString value) {
                copyOnWrite();
                this.instance.setDidBytes(value);
                return this;
            }

            public Builder clearDeviceType() {
                copyOnWrite();
                this.instance.clearDeviceType();
                return this;
            }

            @Override
            public boolean hasDeviceType() {
                return this.instance.hasDeviceType();
            }

            @Override
            public int getDeviceType() {
                return this.instance.getDeviceType();
            }

            public Builder setDeviceType(int value) {
                copyOnWrite();
                this.instance.setDeviceType(value);
                return this;
            }

            public Builder clearMsgId() {
                copyOnWrite();
                this.instance.clearMsgId();
                return this;
            }

            @Override
            public boolean hasMsgId() {
                return this.instance.hasMsgId();
            }

            @Override
            public String getMsgId() {
                return this.instance.getMsgId();
            }

            @Override
            public ByteString getMsgIdBytes() {
                return this.instance.getMsgIdBytes();
            }

            public Builder setMsgId(String value) {
                copyOnWrite();
                this.instance.setMsgId(value);
                return this;
            }

            public Builder setMsgIdBytes(ByteString value) {
                copyOnWrite();
                this.instance.setMsgIdBytes(value);
                return this;
            }

            public Builder clearPayload() {
                copyOnWrite();
                this.instance.clearPayload();
                return this;
            }

            @Override
            public boolean hasPayload() {
                return this.instance.hasPayload();
            }

            @Override
            public ByteString getPayload() {
                return this.instance.getPayload();
            }

            public Builder setPayload(ByteString value) {
                copyOnWrite();
                this.instance.setPayload(value);
                return this;
            }
        }
    }

    public interface CloudOrBuilder extends MessageLiteOrBuilder {
        boolean hasUid();

        long getUid();

        boolean hasDid();

        String getDid();

        ByteString getDidBytes();

        boolean hasDeviceType();

        int getDeviceType();

        boolean hasMsgId();

        String getMsgId();

        ByteString getMsgIdBytes();

        boolean hasPayload();

        ByteString getPayload();
    }

    public enum NotifyType implements com.google.protobuf.Internal.EnumLite {
        DEVICE(0),
        FAMILY(1);

        public static final int DEVICE_VALUE = 0;
        public static final int FAMILY_VALUE = 1;
        private static final com.google.protobuf.Internal.EnumLiteMap<NotifyType> internalValueMap = new com.google.protobuf.Internal.EnumLiteMap<NotifyType>() {
            @Override
            public NotifyType findValueByNumber(int number) {
                return NotifyType.forNumber(number);
            }
        };
        private final int value;

        private NotifyType(int value) {
            this.value = value;
        }

        @Deprecated
        public static NotifyType valueOf(int number) {
            return forNumber(number);
        }

        public static NotifyType forNumber(int number) {
            if (number == 0) {
                return DEVICE;
            }
            if (number != 1) {
                return null;
            }
            return FAMILY;
        }

        public static com.google.protobuf.Internal.EnumLiteMap<NotifyType> internalGetValueMap() {
            return internalValueMap;
        }

        public static com.google.protobuf.Internal.EnumVerifier internalGetVerifier() {
            return NotifyTypeVerifier.INSTANCE;
        }

        @Override
        public final int getNumber() {
            return this.value;
        }

        public static final class NotifyTypeVerifier implements com.google.protobuf.Internal.EnumVerifier {
            static final com.google.protobuf.Internal.EnumVerifier INSTANCE = new NotifyTypeVerifier();

            private NotifyTypeVerifier() {
            }

            @Override
            public boolean isInRange(int number) {
                return NotifyType.forNumber(number) != null;
            }
        }
    }

    public static final class Notify extends GeneratedMessageLite<Notify, Notify.Builder> implements NotifyOrBuilder {
        public static final int BIZCODE_FIELD_NUMBER = 6;
        public static final int DID_FIELD_NUMBER = 2;
        public static final int NOTIFYTYPE_FIELD_NUMBER = 7;
        public static final int PAYLOAD_FIELD_NUMBER = 9;
        public static final int RETRYTIMES_FIELD_NUMBER = 5;
        public static final int SUBTYPE_FIELD_NUMBER = 8;
        public static final int UID_FIELD_NUMBER = 1;
        public static final int WATERPOINT_FIELD_NUMBER = 4;
        private static final Notify DEFAULT_INSTANCE = new Notify();
        private static volatile Parser<Notify> PARSER;
        private int bitField0_;
        private int bizCode_;
        private String did_ = "";
        private int notifyType_;
        private ByteString payload_ = ByteString.EMPTY;
        private int retryTimes_;
        private String subType_ = "";
        private long uid_;
        private long waterPoint_;

        static {
            GeneratedMessageLite.registerDefaultInstance(Notify.class, DEFAULT_INSTANCE);
        }

        private Notify() {
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Notify parseDelimitedFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static Notify parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static Builder newBuilder(Notify prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static Notify parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static Notify parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static Notify parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static Notify parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static Notify parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Notify parseFrom(byte[] data, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistryLite);
        }

        public static Notify parseFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static Notify parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static Notify parseFrom(CodedInputStream codedInputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static Notify parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static Notify getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<Notify> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void clearUid() {
            this.bitField0_ &= -2;
            this.uid_ = 0;
        }

        private void setUid(long value) {
            this.bitField0_ |= 1;
            this.uid_ = value;
        }

        private void clearDid() {
            this.bitField0_ &= -3;
            this.did_ = getDefaultInstance().getDid();
        }

        private void setDid(String value) {
            value.getClass();
            this.bitField0_ |= 2;
            this.did_ = value;
        }

        private void setDidBytes(ByteString value) {
            this.did_ = value.toStringUtf8();
            this.bitField0_ |= 2;
        }

        private void clearWaterPoint() {
            this.bitField0_ &= -5;
            this.waterPoint_ = 0;
        }

        private void setWaterPoint(long value) {
            this.bitField0_ |= 4;
            this.waterPoint_ = value;
        }

        private void clearRetryTimes() {
            this.bitField0_ &= -9;
            this.retryTimes_ = 0;
        }

        private void setRetryTimes(int value) {
            this.bitField0_ |= 8;
            this.retryTimes_ = value;
        }

        private void clearBizCode() {
            this.bitField0_ &= -17;
            this.bizCode_ = 0;
        }

        private void setBizCode(int value) {
            this.bitField0_ |= 16;
            this.bizCode_ = value;
        }

        private void clearNotifyType() {
            this.bitField0_ &= -33;
            this.notifyType_ = 0;
        }

        private void setNotifyType(NotifyType value) {
            this.notifyType_ = value.getNumber();
            this.bitField0_ |= 32;
        }

        private void clearSubType() {
            this.bitField0_ &= -65;
            this.subType_ = getDefaultInstance().getSubType();
        }

        private void setSubType(String value) {
            value.getClass();
            this.bitField0_ |= 64;
            this.subType_ = value;
        }

        private void setSubTypeBytes(ByteString value) {
            this.subType_ = value.toStringUtf8();
            this.bitField0_ |= 64;
        }

        private void clearPayload() {
            this.bitField0_ &= -129;
            this.payload_ = getDefaultInstance().getPayload();
        }

        private void setPayload(ByteString value) {
            value.getClass();
            this.bitField0_ |= 128;
            this.payload_ = value;
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new Notify();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    Object[] objects = {"bitField0_", "uid_", "did_", "waterPoint_", "retryTimes_", "bizCode_", "notifyType_", NotifyType.internalGetVerifier(), "subType_", "payload_"};
                    return newMessageInfo(DEFAULT_INSTANCE, "\u0001\b\u0000\u0001\u0001\t\b\u0000\u0000\u0000\u0001\u1002\u0000\u0002\u1008\u0001\u0004\u1002\u0002\u0005\u1004\u0003\u0006\u1004\u0004\u0007\u100c\u0005\b\u1008\u0006\t\u100a\u0007", objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<Notify> tmpParser = PARSER;
                    if (tmpParser == null) {
                        synchronized (Notify.class) {
                            tmpParser = PARSER;
                            if (tmpParser == null) {
                                tmpParser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = tmpParser;
                            }
                        }
                    }
                    return tmpParser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        @Override
        public boolean hasUid() {
            return (this.bitField0_ & 1) != 0;
        }

        @Override
        public long getUid() {
            return this.uid_;
        }

        @Override
        public boolean hasDid() {
            return (this.bitField0_ & 2) != 0;
        }

        @Override
        public String getDid() {
            return this.did_;
        }

        @Override
        public ByteString getDidBytes() {
            return ByteString.copyFromUtf8(this.did_);
        }

        @Override
        public boolean hasWaterPoint() {
            return (this.bitField0_ & 4) != 0;
        }

        @Override
        public long getWaterPoint() {
            return this.waterPoint_;
        }

        @Override
        public boolean hasRetryTimes() {
            return (this.bitField0_ & 8) != 0;
        }

        @Override
        public int getRetryTimes() {
            return this.retryTimes_;
        }

        @Override
        public boolean hasBizCode() {
            return (this.bitField0_ & 16) != 0;
        }

        @Override
        public int getBizCode() {
            return this.bizCode_;
        }

        @Override
        public boolean hasNotifyType() {
            return (this.bitField0_ & 32) != 0;
        }

        @Override
        public NotifyType getNotifyType() {
            NotifyType result = NotifyType.forNumber(this.notifyType_);
            return result == null ? NotifyType.DEVICE : result;
        }

        @Override
        public boolean hasSubType() {
            return (this.bitField0_ & 64) != 0;
        }

        @Override
        public String getSubType() {
            return this.subType_;
        }

        @Override
        public ByteString getSubTypeBytes() {
            return ByteString.copyFromUtf8(this.subType_);
        }

        @Override
        public boolean hasPayload() {
            return (this.bitField0_ & 128) != 0;
        }

        @Override
        public ByteString getPayload() {
            return this.payload_;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<Notify, Builder> implements NotifyOrBuilder {
            private Builder() {
                super(Notify.DEFAULT_INSTANCE);
            }

            public Builder clearUid() {
                copyOnWrite();
                this.instance.clearUid();
                return this;
            }

            @Override
            public boolean hasUid() {
                return this.instance.hasUid();
            }

            @Override
            public long getUid() {
                return this.instance.getUid();
            }

            public Builder setUid(long value) {
                copyOnWrite();
                this.instance.setUid(value);
                return this;
            }

            public Builder clearDid() {
                copyOnWrite();
                this.instance.clearDid();
                return this;
            }

            @Override
            public boolean hasDid() {
                return this.instance.hasDid();
            }

            @Override
            public String getDid() {
                return this.instance.getDid();
            }

            @Override
            public ByteString getDidBytes() {
                return this.instance.getDidBytes();
            }

            public Builder setDid(String value) {
                copyOnWrite();
                this.instance.setDid(value);
                return this;
            }

            public Builder setDidBytes(ByteString value) {
                copyOnWrite();
                this.instance.setDidBytes(value);
                return this;
            }

            public Builder clearWaterPoint() {
                copyOnWrite();
                this.instance.clearWaterPoint();
                return this;
            }

            @Override
            public boolean hasWaterPoint() {
                return this.instance.hasWaterPoint();
            }

            @Override
            public long getWaterPoint() {
                return this.instance.getWaterPoint();
            }

            public Builder setWaterPoint(long value) {
                copyOnWrite();
                this.instance.setWaterPoint(value);
                return this;
            }

            public Builder clearRetryTimes() {
                copyOnWrite();
                this.instance.clearRetryTimes();
                return this;
            }

            @Override
            public boolean hasRetryTimes() {
                return this.instance.hasRetryTimes();
            }

            @Override
            public int getRetryTimes() {
                return this.instance.getRetryTimes();
            }

            public Builder setRetryTimes(int value) {
                copyOnWrite();
                this.instance.setRetryTimes(value);
                return this;
            }

            public Builder clearBizCode() {
                copyOnWrite();
                this.instance.clearBizCode();
                return this;
            }

            @Override
            public boolean hasBizCode() {
                return this.instance.hasBizCode();
            }

            @Override
            public int getBizCode() {
                return this.instance.getBizCode();
            }

            public Builder setBizCode(int value) {
                copyOnWrite();
                this.instance.setBizCode(value);
                return this;
            }

            public Builder clearNotifyType() {
                copyOnWrite();
                this.instance.clearNotifyType();
                return this;
            }

            @Override
            public boolean hasNotifyType() {
                return this.instance.hasNotifyType();
            }

            @Override
            public NotifyType getNotifyType() {
                return this.instance.getNotifyType();
            }

            public Builder setNotifyType(NotifyType value) {
                copyOnWrite();
                this.instance.setNotifyType(value);
                return this;
            }

            public Builder clearSubType() {
                copyOnWrite();
                this.instance.clearSubType();
                return this;
            }

            @Override
            public boolean hasSubType() {
                return this.instance.hasSubType();
            }

            @Override
            public String getSubType() {
                return this.instance.getSubType();
            }

            @Override
            public ByteString getSubTypeBytes() {
                return this.instance.getSubTypeBytes();
            }

            public Builder setSubType(String value) {
                copyOnWrite();
                this.instance.setSubType(value);
                return this;
            }

            public Builder setSubTypeBytes(ByteString value) {
                copyOnWrite();
                this.instance.setSubTypeBytes(value);
                return this;
            }

            public Builder clearPayload() {
                copyOnWrite();
                this.instance.clearPayload();
                return this;
            }

            @Override
            public boolean hasPayload() {
                return this.instance.hasPayload();
            }

            @Override
            public ByteString getPayload() {
                return this.instance.getPayload();
            }

            public Builder setPayload(ByteString value) {
                copyOnWrite();
                this.instance.setPayload(value);
                return this;
            }
        }
    }

    public interface NotifyOrBuilder extends MessageLiteOrBuilder {
        boolean hasUid();

        long getUid();

        boolean hasDid();

        String getDid();

        ByteString getDidBytes();

        boolean hasWaterPoint();

        long getWaterPoint();

        boolean hasRetryTimes();

        int getRetryTimes();

        boolean hasBizCode();

        int getBizCode();

        boolean hasNotifyType();

        NotifyType getNotifyType();

        boolean hasSubType();

        String getSubType();

        ByteString getSubTypeBytes();

        boolean hasPayload();

        ByteString getPayload();
    }
}
