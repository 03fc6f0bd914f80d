package com.xiaomi.mi_connect_service.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class HandShakeProto {
    private HandShakeProto() {

    }

    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistryLite registry) {
    }

    /**
     * Protobuf enum {@code HandShakeMessage.MessageType}
     */
    public enum MessageType
            implements com.google.protobuf.Internal.EnumLite {
        /**
         * <code>ClientHello = 0;</code>
         */
        ClientHello(0),
        /**
         * Auth = 1;
         */
        Auth(1),
        Alert(2),
        UNRECOGNIZED(-1);

        /**
         * <code>ClientHello = 0;</code>
         */
        public static final int ClientHello_VALUE = 0;
        /**
         * <code>Auth = 1;</code>
         */
        public static final int Auth_VALUE = 1;
        public static final int Alert_VALUE = 2;


        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new java.lang.IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @java.lang.Deprecated
        public static MessageType valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static MessageType forNumber(int value) {
            switch (value) {
                case 0:
                    return ClientHello;
                case 1:
                    return Auth;
                case 2:
                    return Alert;
                default:
                    return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<MessageType>
        internalGetValueMap() {
            return internalValueMap;
        }

        private static final com.google.protobuf.Internal.EnumLiteMap<
                MessageType> internalValueMap =
                new com.google.protobuf.Internal.EnumLiteMap<MessageType>() {
                    public MessageType findValueByNumber(int number) {
                        return MessageType.forNumber(number);
                    }
                };

        public static com.google.protobuf.Internal.EnumVerifier
        internalGetVerifier() {
            return MessageTypeVerifier.INSTANCE;
        }

        public static final class MessageTypeVerifier implements
                com.google.protobuf.Internal.EnumVerifier {
            static final com.google.protobuf.Internal.EnumVerifier INSTANCE =
                    new MessageTypeVerifier();

            private MessageTypeVerifier() {
            }

            public boolean isInRange(int number) {
                return MessageType.forNumber(number) != null;
            }
        };

        private final int value;

        private MessageType(int value) {
            this.value = value;
        }
    }

    /**
     * Protobuf type {@code HandShakeMessage}
     */
    public static final class HandShakeMessage extends
            GeneratedMessageLite<HandShakeMessage,
                    HandShakeMessage.Builder> implements
            HandShakeMessageOrBuilder {
        private HandShakeMessage() {
            sessionId_ = "";
            publicKey_ = com.google.protobuf.ByteString.EMPTY;
            cert_ = "";
            hashData_ = com.google.protobuf.ByteString.EMPTY;
            encryptedSign_ = com.google.protobuf.ByteString.EMPTY;
        }

        public static final int SESSIONID_FIELD_NUMBER = 1;
        private String sessionId_;

        private void clearSessionId() {

            sessionId_ = getDefaultInstance().getSessionId();
        }

        public static void clearSessionIdOf(HandShakeMessage instance) {
            instance.clearSessionId();
        }

        /**
         * <code>string sessionId = 1;</code>
         *
         * @return The sessionId.
         */
        @Override
        public String getSessionId() {
            return sessionId_;
        }

        /**
         * <code>string sessionId = 1;</code>
         *
         * @return The bytes for sessionId.
         */
        @Override
        public com.google.protobuf.ByteString
        getSessionIdBytes() {
            return com.google.protobuf.ByteString.copyFromUtf8(sessionId_);
        }

        /**
         * <code>string sessionId = 1;</code>
         *
         * @param value The sessionId to set.
         */
        private void setSessionId(
                String value) {
            value.getClass();

            sessionId_ = value;
        }

        public static void setSessionIdOf(HandShakeMessage instance, String value) {
            instance.setSessionId(value);
        }

        /**
         * <code>string sessionId = 1;</code>
         *
         * @param value The bytes for sessionId to set.
         */
        private void setSessionIdBytes(
                com.google.protobuf.ByteString value) {
            checkByteStringIsUtf8(value);
            sessionId_ = value.toStringUtf8();
        }

        public static void setSessionIdBytesOf(HandShakeMessage instance, com.google.protobuf.ByteString value) {
            instance.setSessionIdBytes(value);
        }

        public static final int TYPE_FIELD_NUMBER = 2;
        private int type_;

        /**
         * <code>.HandShakeMessage.MessageType type = 2;</code>
         *
         * @return The enum numeric value on the wire for type.
         */
        @Override
        public int getTypeValue() {
            return type_;
        }

        private void setTypeValue(int value) {
            type_ = value;
        }

        public static void setTypeValueOf(HandShakeMessage instance, int value) {
            instance.setTypeValue(value);
        }

        /**
         * <code>.HandShakeMessage.MessageType type = 2;</code>
         *
         * @return The type.
         */
        @Override
        public MessageType getType() {
            MessageType result = MessageType.forNumber(type_);
            return result == null ? MessageType.UNRECOGNIZED : result;
        }

        /**
         * <code>.HandShakeMessage.MessageType type = 2;</code>
         *
         * @param value The type to set.
         */
        private void setType(MessageType value) {
            type_ = value.getNumber();
        }

        public static void setTypeOf(HandShakeMessage instance, MessageType value) {
            instance.setType(value);
        }

        /**
         * <code>.HandShakeMessage.MessageType type = 2;</code>
         */
        private void clearType() {

            type_ = 0;
        }

        public static void clearTypeOf(HandShakeMessage instance) {
            instance.clearType();
        }

        public static final int PUBLICKEY_FIELD_NUMBER = 3;
        private com.google.protobuf.ByteString publicKey_;

        /**
         * <code>bytes publicKey = 3;</code>
         *
         * @return The publicKey.
         */
        @Override
        public com.google.protobuf.ByteString getPublicKey() {
            return publicKey_;
        }

        /**
         * <code>bytes publicKey = 3;</code>
         *
         * @param value The publicKey to set.
         */
        private void setPublicKey(com.google.protobuf.ByteString value) {
            value.getClass();

            publicKey_ = value;
        }

        public static void setPublicKeyOf(HandShakeMessage instance, com.google.protobuf.ByteString value) {
            instance.setPublicKey(value);
        }

        /**
         * <code>bytes publicKey = 3;</code>
         */
        private void clearPublicKey() {

            publicKey_ = getDefaultInstance().getPublicKey();
        }

        public static void clearPublicKeyOf(HandShakeMessage instance) {
            instance.clearPublicKey();
        }

        public static final int CERT_FIELD_NUMBER = 4;
        private String cert_;

        /**
         * <code>string cert = 4;</code>
         *
         * @return The cert.
         */
        @Override
        public String getCert() {
            return cert_;
        }

        /**
         * <code>string cert = 4;</code>
         *
         * @return The bytes for cert.
         */
        @Override
        public com.google.protobuf.ByteString
        getCertBytes() {
            return com.google.protobuf.ByteString.copyFromUtf8(cert_);
        }

        /**
         * <code>string cert = 4;</code>
         *
         * @param value The cert to set.
         */
        private void setCert(
                String value) {
            value.getClass();

            cert_ = value;
        }

        public static void setCertOf(HandShakeMessage instance, String value) {
            instance.setCert(value);
        }

        /**
         * <code>string cert = 4;</code>
         *
         * @param value The bytes for cert to set.
         */
        private void setCertBytes(
                com.google.protobuf.ByteString value) {
            checkByteStringIsUtf8(value);
            cert_ = value.toStringUtf8();
        }

        public static void setCertBytesOf(HandShakeMessage instance, com.google.protobuf.ByteString value) {
            instance.setCertBytes(value);
        }

        /**
         * <code>string cert = 4;</code>
         */
        private void clearCert() {

            cert_ = getDefaultInstance().getCert();
        }

        public static void clearCertOf(HandShakeMessage instance) {
            instance.clearCert();
        }

        public static final int AUTHSTATUS_FIELD_NUMBER = 5;
        private int authStatus_;

        /**
         * <code>int32 authStatus = 5;</code>
         *
         * @return The authStatus.
         */
        @Override
        public int getAuthStatus() {
            return authStatus_;
        }

        /**
         * <code>int32 authStatus = 5;</code>
         *
         * @param value The authStatus to set.
         */
        private void setAuthStatus(int value) {

            authStatus_ = value;
        }

        public static void setAuthStatusOf(HandShakeMessage instance, int value) {
            instance.setAuthStatus(value);
        }

        /**
         * <code>int32 authStatus = 5;</code>
         */
        private void clearAuthStatus() {

            authStatus_ = 0;
        }

        public static void clearAuthStatusOf(HandShakeMessage instance) {
            instance.clearAuthStatus();
        }

        public static final int VERIFYTYPE_FIELD_NUMBER = 6;
        private int verifyType_;

        /**
         * <code>int32 verifyType = 6;</code>
         *
         * @return The verifyType.
         */
        @Override
        public int getVerifyType() {
            return verifyType_;
        }

        /**
         * <code>int32 verifyType = 6;</code>
         *
         * @param value The verifyType to set.
         */
        private void setVerifyType(int value) {

            verifyType_ = value;
        }

        public static void setVerifyTypeOf(HandShakeMessage instance, int value) {
            instance.setVerifyType(value);
        }

        /**
         * <code>int32 verifyType = 6;</code>
         */
        private void clearVerifyType() {

            verifyType_ = 0;
        }

        public static void clearVerifyTypeOf(HandShakeMessage instance) {
            instance.clearVerifyType();
        }

        public static final int HASHDATA_FIELD_NUMBER = 14;
        private com.google.protobuf.ByteString hashData_;

        /**
         * <code>bytes hashData = 14;</code>
         *
         * @return The hashData.
         */
        @Override
        public com.google.protobuf.ByteString getHashData() {
            return hashData_;
        }

        /**
         * <code>bytes hashData = 14;</code>
         *
         * @param value The hashData to set.
         */
        private void setHashData(com.google.protobuf.ByteString value) {
            value.getClass();

            hashData_ = value;
        }

        public static void setHashDataOf(HandShakeMessage instance, com.google.protobuf.ByteString value) {
            instance.setHashData(value);
        }

        /**
         * <code>bytes hashData = 14;</code>
         */
        private void clearHashData() {

            hashData_ = getDefaultInstance().getHashData();
        }

        public static void clearHashDataOf(HandShakeMessage instance) {
            instance.clearHashData();
        }

        public static final int ENCRYPTEDSIGN_FIELD_NUMBER = 15;
        private com.google.protobuf.ByteString encryptedSign_;

        /**
         * <code>bytes encryptedSign = 15;</code>
         *
         * @return The encryptedSign.
         */
        @Override
        public com.google.protobuf.ByteString getEncryptedSign() {
            return encryptedSign_;
        }

        /**
         * <code>bytes encryptedSign = 15;</code>
         *
         * @param value The encryptedSign to set.
         */
        private void setEncryptedSign(com.google.protobuf.ByteString value) {
            value.getClass();

            encryptedSign_ = value;
        }

        public static void setEncryptedSignOf(HandShakeMessage instance, com.google.protobuf.ByteString value) {
            instance.setEncryptedSign(value);
        }

        /**
         * <code>bytes encryptedSign = 15;</code>
         */
        private void clearEncryptedSign() {

            encryptedSign_ = getDefaultInstance().getEncryptedSign();
        }

        public static void clearEncryptedSignOf(HandShakeMessage instance) {
            instance.clearEncryptedSign();
        }

        public static HandShakeMessage parseFrom(
                java.nio.ByteBuffer data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }

        public static HandShakeMessage parseFrom(
                java.nio.ByteBuffer data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static HandShakeMessage parseFrom(
                com.google.protobuf.ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }

        public static HandShakeMessage parseFrom(
                com.google.protobuf.ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static HandShakeMessage parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }

        public static HandShakeMessage parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static HandShakeMessage parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }

        public static HandShakeMessage parseFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static HandShakeMessage parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static HandShakeMessage parseDelimitedFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static HandShakeMessage parseFrom(
                com.google.protobuf.CodedInputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }

        public static HandShakeMessage parseFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(HandShakeMessage prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        /**
         * Protobuf type {@code HandShakeMessage}
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        HandShakeMessage, Builder> implements
                HandShakeMessageOrBuilder {
            public Builder(int unused) {
                this();
            }

            // Construct using HandShakeProto.HandShakeMessage.newBuilder()
            private Builder() {
                super(defaultInstance());
            }


            /**
             * <code>string sessionId = 1;</code>
             *
             * @return The sessionId.
             */
            @Override

            public java.lang.String getSessionId() {
                return instance.getSessionId();
            }

            /**
             * <code>string sessionId = 1;</code>
             *
             * @return The bytes for sessionId.
             */
            @Override

            public com.google.protobuf.ByteString
            getSessionIdBytes() {
                return instance.getSessionIdBytes();
            }

            /**
             * <code>string sessionId = 1;</code>
             *
             * @param value The sessionId to set.
             * @return This builder for chaining.
             */
            public Builder setSessionId(
                    String value) {
                copyOnWrite();
                instance.setSessionId(value);
                return this;
            }

            /**
             * <code>string sessionId = 1;</code>
             *
             * @return This builder for chaining.
             */
            public Builder clearSessionId() {
                copyOnWrite();
                instance.clearSessionId();
                return this;
            }

            /**
             * <code>string sessionId = 1;</code>
             *
             * @param value The bytes for sessionId to set.
             * @return This builder for chaining.
             */
            public Builder setSessionIdBytes(
                    com.google.protobuf.ByteString value) {
                copyOnWrite();
                instance.setSessionIdBytes(value);
                return this;
            }

            /**
             * <code>.HandShakeMessage.MessageType type = 2;</code>
             *
             * @return The enum numeric value on the wire for type.
             */
            @Override
            public int getTypeValue() {
                return instance.getTypeValue();
            }

            /**
             * <code>.HandShakeMessage.MessageType type = 2;</code>
             *
             * @param value The enum numeric value on the wire for type to set.
             * @return This builder for chaining.
             */
            public Builder setTypeValue(int value) {
                copyOnWrite();
                instance.setTypeValue(value);
                return this;
            }

            /**
             * <code>.HandShakeMessage.MessageType type = 2;</code>
             *
             * @return The type.
             */
            @Override
            public MessageType getType() {
                return instance.getType();
            }

            /**
             * <code>.HandShakeMessage.MessageType type = 2;</code>
             *
             * @param value The type to set.
             * @return This builder for chaining.
             */
            public Builder setType(MessageType value) {
                copyOnWrite();
                instance.setType(value);
                return this;
            }

            /**
             * <code>.HandShakeMessage.MessageType type = 2;</code>
             *
             * @return This builder for chaining.
             */
            public Builder clearType() {
                copyOnWrite();
                instance.clearType();
                return this;
            }

            /**
             * <code>bytes publicKey = 3;</code>
             *
             * @return The publicKey.
             */
            @Override
            public com.google.protobuf.ByteString getPublicKey() {
                return instance.getPublicKey();
            }

            /**
             * <code>bytes publicKey = 3;</code>
             *
             * @param value The publicKey to set.
             * @return This builder for chaining.
             */
            public Builder setPublicKey(com.google.protobuf.ByteString value) {
                copyOnWrite();
                instance.setPublicKey(value);
                return this;
            }

            /**
             * <code>bytes publicKey = 3;</code>
             *
             * @return This builder for chaining.
             */
            public Builder clearPublicKey() {
                copyOnWrite();
                instance.clearPublicKey();
                return this;
            }

            /**
             * <code>string cert = 4;</code>
             *
             * @return The cert.
             */
            @Override

            public String getCert() {
                return instance.getCert();
            }

            /**
             * <code>string cert = 4;</code>
             *
             * @return The bytes for cert.
             */
            @Override

            public com.google.protobuf.ByteString
            getCertBytes() {
                return instance.getCertBytes();
            }

            /**
             * <code>string cert = 4;</code>
             *
             * @param value The cert to set.
             * @return This builder for chaining.
             */
            public Builder setCert(
                    String value) {
                copyOnWrite();
                instance.setCert(value);
                return this;
            }

            /**
             * <code>string cert = 4;</code>
             *
             * @return This builder for chaining.
             */
            public Builder clearCert() {
                copyOnWrite();
                instance.clearCert();
                return this;
            }

            /**
             * <code>string cert = 4;</code>
             *
             * @param value The bytes for cert to set.
             * @return This builder for chaining.
             */
            public Builder setCertBytes(
                    com.google.protobuf.ByteString value) {
                copyOnWrite();
                instance.setCertBytes(value);
                return this;
            }

            /**
             * <code>int32 authStatus = 5;</code>
             *
             * @return The authStatus.
             */
            @Override
            public int getAuthStatus() {
                return instance.getAuthStatus();
            }

            /**
             * <code>int32 authStatus = 5;</code>
             *
             * @param value The authStatus to set.
             * @return This builder for chaining.
             */
            public Builder setAuthStatus(int value) {
                copyOnWrite();
                instance.setAuthStatus(value);
                return this;
            }

            /**
             * <code>int32 authStatus = 5;</code>
             *
             * @return This builder for chaining.
             */
            public Builder clearAuthStatus() {
                copyOnWrite();
                instance.clearAuthStatus();
                return this;
            }

            /**
             * <code>int32 verifyType = 6;</code>
             *
             * @return The verifyType.
             */
            @Override
            public int getVerifyType() {
                return instance.getVerifyType();
            }

            /**
             * <code>int32 verifyType = 6;</code>
             *
             * @param value The verifyType to set.
             * @return This builder for chaining.
             */
            public Builder setVerifyType(int value) {
                copyOnWrite();
                instance.setVerifyType(value);
                return this;
            }

            /**
             * <code>int32 verifyType = 6;</code>
             *
             * @return This builder for chaining.
             */
            public Builder clearVerifyType() {
                copyOnWrite();
                instance.clearVerifyType();
                return this;
            }

            /**
             * <code>bytes hashData = 14;</code>
             *
             * @return The hashData.
             */
            @Override
            public com.google.protobuf.ByteString getHashData() {
                return instance.getHashData();
            }

            /**
             * <code>bytes hashData = 14;</code>
             *
             * @param value The hashData to set.
             * @return This builder for chaining.
             */
            public Builder setHashData(com.google.protobuf.ByteString value) {
                copyOnWrite();
                instance.setHashData(value);
                return this;
            }

            /**
             * <code>bytes hashData = 14;</code>
             *
             * @return This builder for chaining.
             */
            public Builder clearHashData() {
                copyOnWrite();
                instance.clearHashData();
                return this;
            }

            /**
             * <code>bytes encryptedSign = 15;</code>
             *
             * @return The encryptedSign.
             */
            @Override
            public com.google.protobuf.ByteString getEncryptedSign() {
                return instance.getEncryptedSign();
            }

            /**
             * <code>bytes encryptedSign = 15;</code>
             *
             * @param value The encryptedSign to set.
             * @return This builder for chaining.
             */
            public Builder setEncryptedSign(com.google.protobuf.ByteString value) {
                copyOnWrite();
                instance.setEncryptedSign(value);
                return this;
            }

            /**
             * <code>bytes encryptedSign = 15;</code>
             *
             * @return This builder for chaining.
             */
            public Builder clearEncryptedSign() {
                copyOnWrite();
                instance.clearEncryptedSign();
                return this;
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public final Object dynamicMethod(
                GeneratedMessageLite.MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new HandShakeMessage();
                }
                case NEW_BUILDER: {
                    return new Builder(0);
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[]{
                            "sessionId_",
                            "type_",
                            "publicKey_",
                            "cert_",
                            "authStatus_",
                            "verifyType_",
                            "hashData_",
                            "encryptedSign_",
                    };
                    String info =
                            "\u0000\b\u0000\u0000\u0001\u000f\b\u0000\u0000\u0000\u0001\u0208\u0002\f\u0003" +
                                    "\n\u0004\u0208\u0005\u0004\u0006\u0004\u000e\n\u000f\n";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<HandShakeMessage> parser = PARSER;
                    if (parser == null) {
                        synchronized (HandShakeMessage.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<HandShakeMessage>(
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
                default: {
                    throw new UnsupportedOperationException();
                }
            }
        }


        private static final HandShakeMessage DEFAULT_INSTANCE = new HandShakeMessage();

        public static HandShakeMessage defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static HandShakeMessage getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(HandShakeMessage.class, DEFAULT_INSTANCE);
        }

        private static volatile com.google.protobuf.Parser<HandShakeMessage> PARSER;

        public static com.google.protobuf.Parser<HandShakeMessage> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface HandShakeMessageOrBuilder extends
            MessageLiteOrBuilder {

        /**
         * <code>string sessionId = 1;</code>
         *
         * @return The sessionId.
         */
        public String getSessionId();

        /**
         * <code>string sessionId = 1;</code>
         *
         * @return The bytes for sessionId.
         */
        public com.google.protobuf.ByteString
        getSessionIdBytes();

        /**
         * <code>.HandShakeMessage.MessageType type = 2;</code>
         *
         * @return The enum numeric value on the wire for type.
         */
        public int getTypeValue();

        /**
         * <code>.HandShakeMessage.MessageType type = 2;</code>
         *
         * @return The type.
         */
        public MessageType getType();

        /**
         * <code>bytes publicKey = 3;</code>
         *
         * @return The publicKey.
         */
        public com.google.protobuf.ByteString getPublicKey();

        /**
         * <code>string cert = 4;</code>
         *
         * @return The cert.
         */
        public String getCert();

        /**
         * <code>string cert = 4;</code>
         *
         * @return The bytes for cert.
         */
        public com.google.protobuf.ByteString
        getCertBytes();

        /**
         * <code>int32 authStatus = 5;</code>
         *
         * @return The authStatus.
         */
        public int getAuthStatus();

        /**
         * <code>int32 verifyType = 6;</code>
         *
         * @return The verifyType.
         */
        public int getVerifyType();

        /**
         * <code>bytes hashData = 14;</code>
         *
         * @return The hashData.
         */
        public com.google.protobuf.ByteString getHashData();

        /**
         * <code>bytes encryptedSign = 15;</code>
         *
         * @return The encryptedSign.
         */
        public com.google.protobuf.ByteString getEncryptedSign();
    }
}
