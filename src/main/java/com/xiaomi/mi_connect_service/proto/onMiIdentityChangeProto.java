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

public  final  class onMiIdentityChangeProto {
    private  onMiIdentityChangeProto() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistryLite) {
    }

    public interface OnAccountChangeResultOrBuilder extends MessageLiteOrBuilder {
        ByteString getIdHash();

        String getNewAccount();

        ByteString getNewAccountBytes();

        String getOldAccount();

        ByteString getOldAccountBytes();

        SubChangeType getSubChangeType();

        int getSubChangeTypeValue();
    }

    public interface onMiIdentityChangeResultOrBuilder extends MessageLiteOrBuilder {
        onMiIdentityChangeResult.ChangeMessageCase getChangeMessageCase();

        ChangeType getChangeType();

        int getChangeTypeValue();

        OnAccountChangeResult getOnAccountChangeMessage();

        boolean hasOnAccountChangeMessage();
    }

    public static final class OnAccountChangeResult extends GeneratedMessageLite<OnAccountChangeResult, OnAccountChangeResult.Builder> implements OnAccountChangeResultOrBuilder {
        public static final  int  IDHASH_FIELD_NUMBER = 2;
        public static final  int  NEWACCOUNT_FIELD_NUMBER = 4;
        public static final  int  OLDACCOUNT_FIELD_NUMBER = 3;
        private static  final  OnAccountChangeResult  DEFAULT_INSTANCE = new OnAccountChangeResult();
        private static volatile Parser<OnAccountChangeResult> PARSER = null;
        public static final  int  SUBCHANGETYPE_FIELD_NUMBER = 1;
        private ByteString idHash_  = ByteString.EMPTY;
        private String  oldAccount_  = "";
        private String  newAccount_  = "";
        private int  subChangeType_ ;

        static {
            GeneratedMessageLite.registerDefaultInstance(OnAccountChangeResult.class, DEFAULT_INSTANCE);
        }

        private OnAccountChangeResult() {
        }

        public static final class Builder extends GeneratedMessageLite.Builder<OnAccountChangeResult, Builder> implements OnAccountChangeResultOrBuilder {
            public Builder(int unused) {
                this();
            }

            private Builder() {
                super(OnAccountChangeResult.defaultInstanceForBuilder());
            }

            public Builder clearSubChangeType() {
                copyOnWrite();
                onMiIdentityChangeProto.OnAccountChangeResult.clearSubChangeType(this.instance);
                return this;
            }

            @Override
            public SubChangeType getSubChangeType() {
                return this.instance.getSubChangeType();
            }

            @Override
            public int getSubChangeTypeValue() {
                return this.instance.getSubChangeTypeValue();
            }

            public Builder setSubChangeType(SubChangeType value) {
                copyOnWrite();
                onMiIdentityChangeProto.OnAccountChangeResult.setSubChangeType(this.instance, value);
                return this;
            }

            public Builder setSubChangeTypeValue(int value) {
                copyOnWrite();
                onMiIdentityChangeProto.OnAccountChangeResult.setSubChangeTypeValue(this.instance, value);
                return this;
            }

            @Override
            public ByteString getIdHash() {
                return this.instance.getIdHash();
            }

            public Builder setIdHash(ByteString value) {
                copyOnWrite();
                onMiIdentityChangeProto.OnAccountChangeResult.setIdHash(this.instance, value);
                return this;
            }

            public Builder clearIdHash() {
                copyOnWrite();
                onMiIdentityChangeProto.OnAccountChangeResult.clearIdHash(this.instance);
                return this;
            }

            @Override
            public String getOldAccount() {
                return this.instance.getOldAccount();
            }

            @Override
            public ByteString getOldAccountBytes() {
                return this.instance.getOldAccountBytes();
            }

            public Builder setOldAccount(String value) {
                copyOnWrite();
                onMiIdentityChangeProto.OnAccountChangeResult.setOldAccount(this.instance, value);
                return this;
            }

            public Builder setOldAccountBytes(ByteString value) {
                copyOnWrite();
                onMiIdentityChangeProto.OnAccountChangeResult.setOldAccountBytes(this.instance, value);
                return this;
            }

            public Builder clearOldAccount() {
                copyOnWrite();
                onMiIdentityChangeProto.OnAccountChangeResult.clearOldAccount(this.instance);
                return this;
            }

            @Override
            public String getNewAccount() {
                return this.instance.getNewAccount();
            }

            @Override
            public ByteString getNewAccountBytes() {
                return this.instance.getNewAccountBytes();
            }

            public Builder setNewAccount(String value) {
                copyOnWrite();
                onMiIdentityChangeProto.OnAccountChangeResult.setNewAccount(this.instance, value);
                return this;
            }

            public Builder setNewAccountBytes(ByteString value) {
                copyOnWrite();
                onMiIdentityChangeProto.OnAccountChangeResult.setNewAccountBytes(this.instance, value);
                return this;
            }

            public Builder clearNewAccount() {
                copyOnWrite();
                onMiIdentityChangeProto.OnAccountChangeResult.clearNewAccount(this.instance);
                return this;
            }
        }

        // Static accessors used by the Builder to mutate the private state of an instance.
        public static void clearIdHash(OnAccountChangeResult result) {
            result.clearIdHash();
        }

        public static void clearNewAccount(OnAccountChangeResult result) {
            result.clearNewAccount();
        }

        public static void clearOldAccount(OnAccountChangeResult result) {
            result.clearOldAccount();
        }

        public static void clearSubChangeType(OnAccountChangeResult result) {
            result.clearSubChangeType();
        }

        public static void setIdHash(OnAccountChangeResult result, ByteString value) {
            result.setIdHash(value);
        }

        public static void setNewAccount(OnAccountChangeResult result, String value) {
            result.setNewAccount(value);
        }

        public static void setNewAccountBytes(OnAccountChangeResult result, ByteString value) {
            result.setNewAccountBytes(value);
        }

        public static void setOldAccount(OnAccountChangeResult result, String value) {
            result.setOldAccount(value);
        }

        public static void setOldAccountBytes(OnAccountChangeResult result, ByteString value) {
            result.setOldAccountBytes(value);
        }

        public static void setSubChangeType(OnAccountChangeResult result, SubChangeType value) {
            result.setSubChangeType(value);
        }

        public static void setSubChangeTypeValue(OnAccountChangeResult result, int value) {
            result.setSubChangeTypeValue(value);
        }

        public static OnAccountChangeResult defaultInstanceForBuilder() {
            return DEFAULT_INSTANCE;
        }

        @Override
        public ByteString getIdHash() {
            return this.idHash_;
        }

        private void setIdHash(ByteString value) {
            if (value != null) {
                this.idHash_ = value;
                return;
            }
            throw new NullPointerException();
        }

        private void clearIdHash() {
            this.idHash_ = getDefaultInstance().getIdHash();
        }

        @Override
        public String getOldAccount() {
            return this.oldAccount_;
        }

        @Override
        public ByteString getOldAccountBytes() {
            return ByteString.copyFromUtf8(this.oldAccount_);
        }

        private void setOldAccount(String value) {
            if (value != null) {
                this.oldAccount_ = value;
                return;
            }
            throw new NullPointerException();
        }

        private void setOldAccountBytes(ByteString value) {
            if (value != null) {
                AbstractMessageLite.checkByteStringIsUtf8(value);
                this.oldAccount_ = value.toStringUtf8();
                return;
            }
            throw new NullPointerException();
        }

        private void clearOldAccount() {
            this.oldAccount_ = getDefaultInstance().getOldAccount();
        }

        @Override
        public String getNewAccount() {
            return this.newAccount_;
        }

        @Override
        public ByteString getNewAccountBytes() {
            return ByteString.copyFromUtf8(this.newAccount_);
        }

        private void setNewAccount(String value) {
            if (value != null) {
                this.newAccount_ = value;
                return;
            }
            throw new NullPointerException();
        }

        private void setNewAccountBytes(ByteString value) {
            if (value != null) {
                AbstractMessageLite.checkByteStringIsUtf8(value);
                this.newAccount_ = value.toStringUtf8();
                return;
            }
            throw new NullPointerException();
        }

        private void clearNewAccount() {
            this.newAccount_ = getDefaultInstance().getNewAccount();
        }

        @Override
        public SubChangeType getSubChangeType() {
            SubChangeType result = SubChangeType.forNumber(this.subChangeType_);
            return result == null ? SubChangeType.UNRECOGNIZED : result;
        }

        @Override
        public int getSubChangeTypeValue() {
            return this.subChangeType_;
        }

        private void setSubChangeType(SubChangeType value) {
            if (value != null) {
                this.subChangeType_ = value.getNumber();
                return;
            }
            throw new NullPointerException();
        }

        private void setSubChangeTypeValue(int value) {
            this.subChangeType_ = value;
        }

        private void clearSubChangeType() {
            this.subChangeType_ = 0;
        }

        public static OnAccountChangeResult parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static OnAccountChangeResult parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static OnAccountChangeResult parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static OnAccountChangeResult parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static OnAccountChangeResult parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static OnAccountChangeResult parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static OnAccountChangeResult parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static OnAccountChangeResult parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static OnAccountChangeResult parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static OnAccountChangeResult parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static OnAccountChangeResult parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static OnAccountChangeResult parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(OnAccountChangeResult prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static OnAccountChangeResult getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<OnAccountChangeResult> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new OnAccountChangeResult();
                case NEW_BUILDER:
                    return new Builder(0);
                case BUILD_MESSAGE_INFO:
                    return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\f\u0002\n\u0003Ȉ\u0004Ȉ", new Object[]{"subChangeType_", "idHash_", "oldAccount_", "newAccount_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<OnAccountChangeResult> parser = PARSER;
                    if (parser == null) {
                        synchronized (OnAccountChangeResult.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }
    }

    public static final class onMiIdentityChangeResult extends GeneratedMessageLite<onMiIdentityChangeResult, onMiIdentityChangeResult.Builder> implements onMiIdentityChangeResultOrBuilder {
        public static final  int  CHANGETYPE_FIELD_NUMBER = 1;
        private static  final onMiIdentityChangeResult  DEFAULT_INSTANCE = new onMiIdentityChangeResult();
        public static final  int  ONACCOUNTCHANGEMESSAGE_FIELD_NUMBER = 2;
        private static volatile Parser<onMiIdentityChangeResult> PARSER;
        private int changeMessageCase_ = 0;
        private Object changeMessage_;
        private int changeType_;

        static {
            GeneratedMessageLite.registerDefaultInstance(onMiIdentityChangeResult.class, DEFAULT_INSTANCE);
        }

        public enum ChangeMessageCase {
            ONACCOUNTCHANGEMESSAGE(2),
            CHANGEMESSAGE_NOT_SET(0);
            
            private final int value;

            private ChangeMessageCase(int value) {
                this.value = value;
            }

            @Deprecated
            public static ChangeMessageCase valueOf(int value) {
                return forNumber(value);
            }

            public static ChangeMessageCase forNumber(int value) {
                if (value == 0) {
                    return CHANGEMESSAGE_NOT_SET;
                }
                if (value != 2) {
                    return null;
                }
                return ONACCOUNTCHANGEMESSAGE;
            }

            public int getNumber() {
                return this.value;
            }
        }

        private onMiIdentityChangeResult() {
        }

        public static final class Builder extends GeneratedMessageLite.Builder<onMiIdentityChangeResult, Builder> implements onMiIdentityChangeResultOrBuilder {
            public Builder(int unused) {
                this();
            }

            private Builder() {
                super(onMiIdentityChangeResult.defaultInstanceForBuilder());
            }

            @Override
            public ChangeMessageCase getChangeMessageCase() {
                return this.instance.getChangeMessageCase();
            }

            public Builder clearChangeMessage() {
                copyOnWrite();
                onMiIdentityChangeProto.onMiIdentityChangeResult.clearChangeMessage(this.instance);
                return this;
            }

            @Override
            public ChangeType getChangeType() {
                return this.instance.getChangeType();
            }

            @Override
            public int getChangeTypeValue() {
                return this.instance.getChangeTypeValue();
            }

            public Builder setChangeType(ChangeType value) {
                copyOnWrite();
                onMiIdentityChangeProto.onMiIdentityChangeResult.setChangeType(this.instance, value);
                return this;
            }

            public Builder setChangeTypeValue(int value) {
                copyOnWrite();
                onMiIdentityChangeProto.onMiIdentityChangeResult.setChangeTypeValue(this.instance, value);
                return this;
            }

            public Builder clearChangeType() {
                copyOnWrite();
                onMiIdentityChangeProto.onMiIdentityChangeResult.clearChangeType(this.instance);
                return this;
            }

            @Override
            public boolean hasOnAccountChangeMessage() {
                return this.instance.hasOnAccountChangeMessage();
            }

            @Override
            public OnAccountChangeResult getOnAccountChangeMessage() {
                return this.instance.getOnAccountChangeMessage();
            }

            public Builder setOnAccountChangeMessage(OnAccountChangeResult value) {
                copyOnWrite();
                onMiIdentityChangeProto.onMiIdentityChangeResult.setOnAccountChangeMessage(this.instance, value);
                return this;
            }

            public Builder setOnAccountChangeMessage(OnAccountChangeResult.Builder builderForValue) {
                copyOnWrite();
                onMiIdentityChangeProto.onMiIdentityChangeResult.setOnAccountChangeMessage(this.instance, builderForValue.build());
                return this;
            }

            public Builder mergeOnAccountChangeMessage(OnAccountChangeResult value) {
                copyOnWrite();
                onMiIdentityChangeProto.onMiIdentityChangeResult.mergeOnAccountChangeMessage(this.instance, value);
                return this;
            }

            public Builder clearOnAccountChangeMessage() {
                copyOnWrite();
                onMiIdentityChangeProto.onMiIdentityChangeResult.clearOnAccountChangeMessage(this.instance);
                return this;
            }
        }

        // Static accessors used by the Builder to mutate the private state of an instance.
        public static void clearChangeMessage(onMiIdentityChangeResult result) {
            result.clearChangeMessage();
        }

        public static void clearChangeType(onMiIdentityChangeResult result) {
            result.clearChangeType();
        }

        public static void clearOnAccountChangeMessage(onMiIdentityChangeResult result) {
            result.clearOnAccountChangeMessage();
        }

        public static void mergeOnAccountChangeMessage(onMiIdentityChangeResult result, OnAccountChangeResult value) {
            result.mergeOnAccountChangeMessage(value);
        }

        public static void setChangeType(onMiIdentityChangeResult result, ChangeType value) {
            result.setChangeType(value);
        }

        public static void setChangeTypeValue(onMiIdentityChangeResult result, int value) {
            result.setChangeTypeValue(value);
        }

        public static void setOnAccountChangeMessage(onMiIdentityChangeResult result, OnAccountChangeResult value) {
            result.setOnAccountChangeMessage(value);
        }

        public static onMiIdentityChangeResult defaultInstanceForBuilder() {
            return DEFAULT_INSTANCE;
        }

        @Override
        public ChangeMessageCase getChangeMessageCase() {
            return ChangeMessageCase.forNumber(this.changeMessageCase_);
        }

        private void clearChangeMessage() {
            this.changeMessageCase_ = 0;
            this.changeMessage_ = null;
        }

        @Override
        public ChangeType getChangeType() {
            ChangeType result = ChangeType.forNumber(this.changeType_);
            return result == null ? ChangeType.UNRECOGNIZED : result;
        }

        @Override
        public int getChangeTypeValue() {
            return this.changeType_;
        }

        private void setChangeType(ChangeType value) {
            if (value != null) {
                this.changeType_ = value.getNumber();
                return;
            }
            throw new NullPointerException();
        }

        private void setChangeTypeValue(int value) {
            this.changeType_ = value;
        }

        private void clearChangeType() {
            this.changeType_ = 0;
        }

        @Override
        public boolean hasOnAccountChangeMessage() {
            return this.changeMessageCase_ == 2;
        }

        @Override
        public OnAccountChangeResult getOnAccountChangeMessage() {
            if (this.changeMessageCase_ == 2) {
                return (OnAccountChangeResult) this.changeMessage_;
            }
            return OnAccountChangeResult.getDefaultInstance();
        }

        private void setOnAccountChangeMessage(OnAccountChangeResult value) {
            if (value != null) {
                this.changeMessage_ = value;
                this.changeMessageCase_ = 2;
                return;
            }
            throw new NullPointerException();
        }

        private void mergeOnAccountChangeMessage(OnAccountChangeResult value) {
            if (value != null) {
                int i = this.changeMessageCase_;
                if (i != 2 || this.changeMessage_ == OnAccountChangeResult.getDefaultInstance()) {
                    this.changeMessage_ = value;
                } else {
                    this.changeMessage_ = OnAccountChangeResult.newBuilder((OnAccountChangeResult) this.changeMessage_).mergeFrom(value).buildPartial();
                }
                this.changeMessageCase_ = 2;
                return;
            }
            throw new NullPointerException();
        }

        private void clearOnAccountChangeMessage() {
            if (this.changeMessageCase_ == 2) {
                this.changeMessageCase_ = 0;
                this.changeMessage_ = null;
            }
        }

        public static onMiIdentityChangeResult parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static onMiIdentityChangeResult parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static onMiIdentityChangeResult parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static onMiIdentityChangeResult parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static onMiIdentityChangeResult parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static onMiIdentityChangeResult parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static onMiIdentityChangeResult parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static onMiIdentityChangeResult parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static onMiIdentityChangeResult parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static onMiIdentityChangeResult parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static onMiIdentityChangeResult parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static onMiIdentityChangeResult parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(onMiIdentityChangeResult prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static onMiIdentityChangeResult getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<onMiIdentityChangeResult> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new onMiIdentityChangeResult();
                case NEW_BUILDER:
                    return new Builder(0);
                case BUILD_MESSAGE_INFO:
                    return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0001\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\f\u0002<\u0000", new Object[]{"changeMessage_", "changeMessageCase_", "changeType_", OnAccountChangeResult.class});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<onMiIdentityChangeResult> parser = PARSER;
                    if (parser == null) {
                        synchronized (onMiIdentityChangeResult.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }
    }

    public enum SubChangeType implements Internal.EnumLite {
        LOGIN(0),
        LOGOUT(1),
        CHANGE(2),
        UNRECOGNIZED(-1);
        
        public static final int CHANGE_VALUE = 2;
        public static final int LOGIN_VALUE = 0;
        public static final int LOGOUT_VALUE = 1;

        private static final Internal.EnumLiteMap<SubChangeType> internalValueMap = new Internal.EnumLiteMap<SubChangeType>() {
            @Override
            public SubChangeType findValueByNumber(int number) {
                return SubChangeType.forNumber(number);
            }
        };
        private final int value;

        public static final class SubChangeTypeVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier INSTANCE = new SubChangeTypeVerifier();

            private SubChangeTypeVerifier() {
            }

            @Override
            public boolean isInRange(int number) {
                return SubChangeType.forNumber(number) != null;
            }
        }

        @Deprecated
        public static SubChangeType valueOf(int value) {
            return forNumber(value);
        }

        public static SubChangeType forNumber(int value) {
            if (value == 0) {
                return LOGIN;
            }
            if (value == 1) {
                return LOGOUT;
            }
            if (value != 2) {
                return null;
            }
            return CHANGE;
        }

        public static Internal.EnumLiteMap<SubChangeType> internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return SubChangeTypeVerifier.INSTANCE;
        }

        private SubChangeType(int value) {
            this.value = value;
        }

        @Override
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
    }

    public enum ChangeType implements Internal.EnumLite {
        ACCOUNT(0),
        OTHER(15),
        UNRECOGNIZED(-1);
        
        public static final int ACCOUNT_VALUE = 0;
        public static final int OTHER_VALUE = 15;

        private static final Internal.EnumLiteMap<ChangeType> internalValueMap = new Internal.EnumLiteMap<ChangeType>() {
            @Override
            public ChangeType findValueByNumber(int number) {
                return ChangeType.forNumber(number);
            }
        };
        private final int value;

        public static final class ChangeTypeVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier INSTANCE = new ChangeTypeVerifier();

            private ChangeTypeVerifier() {
            }

            @Override
            public boolean isInRange(int number) {
                return ChangeType.forNumber(number) != null;
            }
        }

        @Deprecated
        public static ChangeType valueOf(int value) {
            return forNumber(value);
        }

        public static ChangeType forNumber(int value) {
            if (value == 0) {
                return ACCOUNT;
            }
            if (value != 15) {
                return null;
            }
            return OTHER;
        }

        public static Internal.EnumLiteMap<ChangeType> internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return ChangeTypeVerifier.INSTANCE;
        }

        private ChangeType(int value) {
            this.value = value;
        }

        @Override
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
    }
}
