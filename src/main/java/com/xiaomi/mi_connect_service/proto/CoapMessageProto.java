package com.xiaomi.mi_connect_service.proto;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class CoapMessageProto {

    private CoapMessageProto() {}

    public enum CoapMessageType
            implements Internal.EnumLite {
        /**
         * <code>READ = 0;</code>
         */
        READ(0),
        /**
         * <code>WRITE = 1;</code>
         */
        WRITE(1),
        /**
         * <code>NOTIFY = 2;</code>
         */
        NOTIFY(2),
        UNRECOGNIZED(-1),
        ;

        /**
         * <code>READ = 0;</code>
         */
        public static final int READ_VALUE = 0;
        /**
         * <code>WRITE = 1;</code>
         */
        public static final int WRITE_VALUE = 1;
        /**
         * <code>NOTIFY = 2;</code>
         */
        public static final int NOTIFY_VALUE = 2;


        @Override
        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        /**
         * @param value The number of the enum to look for.
         * @return The enum associated with the given number.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static CoapMessageType valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static CoapMessageType forNumber(int value) {
            switch (value) {
                case 0:
                    return READ;
                case 1:
                    return WRITE;
                case 2:
                    return NOTIFY;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<CoapMessageType> internalGetValueMap() {
            return internalValueMap;
        }

        private static final Internal.EnumLiteMap<CoapMessageType> internalValueMap =
                new Internal.EnumLiteMap<CoapMessageType>() {
                    @Override
                    public CoapMessageType findValueByNumber(int number) {
                        return CoapMessageType.forNumber(number);
                    }
                };

        public static Internal.EnumVerifier internalGetVerifier() {
            return CoapMessageTypeVerifier.INSTANCE;
        }

        public static final class CoapMessageTypeVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier INSTANCE = new CoapMessageTypeVerifier();

            private CoapMessageTypeVerifier() {}

            @Override
            public boolean isInRange(int number) {
                return CoapMessageType.forNumber(number) != null;
            }
        }

        private final int value;

        private CoapMessageType(int value) {
            this.value = value;
        }
    }

    public static final class CoapMessages extends
            GeneratedMessageLite<
                    CoapMessages, CoapMessages.Builder> implements
            CoapMessagesOrBuilder {
        private CoapMessages() {
            messages_ = emptyProtobufList();
        }

        public static final int MESSAGES_FIELD_NUMBER = 1;

        private static volatile Parser<CoapMessages> PARSER;

        private Internal.ProtobufList<CoapMessage> messages_;

        /**
         * <code>repeated CoapMessage messages = 1;</code>
         */
        @Override
        public List<CoapMessage> getMessagesList() {
            return messages_;
        }

        /**
         * <code>repeated CoapMessage messages = 1;</code>
         */
        public List<? extends CoapMessageOrBuilder>
        getMessagesOrBuilderList() {
            return messages_;
        }

        /**
         * <code>repeated CoapMessage messages = 1;</code>
         */
        @Override
        public int getMessagesCount() {
            return messages_.size();
        }
        /**
         * <code>repeated CoapMessage messages = 1;</code>
         */
        @Override
        public CoapMessage getMessages(int index) {
            return messages_.get(index);
        }

        /**
         * <code>repeated CoapMessage messages = 1;</code>
         */
        public CoapMessageOrBuilder getMessagesOrBuilder(
                int index) {
            return messages_.get(index);
        }

        private void ensureMessagesIsMutable() {
            Internal.ProtobufList<CoapMessage> tmp = messages_;
            if (!tmp .isModifiable()) {
                messages_ =
                        GeneratedMessageLite.mutableCopy(tmp);
            }
        }

        /**
         * <code>repeated CoapMessage messages = 1;</code>
         */
        public static void appendMessage(CoapMessages self, CoapMessage value) {
            value.getClass();
            self.ensureMessagesIsMutable();
            self.messages_.add(value);
        }

        /**
         * <code>repeated CoapMessage messages = 1;</code>
         */
        public static void appendAllMessages(
                CoapMessages self,
                Iterable<? extends CoapMessage> values) {
            self.ensureMessagesIsMutable();
            AbstractMessageLite.addAll(values, self.messages_);
        }

        /**
         * <code>repeated CoapMessage messages = 1;</code>
         */
        public static void clearAllMessages(CoapMessages self) {
            self.messages_ = emptyProtobufList();
        }

        /**
         * <code>repeated CoapMessage messages = 1;</code>
         */
        public static void removeMessageAt(
                CoapMessages self,
                int index) {
            self.ensureMessagesIsMutable();
            self.messages_.remove(index);
        }

        /**
         * <code>repeated CoapMessage messages = 1;</code>
         */
        public static void setMessages(
                CoapMessages self,
                int index, CoapMessage value) {
            value.getClass();
            self.ensureMessagesIsMutable();
            self.messages_.set(index, value);
        }

        /**
         * <code>repeated CoapMessage messages = 1;</code>
         */
        public static void insertMessage(
                CoapMessages self,
                int index, CoapMessage value) {
            value.getClass();
            self.ensureMessagesIsMutable();
            self.messages_.add(index, value);
        }

        public static CoapMessages parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }

        public static CoapMessages parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        CoapMessages, Builder> implements
                CoapMessagesOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>repeated CoapMessage messages = 1;</code>
             */
            @Override
            public List<CoapMessage> getMessagesList() {
                return Collections.unmodifiableList(
                        instance.getMessagesList());
            }

            /**
             * <code>repeated CoapMessage messages = 1;</code>
             */
            @Override
            public int getMessagesCount() {
                return instance.getMessagesCount();
            }/**
             * <code>repeated CoapMessage messages = 1;</code>
             */
            @Override
            public CoapMessage getMessages(int index) {
                return instance.getMessages(index);
            }

            /**
             * <code>repeated CoapMessage messages = 1;</code>
             */
            public Builder setMessages(
                    int index, CoapMessage value) {
                copyOnWrite();
                CoapMessages.setMessages(instance, index, value);
                return this;
            }

            /**
             * <code>repeated CoapMessage messages = 1;</code>
             */
            public Builder setMessages(
                    int index,
                    CoapMessage.Builder builderForValue) {
                copyOnWrite();
                CoapMessages.setMessages(instance, index, builderForValue.build());
                return this;
            }
            /**
             * <code>repeated CoapMessage messages = 1;</code>
             */
            public Builder addMessages(CoapMessage value) {
                copyOnWrite();
                CoapMessages.appendMessage(instance, value);
                return this;
            }
            /**
             * <code>repeated CoapMessage messages = 1;</code>
             */
            public Builder addMessages(
                    int index, CoapMessage value) {
                copyOnWrite();
                CoapMessages.insertMessage(instance, index, value);
                return this;
            }
            /**
             * <code>repeated CoapMessage messages = 1;</code>
             */
            public Builder addMessages(
                    CoapMessage.Builder builderForValue) {
                copyOnWrite();
                CoapMessages.appendMessage(instance, builderForValue.build());
                return this;
            }
            /**
             * <code>repeated CoapMessage messages = 1;</code>
             */
            public Builder addMessages(
                    int index,
                    CoapMessage.Builder builderForValue) {
                copyOnWrite();
                CoapMessages.insertMessage(instance, index, builderForValue.build());
                return this;
            }
            /**
             * <code>repeated CoapMessage messages = 1;</code>
             */
            public Builder addAllMessages(
                    Iterable<? extends CoapMessage> values) {
                copyOnWrite();
                CoapMessages.appendAllMessages(instance, values);
                return this;
            }
            /**
             * <code>repeated CoapMessage messages = 1;</code>
             */
            public Builder clearMessages() {
                copyOnWrite();
                CoapMessages.clearAllMessages(instance);
                return this;
            }
            /**
             * <code>repeated CoapMessage messages = 1;</code>
             */
            public Builder removeMessages(int index) {
                copyOnWrite();
                CoapMessages.removeMessageAt(instance, index);
                return this;
            }
        }
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        public final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new CoapMessages();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "messages_",
                            CoapMessage.class,
                    };
                    String info =
                            "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<CoapMessages> parser = PARSER;
                    if (parser == null) {
                        synchronized (CoapMessages.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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


        private static final CoapMessages DEFAULT_INSTANCE;
        static {
            DEFAULT_INSTANCE = new CoapMessages();
            GeneratedMessageLite.registerDefaultInstance(
                    CoapMessages.class, DEFAULT_INSTANCE);
        }

        public static CoapMessages getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }
        public static CoapMessages parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static CoapMessages parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static CoapMessages parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static CoapMessages parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static CoapMessages parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static CoapMessages parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static CoapMessages parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static CoapMessages parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static CoapMessages parseFrom(CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static CoapMessages parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(CoapMessages prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static com.google.protobuf.Parser<CoapMessages> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface CoapMessagesOrBuilder extends MessageLiteOrBuilder {
        CoapMessage getMessages(int index);

        int getMessagesCount();

        List<CoapMessage> getMessagesList();
    }

    public static final class CoapMessage extends
            GeneratedMessageLite<
                    CoapMessage, CoapMessage.Builder> implements
            CoapMessageOrBuilder {
        private CoapMessage() {
            value_ = ByteString.EMPTY;
            idHash_ = ByteString.EMPTY;
        }

        private static volatile Parser<CoapMessage> PARSER;

        public static final int TYPE_FIELD_NUMBER = 1;
        private int type_;

        /**
         * <code>CoapMessageType type = 1;</code>
         * @return The enum numeric value on the wire for type.
         */
        @Override
        public int getTypeValue() {
            return type_;
        }
        /**
         * <code>CoapMessageType type = 1;</code>
         * @return The type.
         */
        @Override
        public CoapMessageType getType() {
            CoapMessageType result = CoapMessageType.forNumber(type_);
            return result == null ? CoapMessageType.UNRECOGNIZED : result;
        }
        /**
         * <code>CoapMessageType type = 1;</code>
         * @param value The enum numeric value on the wire for type to set.
         */
        private void setTypeValue(int value) {
            type_ = value;
        }
        /**
         * <code>CoapMessageType type = 1;</code>
         * @param value The type to set.
         */
        private void setType(CoapMessageType value) {
            type_ = value.getNumber();
        }

        public static void storeTypeValue(int value, CoapMessage self) {
            self.setTypeValue(value);
        }

        public static void storeType(CoapMessage self, CoapMessageType value) {
            self.setType(value);
        }

        /**
         * <code>CoapMessageType type = 1;</code>
         */
        public static void resetType(CoapMessage self) {
            self.type_ = 0;
        }

        public static final int TARGETID_FIELD_NUMBER = 2;
        private int targetId_;
        /**
         * <code>int32 targetId = 2;</code>
         */
        @Override
        public int getTargetId() {
            return targetId_;
        }
        /**
         * <code>int32 targetId = 2;</code>
         */
        private void setTargetId(int value) {

            targetId_ = value;
        }

        public static void storeTargetId(int value, CoapMessage self) {
            self.setTargetId(value);
        }

        /**
         * <code>int32 targetId = 2;</code>
         */
        public static void resetTargetId(CoapMessage self) {

            self.targetId_ = 0;
        }

        public static final int VALUE_FIELD_NUMBER = 3;
        private ByteString value_;
        /**
         * <code>bytes value = 3;</code>
         */
        @Override
        public ByteString getValue() {
            return value_;
        }
        /**
         * <code>bytes value = 3;</code>
         */
        private void setValue(ByteString value) {
            value.getClass();
            value_ = value;
        }

        public static void storeValue(CoapMessage self, ByteString value) {
            self.setValue(value);
        }

        /**
         * <code>bytes value = 3;</code>
         */
        public static void resetValue(CoapMessage self) {

            self.value_ = getDefaultInstance().getValue();
        }

        public static final int IP_FIELD_NUMBER = 4;
        private int ip_;
        /**
         * <code>int32 ip = 4;</code>
         */
        @Override
        public int getIp() {
            return ip_;
        }
        /**
         * <code>int32 ip = 4;</code>
         */
        private void setIp(int value) {

            ip_ = value;
        }

        public static void storeIp(int value, CoapMessage self) {
            self.setIp(value);
        }

        /**
         * <code>int32 ip = 4;</code>
         */
        public static void resetIp(CoapMessage self) {

            self.ip_ = 0;
        }

        public static final int PORT_FIELD_NUMBER = 5;
        private int port_;
        /**
         * <code>int32 port = 5;</code>
         */
        @Override
        public int getPort() {
            return port_;
        }
        /**
         * <code>int32 port = 5;</code>
         */
        private void setPort(int value) {

            port_ = value;
        }

        public static void storePort(int value, CoapMessage self) {
            self.setPort(value);
        }

        /**
         * <code>int32 port = 5;</code>
         */
        public static void resetPort(CoapMessage self) {

            self.port_ = 0;
        }

        public static final int IDHASH_FIELD_NUMBER = 6;
        private ByteString idHash_;
        /**
         * <code>bytes idHash = 6;</code>
         */
        @Override
        public ByteString getIdHash() {
            return idHash_;
        }
        /**
         * <code>bytes idHash = 6;</code>
         */
        private void setIdHash(ByteString value) {
            value.getClass();
            idHash_ = value;
        }

        public static void storeIdHash(CoapMessage self, ByteString value) {
            self.setIdHash(value);
        }

        /**
         * <code>bytes idHash = 6;</code>
         */
        public static void resetIdHash(CoapMessage self) {

            self.idHash_ = getDefaultInstance().getIdHash();
        }

        public static CoapMessage parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static CoapMessage parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        CoapMessage, Builder> implements
                CoapMessageOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>CoapMessageType type = 1;</code>
             * @return The enum numeric value on the wire for type.
             */
            @Override
            public int getTypeValue() {
                return instance.getTypeValue();
            }
            /**
             * <code>CoapMessageType type = 1;</code>
             * @param value The enum numeric value on the wire for type to set.
             * @return This builder for chaining.
             */
            public Builder setTypeValue(int value) {
                copyOnWrite();
                CoapMessage.storeTypeValue(value, instance);
                return this;
            }
            /**
             * <code>CoapMessageType type = 1;</code>
             * @return The type.
             */
            @Override
            public CoapMessageType getType() {
                return instance.getType();
            }
            /**
             * <code>CoapMessageType type = 1;</code>
             * @param value The type to set.
             * @return This builder for chaining.
             */
            public Builder setType(CoapMessageType value) {
                copyOnWrite();
                CoapMessage.storeType(instance, value);
                return this;
            }

            /**
             * <code>CoapMessageType type = 1;</code>
             * @return This builder for chaining.
             */
            public Builder clearType() {
                copyOnWrite();
                CoapMessage.resetType(instance);
                return this;
            }

            /**
             * <code>int32 targetId = 2;</code>
             */
            @Override
            public int getTargetId() {
                return instance.getTargetId();
            }
            /**
             * <code>int32 targetId = 2;</code>
             * @param value The targetId to set.
             * @return This builder for chaining.
             */
            public Builder setTargetId(int value) {
                copyOnWrite();
                CoapMessage.storeTargetId(value, instance);
                return this;
            }
            /**
             * <code>int32 targetId = 2;</code>
             * @return This builder for chaining.
             */
            public Builder clearTargetId() {
                copyOnWrite();
                CoapMessage.resetTargetId(instance);
                return this;
            }

            /**
             * <code>bytes value = 3;</code>
             */
            @Override
            public ByteString getValue() {
                return instance.getValue();
            }
            /**
             * <code>bytes value = 3;</code>
             * @param value The value to set.
             * @return This builder for chaining.
             */
            public Builder setValue(ByteString value) {
                copyOnWrite();
                CoapMessage.storeValue(instance, value);
                return this;
            }
            /**
             * <code>bytes value = 3;</code>
             * @return This builder for chaining.
             */
            public Builder clearValue() {
                copyOnWrite();
                CoapMessage.resetValue(instance);
                return this;
            }

            /**
             * <code>int32 ip = 4;</code>
             */
            @Override
            public int getIp() {
                return instance.getIp();
            }
            /**
             * <code>int32 ip = 4;</code>
             * @param value The ip to set.
             * @return This builder for chaining.
             */
            public Builder setIp(int value) {
                copyOnWrite();
                CoapMessage.storeIp(value, instance);
                return this;
            }
            /**
             * <code>int32 ip = 4;</code>
             * @return This builder for chaining.
             */
            public Builder clearIp() {
                copyOnWrite();
                CoapMessage.resetIp(instance);
                return this;
            }

            /**
             * <code>int32 port = 5;</code>
             */
            @Override
            public int getPort() {
                return instance.getPort();
            }
            /**
             * <code>int32 port = 5;</code>
             * @param value The port to set.
             * @return This builder for chaining.
             */
            public Builder setPort(int value) {
                copyOnWrite();
                CoapMessage.storePort(value, instance);
                return this;
            }
            /**
             * <code>int32 port = 5;</code>
             * @return This builder for chaining.
             */
            public Builder clearPort() {
                copyOnWrite();
                CoapMessage.resetPort(instance);
                return this;
            }

            /**
             * <code>bytes idHash = 6;</code>
             */
            @Override
            public ByteString getIdHash() {
                return instance.getIdHash();
            }
            /**
             * <code>bytes idHash = 6;</code>
             * @param value The idHash to set.
             * @return This builder for chaining.
             */
            public Builder setIdHash(ByteString value) {
                copyOnWrite();
                CoapMessage.storeIdHash(instance, value);
                return this;
            }
            /**
             * <code>bytes idHash = 6;</code>
             * @return This builder for chaining.
             */
            public Builder clearIdHash() {
                copyOnWrite();
                CoapMessage.resetIdHash(instance);
                return this;
            }
        }
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        public final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new CoapMessage();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "type_",
                            "targetId_",
                            "value_",
                            "ip_",
                            "port_",
                            "idHash_",
                    };
                    String info =
                            "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001\f\u0002" +
                                    "\u0004\u0003\n\u0004\u0004\u0005\u0004\u0006\n";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<CoapMessage> parser = PARSER;
                    if (parser == null) {
                        synchronized (CoapMessage.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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


        private static final CoapMessage DEFAULT_INSTANCE;
        static {
            DEFAULT_INSTANCE = new CoapMessage();
            GeneratedMessageLite.registerDefaultInstance(
                    CoapMessage.class, DEFAULT_INSTANCE);
        }

        public static CoapMessage getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }
        public static CoapMessage parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static CoapMessage parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static CoapMessage parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static CoapMessage parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static CoapMessage parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static CoapMessage parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static CoapMessage parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static CoapMessage parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static CoapMessage parseFrom(CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static CoapMessage parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(CoapMessage prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static com.google.protobuf.Parser<CoapMessage> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface CoapMessageOrBuilder extends MessageLiteOrBuilder {
        ByteString getIdHash();

        int getIp();

        int getPort();

        int getTargetId();

        CoapMessageType getType();

        int getTypeValue();

        ByteString getValue();
    }

    public static final class CoapResponses extends
            GeneratedMessageLite<
                    CoapResponses, CoapResponses.Builder> implements
            CoapResponsesOrBuilder {
        private CoapResponses() {
            responses_ = emptyProtobufList();
        }

        public static final int RESPONSES_FIELD_NUMBER = 1;

        private static volatile Parser<CoapResponses> PARSER;

        private Internal.ProtobufList<CoapResponse> responses_;

        /**
         * <code>repeated CoapResponse responses = 1;</code>
         */
        @Override
        public List<CoapResponse> getResponsesList() {
            return responses_;
        }

        /**
         * <code>repeated CoapResponse responses = 1;</code>
         */
        public List<? extends CoapResponseOrBuilder>
        getResponsesOrBuilderList() {
            return responses_;
        }

        /**
         * <code>repeated CoapResponse responses = 1;</code>
         */
        @Override
        public int getResponsesCount() {
            return responses_.size();
        }
        /**
         * <code>repeated CoapResponse responses = 1;</code>
         */
        @Override
        public CoapResponse getResponses(int index) {
            return responses_.get(index);
        }

        /**
         * <code>repeated CoapResponse responses = 1;</code>
         */
        public CoapResponseOrBuilder getResponsesOrBuilder(
                int index) {
            return responses_.get(index);
        }

        private void ensureResponsesIsMutable() {
            Internal.ProtobufList<CoapResponse> tmp = responses_;
            if (!tmp .isModifiable()) {
                responses_ =
                        GeneratedMessageLite.mutableCopy(tmp);
            }
        }

        /**
         * <code>repeated CoapResponse responses = 1;</code>
         */
        public static void appendResponse(CoapResponses self, CoapResponse value) {
            value.getClass();
            self.ensureResponsesIsMutable();
            self.responses_.add(value);
        }

        /**
         * <code>repeated CoapResponse responses = 1;</code>
         */
        public static void appendAllResponses(
                CoapResponses self,
                Iterable<? extends CoapResponse> values) {
            self.ensureResponsesIsMutable();
            AbstractMessageLite.addAll(values, self.responses_);
        }

        /**
         * <code>repeated CoapResponse responses = 1;</code>
         */
        public static void clearAllResponses(CoapResponses self) {
            self.responses_ = emptyProtobufList();
        }

        /**
         * <code>repeated CoapResponse responses = 1;</code>
         */
        public static void removeResponseAt(
                CoapResponses self,
                int index) {
            self.ensureResponsesIsMutable();
            self.responses_.remove(index);
        }

        /**
         * <code>repeated CoapResponse responses = 1;</code>
         */
        public static void setResponses(
                CoapResponses self,
                int index, CoapResponse value) {
            value.getClass();
            self.ensureResponsesIsMutable();
            self.responses_.set(index, value);
        }

        /**
         * <code>repeated CoapResponse responses = 1;</code>
         */
        public static void insertResponse(
                CoapResponses self,
                int index, CoapResponse value) {
            value.getClass();
            self.ensureResponsesIsMutable();
            self.responses_.add(index, value);
        }

        public static CoapResponses parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }

        public static CoapResponses parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        CoapResponses, Builder> implements
                CoapResponsesOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>repeated CoapResponse responses = 1;</code>
             */
            @Override
            public List<CoapResponse> getResponsesList() {
                return Collections.unmodifiableList(
                        instance.getResponsesList());
            }

            /**
             * <code>repeated CoapResponse responses = 1;</code>
             */
            @Override
            public int getResponsesCount() {
                return instance.getResponsesCount();
            }/**
             * <code>repeated CoapResponse responses = 1;</code>
             */
            @Override
            public CoapResponse getResponses(int index) {
                return instance.getResponses(index);
            }

            /**
             * <code>repeated CoapResponse responses = 1;</code>
             */
            public Builder setResponses(
                    int index, CoapResponse value) {
                copyOnWrite();
                CoapResponses.setResponses(instance, index, value);
                return this;
            }

            /**
             * <code>repeated CoapResponse responses = 1;</code>
             */
            public Builder setResponses(
                    int index,
                    CoapResponse.Builder builderForValue) {
                copyOnWrite();
                CoapResponses.setResponses(instance, index, builderForValue.build());
                return this;
            }
            /**
             * <code>repeated CoapResponse responses = 1;</code>
             */
            public Builder addResponses(CoapResponse value) {
                copyOnWrite();
                CoapResponses.appendResponse(instance, value);
                return this;
            }
            /**
             * <code>repeated CoapResponse responses = 1;</code>
             */
            public Builder addResponses(
                    int index, CoapResponse value) {
                copyOnWrite();
                CoapResponses.insertResponse(instance, index, value);
                return this;
            }
            /**
             * <code>repeated CoapResponse responses = 1;</code>
             */
            public Builder addResponses(
                    CoapResponse.Builder builderForValue) {
                copyOnWrite();
                CoapResponses.appendResponse(instance, builderForValue.build());
                return this;
            }
            /**
             * <code>repeated CoapResponse responses = 1;</code>
             */
            public Builder addResponses(
                    int index,
                    CoapResponse.Builder builderForValue) {
                copyOnWrite();
                CoapResponses.insertResponse(instance, index, builderForValue.build());
                return this;
            }
            /**
             * <code>repeated CoapResponse responses = 1;</code>
             */
            public Builder addAllResponses(
                    Iterable<? extends CoapResponse> values) {
                copyOnWrite();
                CoapResponses.appendAllResponses(instance, values);
                return this;
            }
            /**
             * <code>repeated CoapResponse responses = 1;</code>
             */
            public Builder clearResponses() {
                copyOnWrite();
                CoapResponses.clearAllResponses(instance);
                return this;
            }
            /**
             * <code>repeated CoapResponse responses = 1;</code>
             */
            public Builder removeResponses(int index) {
                copyOnWrite();
                CoapResponses.removeResponseAt(instance, index);
                return this;
            }
        }
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        public final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new CoapResponses();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "responses_",
                            CoapResponse.class,
                    };
                    String info =
                            "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<CoapResponses> parser = PARSER;
                    if (parser == null) {
                        synchronized (CoapResponses.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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


        private static final CoapResponses DEFAULT_INSTANCE;
        static {
            DEFAULT_INSTANCE = new CoapResponses();
            GeneratedMessageLite.registerDefaultInstance(
                    CoapResponses.class, DEFAULT_INSTANCE);
        }

        public static CoapResponses getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }
        public static CoapResponses parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static CoapResponses parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static CoapResponses parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static CoapResponses parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static CoapResponses parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static CoapResponses parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static CoapResponses parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static CoapResponses parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static CoapResponses parseFrom(CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static CoapResponses parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(CoapResponses prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static com.google.protobuf.Parser<CoapResponses> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface CoapResponsesOrBuilder extends MessageLiteOrBuilder {
        CoapResponse getResponses(int index);

        int getResponsesCount();

        List<CoapResponse> getResponsesList();
    }

    public static final class CoapResponse extends
            GeneratedMessageLite<
                    CoapResponse, CoapResponse.Builder> implements
            CoapResponseOrBuilder {
        private CoapResponse() {
            value_ = ByteString.EMPTY;
        }

        private static volatile Parser<CoapResponse> PARSER;

        public static final int TYPE_FIELD_NUMBER = 1;
        private int type_;

        /**
         * <code>CoapMessageType type = 1;</code>
         * @return The enum numeric value on the wire for type.
         */
        @Override
        public int getTypeValue() {
            return type_;
        }
        /**
         * <code>CoapMessageType type = 1;</code>
         * @return The type.
         */
        @Override
        public CoapMessageType getType() {
            CoapMessageType result = CoapMessageType.forNumber(type_);
            return result == null ? CoapMessageType.UNRECOGNIZED : result;
        }
        /**
         * <code>CoapMessageType type = 1;</code>
         * @param value The enum numeric value on the wire for type to set.
         */
        private void setTypeValue(int value) {
            type_ = value;
        }
        /**
         * <code>CoapMessageType type = 1;</code>
         * @param value The type to set.
         */
        private void setType(CoapMessageType value) {
            type_ = value.getNumber();
        }

        public static void storeTypeValue(int value, CoapResponse self) {
            self.setTypeValue(value);
        }

        public static void storeType(CoapResponse self, CoapMessageType value) {
            self.setType(value);
        }

        /**
         * <code>CoapMessageType type = 1;</code>
         */
        public static void resetType(CoapResponse self) {
            self.type_ = 0;
        }

        public static final int TARGETID_FIELD_NUMBER = 2;
        private int targetId_;
        /**
         * <code>int32 targetId = 2;</code>
         */
        @Override
        public int getTargetId() {
            return targetId_;
        }
        /**
         * <code>int32 targetId = 2;</code>
         */
        private void setTargetId(int value) {

            targetId_ = value;
        }

        public static void storeTargetId(int value, CoapResponse self) {
            self.setTargetId(value);
        }

        /**
         * <code>int32 targetId = 2;</code>
         */
        public static void resetTargetId(CoapResponse self) {

            self.targetId_ = 0;
        }

        public static final int SUCCESS_FIELD_NUMBER = 3;
        private boolean success_;
        /**
         * <code>bool success = 3;</code>
         */
        @Override
        public boolean getSuccess() {
            return success_;
        }
        /**
         * <code>bool success = 3;</code>
         */
        private void setSuccess(boolean value) {

            success_ = value;
        }

        public static void storeSuccess(CoapResponse self, boolean value) {
            self.setSuccess(value);
        }

        /**
         * <code>bool success = 3;</code>
         */
        public static void resetSuccess(CoapResponse self) {

            self.success_ = false;
        }

        public static final int HASVALUE_FIELD_NUMBER = 4;
        private boolean hasValue_;
        /**
         * <code>bool hasValue = 4;</code>
         */
        @Override
        public boolean getHasValue() {
            return hasValue_;
        }
        /**
         * <code>bool hasValue = 4;</code>
         */
        private void setHasValue(boolean value) {

            hasValue_ = value;
        }

        public static void storeHasValue(CoapResponse self, boolean value) {
            self.setHasValue(value);
        }

        /**
         * <code>bool hasValue = 4;</code>
         */
        public static void resetHasValue(CoapResponse self) {

            self.hasValue_ = false;
        }

        public static final int VALUE_FIELD_NUMBER = 5;
        private ByteString value_;
        /**
         * <code>bytes value = 5;</code>
         */
        @Override
        public ByteString getValue() {
            return value_;
        }
        /**
         * <code>bytes value = 5;</code>
         */
        private void setValue(ByteString value) {
            value.getClass();
            value_ = value;
        }

        public static void storeValue(CoapResponse self, ByteString value) {
            self.setValue(value);
        }

        /**
         * <code>bytes value = 5;</code>
         */
        public static void resetValue(CoapResponse self) {

            self.value_ = getDefaultInstance().getValue();
        }

        public static CoapResponse parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static CoapResponse parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        CoapResponse, Builder> implements
                CoapResponseOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>CoapMessageType type = 1;</code>
             * @return The enum numeric value on the wire for type.
             */
            @Override
            public int getTypeValue() {
                return instance.getTypeValue();
            }
            /**
             * <code>CoapMessageType type = 1;</code>
             * @param value The enum numeric value on the wire for type to set.
             * @return This builder for chaining.
             */
            public Builder setTypeValue(int value) {
                copyOnWrite();
                CoapResponse.storeTypeValue(value, instance);
                return this;
            }
            /**
             * <code>CoapMessageType type = 1;</code>
             * @return The type.
             */
            @Override
            public CoapMessageType getType() {
                return instance.getType();
            }
            /**
             * <code>CoapMessageType type = 1;</code>
             * @param value The type to set.
             * @return This builder for chaining.
             */
            public Builder setType(CoapMessageType value) {
                copyOnWrite();
                CoapResponse.storeType(instance, value);
                return this;
            }

            /**
             * <code>CoapMessageType type = 1;</code>
             * @return This builder for chaining.
             */
            public Builder clearType() {
                copyOnWrite();
                CoapResponse.resetType(instance);
                return this;
            }

            /**
             * <code>int32 targetId = 2;</code>
             */
            @Override
            public int getTargetId() {
                return instance.getTargetId();
            }
            /**
             * <code>int32 targetId = 2;</code>
             * @param value The targetId to set.
             * @return This builder for chaining.
             */
            public Builder setTargetId(int value) {
                copyOnWrite();
                CoapResponse.storeTargetId(value, instance);
                return this;
            }
            /**
             * <code>int32 targetId = 2;</code>
             * @return This builder for chaining.
             */
            public Builder clearTargetId() {
                copyOnWrite();
                CoapResponse.resetTargetId(instance);
                return this;
            }

            /**
             * <code>bool success = 3;</code>
             */
            @Override
            public boolean getSuccess() {
                return instance.getSuccess();
            }
            /**
             * <code>bool success = 3;</code>
             * @param value The success to set.
             * @return This builder for chaining.
             */
            public Builder setSuccess(boolean value) {
                copyOnWrite();
                CoapResponse.storeSuccess(instance, value);
                return this;
            }
            /**
             * <code>bool success = 3;</code>
             * @return This builder for chaining.
             */
            public Builder clearSuccess() {
                copyOnWrite();
                CoapResponse.resetSuccess(instance);
                return this;
            }

            /**
             * <code>bool hasValue = 4;</code>
             */
            @Override
            public boolean getHasValue() {
                return instance.getHasValue();
            }
            /**
             * <code>bool hasValue = 4;</code>
             * @param value The hasValue to set.
             * @return This builder for chaining.
             */
            public Builder setHasValue(boolean value) {
                copyOnWrite();
                CoapResponse.storeHasValue(instance, value);
                return this;
            }
            /**
             * <code>bool hasValue = 4;</code>
             * @return This builder for chaining.
             */
            public Builder clearHasValue() {
                copyOnWrite();
                CoapResponse.resetHasValue(instance);
                return this;
            }

            /**
             * <code>bytes value = 5;</code>
             */
            @Override
            public ByteString getValue() {
                return instance.getValue();
            }
            /**
             * <code>bytes value = 5;</code>
             * @param value The value to set.
             * @return This builder for chaining.
             */
            public Builder setValue(ByteString value) {
                copyOnWrite();
                CoapResponse.storeValue(instance, value);
                return this;
            }
            /**
             * <code>bytes value = 5;</code>
             * @return This builder for chaining.
             */
            public Builder clearValue() {
                copyOnWrite();
                CoapResponse.resetValue(instance);
                return this;
            }
        }
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        public final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new CoapResponse();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "type_",
                            "targetId_",
                            "success_",
                            "hasValue_",
                            "value_",
                    };
                    String info =
                            "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\f\u0002" +
                                    "\u0004\u0003\u0007\u0004\u0007\u0005\n";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<CoapResponse> parser = PARSER;
                    if (parser == null) {
                        synchronized (CoapResponse.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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


        private static final CoapResponse DEFAULT_INSTANCE;
        static {
            DEFAULT_INSTANCE = new CoapResponse();
            GeneratedMessageLite.registerDefaultInstance(
                    CoapResponse.class, DEFAULT_INSTANCE);
        }

        public static CoapResponse getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static CoapResponse parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static CoapResponse parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static CoapResponse parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static CoapResponse parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static CoapResponse parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static CoapResponse parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static CoapResponse parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static CoapResponse parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static CoapResponse parseFrom(CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static CoapResponse parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(CoapResponse prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static com.google.protobuf.Parser<CoapResponse> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface CoapResponseOrBuilder extends MessageLiteOrBuilder {
        boolean getHasValue();

        boolean getSuccess();

        int getTargetId();

        CoapMessageType getType();

        int getTypeValue();

        ByteString getValue();
    }


    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistryLite registry) {
    }
}
