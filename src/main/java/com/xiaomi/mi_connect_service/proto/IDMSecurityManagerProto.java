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

public final class IDMSecurityManagerProto {
    private IDMSecurityManagerProto() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistryLite) {
    }

    public static final class checkPermissionByBlockListParam extends GeneratedMessageLite<checkPermissionByBlockListParam, checkPermissionByBlockListParam.Builder> implements checkPermissionByBlockListParamOrBuilder {
        public static final int CLIENTID_FIELD_NUMBER = 3;
        public static final int COMMTYPE_FIELD_NUMBER = 5;
        private static final checkPermissionByBlockListParam DEFAULT_INSTANCE = new checkPermissionByBlockListParam();
        public static final int DISCTYPE_FIELD_NUMBER = 6;
        public static final int INTERFACENAME_FIELD_NUMBER = 4;
        public static final int ISDISCTYPEREQUIRED_FIELD_NUMBER = 8;
        private static volatile Parser<checkPermissionByBlockListParam> PARSER = null;
        public static final int PID_FIELD_NUMBER = 1;
        public static final int SERVICETYPES_FIELD_NUMBER = 7;
        public static final int UID_FIELD_NUMBER = 2;
        private int commType_;
        private int discType_;
        private boolean isDiscTypeRequired_;
        private int pid_;
        private int uid_;
        private String clientId_ = "";
        private String interfaceName_ = "";
        private Internal.ProtobufList<String> serviceTypes_ = GeneratedMessageLite.emptyProtobufList();

        static {
            GeneratedMessageLite.registerDefaultInstance(checkPermissionByBlockListParam.class, DEFAULT_INSTANCE);
        }

        private checkPermissionByBlockListParam() {
        }

        public static final class Builder extends GeneratedMessageLite.Builder<checkPermissionByBlockListParam, checkPermissionByBlockListParam.Builder> implements checkPermissionByBlockListParamOrBuilder {
            public Builder(int i) {
                this();
            }

            private Builder() {
                super(checkPermissionByBlockListParam.defaultInstance());
            }

            @Override
            public int getPid() {
                return this.instance.getPid();
            }

            public Builder setPid(int value) {
                copyOnWrite();
                checkPermissionByBlockListParam.assignPid(this.instance, value);
                return this;
            }

            public Builder clearPid() {
                copyOnWrite();
                checkPermissionByBlockListParam.resetPid(this.instance);
                return this;
            }

            @Override
            public int getUid() {
                return this.instance.getUid();
            }

            public Builder setUid(int value) {
                copyOnWrite();
                checkPermissionByBlockListParam.assignUid(this.instance, value);
                return this;
            }

            public Builder clearUid() {
                copyOnWrite();
                checkPermissionByBlockListParam.resetUid(this.instance);
                return this;
            }

            @Override
            public String getClientId() {
                return this.instance.getClientId();
            }

            public Builder setClientId(String value) {
                copyOnWrite();
                checkPermissionByBlockListParam.assignClientId(this.instance, value);
                return this;
            }

            public Builder clearClientId() {
                copyOnWrite();
                checkPermissionByBlockListParam.resetClientId(this.instance);
                return this;
            }

            @Override
            public ByteString getClientIdBytes() {
                return this.instance.getClientIdBytes();
            }

            public Builder setClientIdBytes(ByteString byteString) {
                copyOnWrite();
                checkPermissionByBlockListParam.assignClientIdBytes(this.instance, byteString);
                return this;
            }

            @Override
            public String getInterfaceName() {
                return this.instance.getInterfaceName();
            }

            public Builder setInterfaceName(String value) {
                copyOnWrite();
                checkPermissionByBlockListParam.assignInterfaceName(this.instance, value);
                return this;
            }

            public Builder clearInterfaceName() {
                copyOnWrite();
                checkPermissionByBlockListParam.resetInterfaceName(this.instance);
                return this;
            }

            @Override
            public ByteString getInterfaceNameBytes() {
                return this.instance.getInterfaceNameBytes();
            }

            public Builder setInterfaceNameBytes(ByteString byteString) {
                copyOnWrite();
                checkPermissionByBlockListParam.assignInterfaceNameBytes(this.instance, byteString);
                return this;
            }

            @Override
            public int getCommType() {
                return this.instance.getCommType();
            }

            public Builder setCommType(int value) {
                copyOnWrite();
                checkPermissionByBlockListParam.assignCommType(this.instance, value);
                return this;
            }

            public Builder clearCommType() {
                copyOnWrite();
                checkPermissionByBlockListParam.resetCommType(this.instance);
                return this;
            }

            @Override
            public int getDiscType() {
                return this.instance.getDiscType();
            }

            public Builder setDiscType(int value) {
                copyOnWrite();
                checkPermissionByBlockListParam.assignDiscType(this.instance, value);
                return this;
            }

            public Builder clearDiscType() {
                copyOnWrite();
                checkPermissionByBlockListParam.resetDiscType(this.instance);
                return this;
            }

            @Override
            public List<String> getServiceTypesList() {
                return Collections.unmodifiableList(this.instance.getServiceTypesList());
            }

            @Override
            public int getServiceTypesCount() {
                return this.instance.getServiceTypesCount();
            }

            @Override
            public String getServiceTypes(int index) {
                return this.instance.getServiceTypes(index);
            }

            @Override
            public ByteString getServiceTypesBytes(int index) {
                return this.instance.getServiceTypesBytes(index);
            }

            public Builder setServiceTypes(int index, String value) {
                copyOnWrite();
                checkPermissionByBlockListParam.setServiceTypeAt(this.instance, index, value);
                return this;
            }

            public Builder addServiceTypes(String value) {
                copyOnWrite();
                checkPermissionByBlockListParam.appendServiceType(this.instance, value);
                return this;
            }

            public Builder addAllServiceTypes(Iterable<String> iterable) {
                copyOnWrite();
                checkPermissionByBlockListParam.appendAllServiceTypes(this.instance, iterable);
                return this;
            }

            public Builder clearServiceTypes() {
                copyOnWrite();
                checkPermissionByBlockListParam.resetServiceTypes(this.instance);
                return this;
            }

            public Builder addServiceTypesBytes(ByteString byteString) {
                copyOnWrite();
                checkPermissionByBlockListParam.appendServiceTypeBytes(this.instance, byteString);
                return this;
            }

            @Override
            public boolean getIsDiscTypeRequired() {
                return this.instance.getIsDiscTypeRequired();
            }

            public Builder setIsDiscTypeRequired(boolean value) {
                copyOnWrite();
                checkPermissionByBlockListParam.assignIsDiscTypeRequired(this.instance, value);
                return this;
            }

            public Builder clearIsDiscTypeRequired() {
                copyOnWrite();
                checkPermissionByBlockListParam.resetIsDiscTypeRequired(this.instance);
                return this;
            }
        }

        public static checkPermissionByBlockListParam parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static checkPermissionByBlockListParam parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static checkPermissionByBlockListParam parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static checkPermissionByBlockListParam parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static checkPermissionByBlockListParam parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
        }

        public static checkPermissionByBlockListParam parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistryLite);
        }

        public static checkPermissionByBlockListParam parseFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static checkPermissionByBlockListParam parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static checkPermissionByBlockListParam parseDelimitedFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static checkPermissionByBlockListParam parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static checkPermissionByBlockListParam parseFrom(CodedInputStream codedInputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static checkPermissionByBlockListParam parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(checkPermissionByBlockListParam prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        private void setPid(int value) {
            this.pid_ = value;
        }

        public static void assignPid(checkPermissionByBlockListParam param, int value) {
            param.setPid(value);
        }

        private void clearPid() {
            this.pid_ = 0;
        }

        public static void resetPid(checkPermissionByBlockListParam param) {
            param.clearPid();
        }

        private void setUid(int value) {
            this.uid_ = value;
        }

        public static void assignUid(checkPermissionByBlockListParam param, int value) {
            param.setUid(value);
        }

        private void clearUid() {
            this.uid_ = 0;
        }

        public static void resetUid(checkPermissionByBlockListParam param) {
            param.clearUid();
        }

        private void clearClientId() {
            this.clientId_ = getDefaultInstance().getClientId();
        }

        public static void resetClientId(checkPermissionByBlockListParam param) {
            param.clearClientId();
        }

        @Override
        public String getClientId() {
            return this.clientId_;
        }

        private void setClientId(String value) {
            value.getClass();
            this.clientId_ = value;
        }

        public static void assignClientId(checkPermissionByBlockListParam param, String value) {
            param.setClientId(value);
        }

        private void setClientIdBytes(ByteString byteString) {
            AbstractMessageLite.checkByteStringIsUtf8(byteString);
            this.clientId_ = byteString.toStringUtf8();
        }

        public static void assignClientIdBytes(checkPermissionByBlockListParam param, ByteString byteString) {
            param.setClientIdBytes(byteString);
        }

        @Override
        public ByteString getClientIdBytes() {
            return ByteString.copyFromUtf8(this.clientId_);
        }

        private void setInterfaceName(String value) {
            value.getClass();
            this.interfaceName_ = value;
        }

        public static void assignInterfaceName(checkPermissionByBlockListParam param, String value) {
            param.setInterfaceName(value);
        }

        private void clearInterfaceName() {
            this.interfaceName_ = getDefaultInstance().getInterfaceName();
        }

        public static void resetInterfaceName(checkPermissionByBlockListParam param) {
            param.clearInterfaceName();
        }

        @Override
        public String getInterfaceName() {
            return this.interfaceName_;
        }

        @Override
        public ByteString getInterfaceNameBytes() {
            return ByteString.copyFromUtf8(this.interfaceName_);
        }

        private void setInterfaceNameBytes(ByteString byteString) {
            AbstractMessageLite.checkByteStringIsUtf8(byteString);
            this.interfaceName_ = byteString.toStringUtf8();
        }

        public static void assignInterfaceNameBytes(checkPermissionByBlockListParam param, ByteString byteString) {
            param.setInterfaceNameBytes(byteString);
        }

        private void setCommType(int value) {
            this.commType_ = value;
        }

        public static void assignCommType(checkPermissionByBlockListParam param, int value) {
            param.setCommType(value);
        }

        private void clearCommType() {
            this.commType_ = 0;
        }

        public static void resetCommType(checkPermissionByBlockListParam param) {
            param.clearCommType();
        }

        private void setDiscType(int value) {
            this.discType_ = value;
        }

        public static void assignDiscType(checkPermissionByBlockListParam param, int value) {
            param.setDiscType(value);
        }

        private void clearDiscType() {
            this.discType_ = 0;
        }

        public static void resetDiscType(checkPermissionByBlockListParam param) {
            param.clearDiscType();
        }

        private void ensureServiceTypesIsMutable() {
            if (!this.serviceTypes_.isModifiable()) {
                this.serviceTypes_ = GeneratedMessageLite.mutableCopy(this.serviceTypes_);
            }
        }

        @Override
        public List<String> getServiceTypesList() {
            return this.serviceTypes_;
        }

        @Override
        public int getServiceTypesCount() {
            return this.serviceTypes_.size();
        }

        @Override
        public String getServiceTypes(int index) {
            return this.serviceTypes_.get(index);
        }

        @Override
        public ByteString getServiceTypesBytes(int index) {
            return ByteString.copyFromUtf8(this.serviceTypes_.get(index));
        }

        private void setServiceTypes(int index, String value) {
            value.getClass();
            ensureServiceTypesIsMutable();
            this.serviceTypes_.set(index, value);
        }

        public static void setServiceTypeAt(checkPermissionByBlockListParam param, int index, String value) {
            param.setServiceTypes(index, value);
        }

        private void addServiceTypes(String value) {
            value.getClass();
            ensureServiceTypesIsMutable();
            this.serviceTypes_.add(value);
        }

        public static void appendServiceType(checkPermissionByBlockListParam param, String value) {
            param.addServiceTypes(value);
        }

        private void addAllServiceTypes(Iterable<String> iterable) {
            ensureServiceTypesIsMutable();
            AbstractMessageLite.addAll(iterable, this.serviceTypes_);
        }

        public static void appendAllServiceTypes(checkPermissionByBlockListParam param, Iterable iterable) {
            param.addAllServiceTypes(iterable);
        }

        private void clearServiceTypes() {
            this.serviceTypes_ = GeneratedMessageLite.emptyProtobufList();
        }

        public static void resetServiceTypes(checkPermissionByBlockListParam param) {
            param.clearServiceTypes();
        }

        private void addServiceTypesBytes(ByteString byteString) {
            AbstractMessageLite.checkByteStringIsUtf8(byteString);
            ensureServiceTypesIsMutable();
            this.serviceTypes_.add(byteString.toStringUtf8());
        }

        public static void appendServiceTypeBytes(checkPermissionByBlockListParam param, ByteString byteString) {
            param.addServiceTypesBytes(byteString);
        }

        @Override
        public boolean getIsDiscTypeRequired() {
            return this.isDiscTypeRequired_;
        }

        private void setIsDiscTypeRequired(boolean value) {
            this.isDiscTypeRequired_ = value;
        }

        public static void assignIsDiscTypeRequired(checkPermissionByBlockListParam param, boolean value) {
            param.setIsDiscTypeRequired(value);
        }

        private void clearIsDiscTypeRequired() {
            this.isDiscTypeRequired_ = false;
        }

        public static void resetIsDiscTypeRequired(checkPermissionByBlockListParam param) {
            param.clearIsDiscTypeRequired();
        }

        @Override
        public int getPid() {
            return this.pid_;
        }

        @Override
        public int getUid() {
            return this.uid_;
        }

        @Override
        public int getCommType() {
            return this.commType_;
        }

        @Override
        public int getDiscType() {
            return this.discType_;
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new checkPermissionByBlockListParam();
                case NEW_BUILDER:
                    return new Builder(0);
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\b\0\0\u0001\b\b\0\u0001\0\u0001\u0004\u0002\u0004\u0003\u0208\u0004\u0208\u0005\u0004\u0006\u0004\u0007\u021a\b\u0007", new Object[]{"pid_", "uid_", "clientId_", "interfaceName_", "commType_", "discType_", "serviceTypes_", "isDiscTypeRequired_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<checkPermissionByBlockListParam> parser = PARSER;
                    if (parser == null) {
                        synchronized (checkPermissionByBlockListParam.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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

        public static checkPermissionByBlockListParam getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static checkPermissionByBlockListParam defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<checkPermissionByBlockListParam> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public static final class checkPermissionByBlockListResult extends GeneratedMessageLite<checkPermissionByBlockListResult, checkPermissionByBlockListResult.Builder> implements checkPermissionByBlockListResultOrBuilder {
        public static final int COMMTYPE_FIELD_NUMBER = 1;
        private static final checkPermissionByBlockListResult DEFAULT_INSTANCE = new checkPermissionByBlockListResult();
        public static final int DISCTYPE_FIELD_NUMBER = 2;
        public static final int ISBLOCK_FIELD_NUMBER = 4;
        private static volatile Parser<checkPermissionByBlockListResult> PARSER = null;
        public static final int SERVICETYPES_FIELD_NUMBER = 3;
        private int commType_;
        private int discType_;
        private boolean isBlock_;
        private Internal.ProtobufList<String> serviceTypes_ = GeneratedMessageLite.emptyProtobufList();

        static {
            GeneratedMessageLite.registerDefaultInstance(checkPermissionByBlockListResult.class, DEFAULT_INSTANCE);
        }

        private checkPermissionByBlockListResult() {
        }

        public static final class Builder extends GeneratedMessageLite.Builder<checkPermissionByBlockListResult, checkPermissionByBlockListResult.Builder> implements checkPermissionByBlockListResultOrBuilder {
            public Builder(int i) {
                this();
            }

            private Builder() {
                super(checkPermissionByBlockListResult.defaultInstance());
            }

            @Override
            public int getCommType() {
                return this.instance.getCommType();
            }

            public Builder setCommType(int value) {
                copyOnWrite();
                checkPermissionByBlockListResult.assignCommType(this.instance, value);
                return this;
            }

            public Builder clearCommType() {
                copyOnWrite();
                checkPermissionByBlockListResult.resetCommType(this.instance);
                return this;
            }

            @Override
            public int getDiscType() {
                return this.instance.getDiscType();
            }

            public Builder setDiscType(int value) {
                copyOnWrite();
                checkPermissionByBlockListResult.assignDiscType(this.instance, value);
                return this;
            }

            public Builder clearDiscType() {
                copyOnWrite();
                checkPermissionByBlockListResult.resetDiscType(this.instance);
                return this;
            }

            @Override
            public List<String> getServiceTypesList() {
                return Collections.unmodifiableList(this.instance.getServiceTypesList());
            }

            @Override
            public int getServiceTypesCount() {
                return this.instance.getServiceTypesCount();
            }

            @Override
            public String getServiceTypes(int index) {
                return this.instance.getServiceTypes(index);
            }

            @Override
            public ByteString getServiceTypesBytes(int index) {
                return this.instance.getServiceTypesBytes(index);
            }

            public Builder setServiceTypes(int index, String value) {
                copyOnWrite();
                checkPermissionByBlockListResult.setServiceTypeAt(this.instance, index, value);
                return this;
            }

            public Builder addServiceTypes(String value) {
                copyOnWrite();
                checkPermissionByBlockListResult.appendServiceType(this.instance, value);
                return this;
            }

            public Builder addAllServiceTypes(Iterable<String> iterable) {
                copyOnWrite();
                checkPermissionByBlockListResult.appendAllServiceTypes(this.instance, iterable);
                return this;
            }

            public Builder clearServiceTypes() {
                copyOnWrite();
                checkPermissionByBlockListResult.resetServiceTypes(this.instance);
                return this;
            }

            public Builder addServiceTypesBytes(ByteString byteString) {
                copyOnWrite();
                checkPermissionByBlockListResult.appendServiceTypeBytes(this.instance, byteString);
                return this;
            }

            @Override
            public boolean getIsBlock() {
                return this.instance.getIsBlock();
            }

            public Builder setIsBlock(boolean value) {
                copyOnWrite();
                checkPermissionByBlockListResult.assignIsBlock(this.instance, value);
                return this;
            }

            public Builder clearIsBlock() {
                copyOnWrite();
                checkPermissionByBlockListResult.resetIsBlock(this.instance);
                return this;
            }
        }

        public static checkPermissionByBlockListResult parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static checkPermissionByBlockListResult parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static checkPermissionByBlockListResult parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static checkPermissionByBlockListResult parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static checkPermissionByBlockListResult parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
        }

        public static checkPermissionByBlockListResult parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistryLite);
        }

        public static checkPermissionByBlockListResult parseFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static checkPermissionByBlockListResult parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static checkPermissionByBlockListResult parseDelimitedFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static checkPermissionByBlockListResult parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static checkPermissionByBlockListResult parseFrom(CodedInputStream codedInputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static checkPermissionByBlockListResult parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(checkPermissionByBlockListResult prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        private void setCommType(int value) {
            this.commType_ = value;
        }

        public static void assignCommType(checkPermissionByBlockListResult result, int value) {
            result.setCommType(value);
        }

        private void clearCommType() {
            this.commType_ = 0;
        }

        public static void resetCommType(checkPermissionByBlockListResult result) {
            result.clearCommType();
        }

        private void setDiscType(int value) {
            this.discType_ = value;
        }

        public static void assignDiscType(checkPermissionByBlockListResult result, int value) {
            result.setDiscType(value);
        }

        private void clearDiscType() {
            this.discType_ = 0;
        }

        public static void resetDiscType(checkPermissionByBlockListResult result) {
            result.clearDiscType();
        }

        private void ensureServiceTypesIsMutable() {
            if (!this.serviceTypes_.isModifiable()) {
                this.serviceTypes_ = GeneratedMessageLite.mutableCopy(this.serviceTypes_);
            }
        }

        @Override
        public List<String> getServiceTypesList() {
            return this.serviceTypes_;
        }

        @Override
        public int getServiceTypesCount() {
            return this.serviceTypes_.size();
        }

        @Override
        public String getServiceTypes(int index) {
            return this.serviceTypes_.get(index);
        }

        @Override
        public ByteString getServiceTypesBytes(int index) {
            return ByteString.copyFromUtf8(this.serviceTypes_.get(index));
        }

        private void setServiceTypes(int index, String value) {
            value.getClass();
            ensureServiceTypesIsMutable();
            this.serviceTypes_.set(index, value);
        }

        public static void setServiceTypeAt(checkPermissionByBlockListResult result, int index, String value) {
            result.setServiceTypes(index, value);
        }

        private void addServiceTypes(String value) {
            value.getClass();
            ensureServiceTypesIsMutable();
            this.serviceTypes_.add(value);
        }

        public static void appendServiceType(checkPermissionByBlockListResult result, String value) {
            result.addServiceTypes(value);
        }

        private void addAllServiceTypes(Iterable<String> iterable) {
            ensureServiceTypesIsMutable();
            AbstractMessageLite.addAll(iterable, this.serviceTypes_);
        }

        public static void appendAllServiceTypes(checkPermissionByBlockListResult result, Iterable iterable) {
            result.addAllServiceTypes(iterable);
        }

        private void clearServiceTypes() {
            this.serviceTypes_ = GeneratedMessageLite.emptyProtobufList();
        }

        public static void resetServiceTypes(checkPermissionByBlockListResult result) {
            result.clearServiceTypes();
        }

        private void addServiceTypesBytes(ByteString byteString) {
            AbstractMessageLite.checkByteStringIsUtf8(byteString);
            ensureServiceTypesIsMutable();
            this.serviceTypes_.add(byteString.toStringUtf8());
        }

        public static void appendServiceTypeBytes(checkPermissionByBlockListResult result, ByteString byteString) {
            result.addServiceTypesBytes(byteString);
        }

        @Override
        public boolean getIsBlock() {
            return this.isBlock_;
        }

        private void setIsBlock(boolean value) {
            this.isBlock_ = value;
        }

        public static void assignIsBlock(checkPermissionByBlockListResult result, boolean value) {
            result.setIsBlock(value);
        }

        private void clearIsBlock() {
            this.isBlock_ = false;
        }

        public static void resetIsBlock(checkPermissionByBlockListResult result) {
            result.clearIsBlock();
        }

        @Override
        public int getCommType() {
            return this.commType_;
        }

        @Override
        public int getDiscType() {
            return this.discType_;
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new checkPermissionByBlockListResult();
                case NEW_BUILDER:
                    return new Builder(0);
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0004\0\0\u0001\u0004\u0004\0\u0001\0\u0001\u0004\u0002\u0004\u0003\u021a\u0004\u0007", new Object[]{"commType_", "discType_", "serviceTypes_", "isBlock_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<checkPermissionByBlockListResult> parser = PARSER;
                    if (parser == null) {
                        synchronized (checkPermissionByBlockListResult.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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

        public static checkPermissionByBlockListResult getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static checkPermissionByBlockListResult defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<checkPermissionByBlockListResult> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public static final class checkPkgSignatureParam extends GeneratedMessageLite<checkPkgSignatureParam, checkPkgSignatureParam.Builder> implements checkPkgSignatureParamOrBuilder {
        private static final checkPkgSignatureParam DEFAULT_INSTANCE = new checkPkgSignatureParam();
        private static volatile Parser<checkPkgSignatureParam> PARSER = null;
        public static final int PID_FIELD_NUMBER = 1;
        public static final int UID_FIELD_NUMBER = 2;
        private int pid_;
        private int uid_;

        static {
            GeneratedMessageLite.registerDefaultInstance(checkPkgSignatureParam.class, DEFAULT_INSTANCE);
        }

        private checkPkgSignatureParam() {
        }

        public static final class Builder extends GeneratedMessageLite.Builder<checkPkgSignatureParam, checkPkgSignatureParam.Builder> implements checkPkgSignatureParamOrBuilder {
            public Builder(int i) {
                this();
            }

            private Builder() {
                super(checkPkgSignatureParam.defaultInstance());
            }

            @Override
            public int getPid() {
                return this.instance.getPid();
            }

            public Builder setPid(int value) {
                copyOnWrite();
                checkPkgSignatureParam.assignPid(this.instance, value);
                return this;
            }

            public Builder clearPid() {
                copyOnWrite();
                checkPkgSignatureParam.resetPid(this.instance);
                return this;
            }

            @Override
            public int getUid() {
                return this.instance.getUid();
            }

            public Builder setUid(int value) {
                copyOnWrite();
                checkPkgSignatureParam.assignUid(this.instance, value);
                return this;
            }

            public Builder clearUid() {
                copyOnWrite();
                checkPkgSignatureParam.resetUid(this.instance);
                return this;
            }
        }

        public static checkPkgSignatureParam parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static checkPkgSignatureParam parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static checkPkgSignatureParam parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static checkPkgSignatureParam parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static checkPkgSignatureParam parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
        }

        public static checkPkgSignatureParam parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistryLite);
        }

        public static checkPkgSignatureParam parseFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static checkPkgSignatureParam parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static checkPkgSignatureParam parseDelimitedFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static checkPkgSignatureParam parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static checkPkgSignatureParam parseFrom(CodedInputStream codedInputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static checkPkgSignatureParam parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(checkPkgSignatureParam prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        private void setPid(int value) {
            this.pid_ = value;
        }

        public static void assignPid(checkPkgSignatureParam param, int value) {
            param.setPid(value);
        }

        private void clearPid() {
            this.pid_ = 0;
        }

        public static void resetPid(checkPkgSignatureParam param) {
            param.clearPid();
        }

        private void setUid(int value) {
            this.uid_ = value;
        }

        public static void assignUid(checkPkgSignatureParam param, int value) {
            param.setUid(value);
        }

        private void clearUid() {
            this.uid_ = 0;
        }

        public static void resetUid(checkPkgSignatureParam param) {
            param.clearUid();
        }

        @Override
        public int getPid() {
            return this.pid_;
        }

        @Override
        public int getUid() {
            return this.uid_;
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new checkPkgSignatureParam();
                case NEW_BUILDER:
                    return new Builder(0);
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0002\0\0\u0001\u0002\u0002\0\0\0\u0001\u0004\u0002\u0004", new Object[]{"pid_", "uid_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<checkPkgSignatureParam> parser = PARSER;
                    if (parser == null) {
                        synchronized (checkPkgSignatureParam.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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

        public static checkPkgSignatureParam getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static checkPkgSignatureParam defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<checkPkgSignatureParam> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public static final class checkRegisterClientIdParam extends GeneratedMessageLite<checkRegisterClientIdParam, checkRegisterClientIdParam.Builder> implements checkRegisterClientIdParamOrBuilder {
        public static final int CLIENTID_FIELD_NUMBER = 3;
        private static final checkRegisterClientIdParam DEFAULT_INSTANCE = new checkRegisterClientIdParam();
        private static volatile Parser<checkRegisterClientIdParam> PARSER = null;
        public static final int PID_FIELD_NUMBER = 1;
        public static final int UID_FIELD_NUMBER = 2;
        private String clientId_ = "";
        private int pid_;
        private int uid_;

        static {
            GeneratedMessageLite.registerDefaultInstance(checkRegisterClientIdParam.class, DEFAULT_INSTANCE);
        }

        private checkRegisterClientIdParam() {
        }

        public static final class Builder extends GeneratedMessageLite.Builder<checkRegisterClientIdParam, checkRegisterClientIdParam.Builder> implements checkRegisterClientIdParamOrBuilder {
            public Builder(int i) {
                this();
            }

            private Builder() {
                super(checkRegisterClientIdParam.defaultInstance());
            }

            @Override
            public int getPid() {
                return this.instance.getPid();
            }

            public Builder setPid(int value) {
                copyOnWrite();
                checkRegisterClientIdParam.assignPid(this.instance, value);
                return this;
            }

            public Builder clearPid() {
                copyOnWrite();
                checkRegisterClientIdParam.resetPid(this.instance);
                return this;
            }

            @Override
            public int getUid() {
                return this.instance.getUid();
            }

            public Builder setUid(int value) {
                copyOnWrite();
                checkRegisterClientIdParam.assignUid(this.instance, value);
                return this;
            }

            public Builder clearUid() {
                copyOnWrite();
                checkRegisterClientIdParam.resetUid(this.instance);
                return this;
            }

            @Override
            public String getClientId() {
                return this.instance.getClientId();
            }

            public Builder setClientId(String value) {
                copyOnWrite();
                checkRegisterClientIdParam.assignClientId(this.instance, value);
                return this;
            }

            public Builder clearClientId() {
                copyOnWrite();
                checkRegisterClientIdParam.resetClientId(this.instance);
                return this;
            }

            @Override
            public ByteString getClientIdBytes() {
                return this.instance.getClientIdBytes();
            }

            public Builder setClientIdBytes(ByteString byteString) {
                copyOnWrite();
                checkRegisterClientIdParam.assignClientIdBytes(this.instance, byteString);
                return this;
            }
        }

        public static checkRegisterClientIdParam parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static checkRegisterClientIdParam parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static checkRegisterClientIdParam parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static checkRegisterClientIdParam parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static checkRegisterClientIdParam parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
        }

        public static checkRegisterClientIdParam parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistryLite);
        }

        public static checkRegisterClientIdParam parseFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static checkRegisterClientIdParam parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static checkRegisterClientIdParam parseDelimitedFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static checkRegisterClientIdParam parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static checkRegisterClientIdParam parseFrom(CodedInputStream codedInputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static checkRegisterClientIdParam parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(checkRegisterClientIdParam prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        private void setPid(int value) {
            this.pid_ = value;
        }

        public static void assignPid(checkRegisterClientIdParam param, int value) {
            param.setPid(value);
        }

        private void clearPid() {
            this.pid_ = 0;
        }

        public static void resetPid(checkRegisterClientIdParam param) {
            param.clearPid();
        }

        private void setUid(int value) {
            this.uid_ = value;
        }

        public static void assignUid(checkRegisterClientIdParam param, int value) {
            param.setUid(value);
        }

        private void clearUid() {
            this.uid_ = 0;
        }

        public static void resetUid(checkRegisterClientIdParam param) {
            param.clearUid();
        }

        private void clearClientId() {
            this.clientId_ = getDefaultInstance().getClientId();
        }

        public static void resetClientId(checkRegisterClientIdParam param) {
            param.clearClientId();
        }

        @Override
        public String getClientId() {
            return this.clientId_;
        }

        private void setClientId(String value) {
            value.getClass();
            this.clientId_ = value;
        }

        public static void assignClientId(checkRegisterClientIdParam param, String value) {
            param.setClientId(value);
        }

        private void setClientIdBytes(ByteString byteString) {
            AbstractMessageLite.checkByteStringIsUtf8(byteString);
            this.clientId_ = byteString.toStringUtf8();
        }

        public static void assignClientIdBytes(checkRegisterClientIdParam param, ByteString byteString) {
            param.setClientIdBytes(byteString);
        }

        @Override
        public int getPid() {
            return this.pid_;
        }

        @Override
        public int getUid() {
            return this.uid_;
        }

        @Override
        public ByteString getClientIdBytes() {
            return ByteString.copyFromUtf8(this.clientId_);
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new checkRegisterClientIdParam();
                case NEW_BUILDER:
                    return new Builder(0);
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0003\0\0\u0001\u0003\u0003\0\0\0\u0001\u0004\u0002\u0004\u0003\u0208", new Object[]{"pid_", "uid_", "clientId_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<checkRegisterClientIdParam> parser = PARSER;
                    if (parser == null) {
                        synchronized (checkRegisterClientIdParam.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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

        public static checkRegisterClientIdParam getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static checkRegisterClientIdParam defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<checkRegisterClientIdParam> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public static final class checkServiceFindableParam extends GeneratedMessageLite<checkServiceFindableParam, checkServiceFindableParam.Builder> implements checkServiceFindableParamOrBuilder {
        public static final int CLIENTID_FIELD_NUMBER = 3;
        private static final checkServiceFindableParam DEFAULT_INSTANCE = new checkServiceFindableParam();
        private static volatile Parser<checkServiceFindableParam> PARSER = null;
        public static final int PID_FIELD_NUMBER = 1;
        public static final int TYPE_FIELD_NUMBER = 4;
        public static final int UID_FIELD_NUMBER = 2;
        private String clientId_ = "";
        private int pid_;
        private Internal.ProtobufList<String> type_ = GeneratedMessageLite.emptyProtobufList();
        private int uid_;

        static {
            GeneratedMessageLite.registerDefaultInstance(checkServiceFindableParam.class, DEFAULT_INSTANCE);
        }

        private checkServiceFindableParam() {
        }

        public static final class Builder extends GeneratedMessageLite.Builder<checkServiceFindableParam, checkServiceFindableParam.Builder> implements checkServiceFindableParamOrBuilder {
            public Builder(int i) {
                this();
            }

            private Builder() {
                super(checkServiceFindableParam.defaultInstance());
            }

            @Override
            public int getPid() {
                return this.instance.getPid();
            }

            public Builder setPid(int value) {
                copyOnWrite();
                checkServiceFindableParam.assignPid(this.instance, value);
                return this;
            }

            public Builder clearPid() {
                copyOnWrite();
                checkServiceFindableParam.resetPid(this.instance);
                return this;
            }

            @Override
            public int getUid() {
                return this.instance.getUid();
            }

            public Builder setUid(int value) {
                copyOnWrite();
                checkServiceFindableParam.assignUid(this.instance, value);
                return this;
            }

            public Builder clearUid() {
                copyOnWrite();
                checkServiceFindableParam.resetUid(this.instance);
                return this;
            }

            @Override
            public String getClientId() {
                return this.instance.getClientId();
            }

            public Builder setClientId(String value) {
                copyOnWrite();
                checkServiceFindableParam.assignClientId(this.instance, value);
                return this;
            }

            public Builder clearClientId() {
                copyOnWrite();
                checkServiceFindableParam.resetClientId(this.instance);
                return this;
            }

            @Override
            public ByteString getClientIdBytes() {
                return this.instance.getClientIdBytes();
            }

            public Builder setClientIdBytes(ByteString byteString) {
                copyOnWrite();
                checkServiceFindableParam.assignClientIdBytes(this.instance, byteString);
                return this;
            }

            @Override
            public List<String> getTypeList() {
                return Collections.unmodifiableList(this.instance.getTypeList());
            }

            @Override
            public int getTypeCount() {
                return this.instance.getTypeCount();
            }

            @Override
            public String getType(int index) {
                return this.instance.getType(index);
            }

            @Override
            public ByteString getTypeBytes(int index) {
                return this.instance.getTypeBytes(index);
            }

            public Builder setType(int index, String value) {
                copyOnWrite();
                checkServiceFindableParam.setTypeAt(this.instance, index, value);
                return this;
            }

            public Builder addType(String value) {
                copyOnWrite();
                checkServiceFindableParam.appendType(this.instance, value);
                return this;
            }

            public Builder addAllType(Iterable<String> iterable) {
                copyOnWrite();
                checkServiceFindableParam.appendAllType(this.instance, iterable);
                return this;
            }

            public Builder clearType() {
                copyOnWrite();
                checkServiceFindableParam.resetType(this.instance);
                return this;
            }

            public Builder addTypeBytes(ByteString byteString) {
                copyOnWrite();
                checkServiceFindableParam.appendTypeBytes(this.instance, byteString);
                return this;
            }
        }

        public static checkServiceFindableParam parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static checkServiceFindableParam parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static checkServiceFindableParam parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static checkServiceFindableParam parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static checkServiceFindableParam parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
        }

        public static checkServiceFindableParam parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistryLite);
        }

        public static checkServiceFindableParam parseFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static checkServiceFindableParam parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static checkServiceFindableParam parseDelimitedFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static checkServiceFindableParam parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static checkServiceFindableParam parseFrom(CodedInputStream codedInputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static checkServiceFindableParam parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(checkServiceFindableParam prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        private void setPid(int value) {
            this.pid_ = value;
        }

        public static void assignPid(checkServiceFindableParam param, int value) {
            param.setPid(value);
        }

        private void clearPid() {
            this.pid_ = 0;
        }

        public static void resetPid(checkServiceFindableParam param) {
            param.clearPid();
        }

        private void setUid(int value) {
            this.uid_ = value;
        }

        public static void assignUid(checkServiceFindableParam param, int value) {
            param.setUid(value);
        }

        private void clearUid() {
            this.uid_ = 0;
        }

        public static void resetUid(checkServiceFindableParam param) {
            param.clearUid();
        }

        private void clearClientId() {
            this.clientId_ = getDefaultInstance().getClientId();
        }

        public static void resetClientId(checkServiceFindableParam param) {
            param.clearClientId();
        }

        @Override
        public String getClientId() {
            return this.clientId_;
        }

        private void setClientId(String value) {
            value.getClass();
            this.clientId_ = value;
        }

        public static void assignClientId(checkServiceFindableParam param, String value) {
            param.setClientId(value);
        }

        private void setClientIdBytes(ByteString byteString) {
            AbstractMessageLite.checkByteStringIsUtf8(byteString);
            this.clientId_ = byteString.toStringUtf8();
        }

        public static void assignClientIdBytes(checkServiceFindableParam param, ByteString byteString) {
            param.setClientIdBytes(byteString);
        }

        private void ensureTypeIsMutable() {
            if (!this.type_.isModifiable()) {
                this.type_ = GeneratedMessageLite.mutableCopy(this.type_);
            }
        }

        @Override
        public List<String> getTypeList() {
            return this.type_;
        }

        @Override
        public int getTypeCount() {
            return this.type_.size();
        }

        @Override
        public String getType(int index) {
            return this.type_.get(index);
        }

        @Override
        public ByteString getTypeBytes(int index) {
            return ByteString.copyFromUtf8(this.type_.get(index));
        }

        private void setType(int index, String value) {
            value.getClass();
            ensureTypeIsMutable();
            this.type_.set(index, value);
        }

        public static void setTypeAt(checkServiceFindableParam param, int index, String value) {
            param.setType(index, value);
        }

        private void addType(String value) {
            value.getClass();
            ensureTypeIsMutable();
            this.type_.add(value);
        }

        public static void appendType(checkServiceFindableParam param, String value) {
            param.addType(value);
        }

        private void addAllType(Iterable<String> iterable) {
            ensureTypeIsMutable();
            AbstractMessageLite.addAll(iterable, this.type_);
        }

        public static void appendAllType(checkServiceFindableParam param, Iterable iterable) {
            param.addAllType(iterable);
        }

        private void clearType() {
            this.type_ = GeneratedMessageLite.emptyProtobufList();
        }

        public static void resetType(checkServiceFindableParam param) {
            param.clearType();
        }

        private void addTypeBytes(ByteString byteString) {
            AbstractMessageLite.checkByteStringIsUtf8(byteString);
            ensureTypeIsMutable();
            this.type_.add(byteString.toStringUtf8());
        }

        public static void appendTypeBytes(checkServiceFindableParam param, ByteString byteString) {
            param.addTypeBytes(byteString);
        }

        @Override
        public int getPid() {
            return this.pid_;
        }

        @Override
        public int getUid() {
            return this.uid_;
        }

        @Override
        public ByteString getClientIdBytes() {
            return ByteString.copyFromUtf8(this.clientId_);
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new checkServiceFindableParam();
                case NEW_BUILDER:
                    return new Builder(0);
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0004\0\0\u0001\u0004\u0004\0\u0001\0\u0001\u0004\u0002\u0004\u0003\u0208\u0004\u021a", new Object[]{"pid_", "uid_", "clientId_", "type_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<checkServiceFindableParam> parser = PARSER;
                    if (parser == null) {
                        synchronized (checkServiceFindableParam.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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

        public static checkServiceFindableParam getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static checkServiceFindableParam defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<checkServiceFindableParam> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public static final class checkServiceRegistrableParam extends GeneratedMessageLite<checkServiceRegistrableParam, checkServiceRegistrableParam.Builder> implements checkServiceRegistrableParamOrBuilder {
        public static final int CLIENTID_FIELD_NUMBER = 1;
        private static final checkServiceRegistrableParam DEFAULT_INSTANCE = new checkServiceRegistrableParam();
        private static volatile Parser<checkServiceRegistrableParam> PARSER = null;
        public static final int PID_FIELD_NUMBER = 3;
        public static final int TYPE_FIELD_NUMBER = 2;
        public static final int UID_FIELD_NUMBER = 4;
        private String clientId_ = "";
        private int pid_;
        private String type_ = "";
        private int uid_;

        static {
            GeneratedMessageLite.registerDefaultInstance(checkServiceRegistrableParam.class, DEFAULT_INSTANCE);
        }

        private checkServiceRegistrableParam() {
        }

        public static final class Builder extends GeneratedMessageLite.Builder<checkServiceRegistrableParam, checkServiceRegistrableParam.Builder> implements checkServiceRegistrableParamOrBuilder {
            public Builder(int i) {
                this();
            }

            private Builder() {
                super(checkServiceRegistrableParam.defaultInstance());
            }

            @Override
            public String getClientId() {
                return this.instance.getClientId();
            }

            public Builder setClientId(String value) {
                copyOnWrite();
                checkServiceRegistrableParam.assignClientId(this.instance, value);
                return this;
            }

            public Builder clearClientId() {
                copyOnWrite();
                checkServiceRegistrableParam.resetClientId(this.instance);
                return this;
            }

            @Override
            public ByteString getClientIdBytes() {
                return this.instance.getClientIdBytes();
            }

            public Builder setClientIdBytes(ByteString byteString) {
                copyOnWrite();
                checkServiceRegistrableParam.assignClientIdBytes(this.instance, byteString);
                return this;
            }

            @Override
            public String getType() {
                return this.instance.getType();
            }

            public Builder setType(String value) {
                copyOnWrite();
                checkServiceRegistrableParam.assignType(this.instance, value);
                return this;
            }

            public Builder clearType() {
                copyOnWrite();
                checkServiceRegistrableParam.resetType(this.instance);
                return this;
            }

            @Override
            public ByteString getTypeBytes() {
                return this.instance.getTypeBytes();
            }

            public Builder setTypeBytes(ByteString byteString) {
                copyOnWrite();
                checkServiceRegistrableParam.assignTypeBytes(this.instance, byteString);
                return this;
            }

            @Override
            public int getPid() {
                return this.instance.getPid();
            }

            public Builder setPid(int value) {
                copyOnWrite();
                checkServiceRegistrableParam.assignPid(this.instance, value);
                return this;
            }

            public Builder clearPid() {
                copyOnWrite();
                checkServiceRegistrableParam.resetPid(this.instance);
                return this;
            }

            @Override
            public int getUid() {
                return this.instance.getUid();
            }

            public Builder setUid(int value) {
                copyOnWrite();
                checkServiceRegistrableParam.assignUid(this.instance, value);
                return this;
            }

            public Builder clearUid() {
                copyOnWrite();
                checkServiceRegistrableParam.resetUid(this.instance);
                return this;
            }
        }

        public static checkServiceRegistrableParam parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static checkServiceRegistrableParam parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static checkServiceRegistrableParam parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static checkServiceRegistrableParam parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static checkServiceRegistrableParam parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
        }

        public static checkServiceRegistrableParam parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistryLite);
        }

        public static checkServiceRegistrableParam parseFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static checkServiceRegistrableParam parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static checkServiceRegistrableParam parseDelimitedFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static checkServiceRegistrableParam parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static checkServiceRegistrableParam parseFrom(CodedInputStream codedInputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static checkServiceRegistrableParam parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(checkServiceRegistrableParam prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        private void clearClientId() {
            this.clientId_ = getDefaultInstance().getClientId();
        }

        public static void resetClientId(checkServiceRegistrableParam param) {
            param.clearClientId();
        }

        @Override
        public String getClientId() {
            return this.clientId_;
        }

        private void setClientId(String value) {
            value.getClass();
            this.clientId_ = value;
        }

        public static void assignClientId(checkServiceRegistrableParam param, String value) {
            param.setClientId(value);
        }

        private void setClientIdBytes(ByteString byteString) {
            AbstractMessageLite.checkByteStringIsUtf8(byteString);
            this.clientId_ = byteString.toStringUtf8();
        }

        public static void assignClientIdBytes(checkServiceRegistrableParam param, ByteString byteString) {
            param.setClientIdBytes(byteString);
        }

        @Override
        public String getType() {
            return this.type_;
        }

        private void setType(String value) {
            value.getClass();
            this.type_ = value;
        }

        public static void assignType(checkServiceRegistrableParam param, String value) {
            param.setType(value);
        }

        private void clearType() {
            this.type_ = getDefaultInstance().getType();
        }

        public static void resetType(checkServiceRegistrableParam param) {
            param.clearType();
        }

        @Override
        public ByteString getTypeBytes() {
            return ByteString.copyFromUtf8(this.type_);
        }

        private void setTypeBytes(ByteString byteString) {
            AbstractMessageLite.checkByteStringIsUtf8(byteString);
            this.type_ = byteString.toStringUtf8();
        }

        public static void assignTypeBytes(checkServiceRegistrableParam param, ByteString byteString) {
            param.setTypeBytes(byteString);
        }

        private void setPid(int value) {
            this.pid_ = value;
        }

        public static void assignPid(checkServiceRegistrableParam param, int value) {
            param.setPid(value);
        }

        private void clearPid() {
            this.pid_ = 0;
        }

        public static void resetPid(checkServiceRegistrableParam param) {
            param.clearPid();
        }

        private void setUid(int value) {
            this.uid_ = value;
        }

        public static void assignUid(checkServiceRegistrableParam param, int value) {
            param.setUid(value);
        }

        private void clearUid() {
            this.uid_ = 0;
        }

        public static void resetUid(checkServiceRegistrableParam param) {
            param.clearUid();
        }

        @Override
        public ByteString getClientIdBytes() {
            return ByteString.copyFromUtf8(this.clientId_);
        }

        @Override
        public int getPid() {
            return this.pid_;
        }

        @Override
        public int getUid() {
            return this.uid_;
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new checkServiceRegistrableParam();
                case NEW_BUILDER:
                    return new Builder(0);
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0004\0\0\u0001\u0004\u0004\0\0\0\u0001\u0208\u0002\u0208\u0003\u0004\u0004\u0004", new Object[]{"clientId_", "type_", "pid_", "uid_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<checkServiceRegistrableParam> parser = PARSER;
                    if (parser == null) {
                        synchronized (checkServiceRegistrableParam.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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

        public static checkServiceRegistrableParam getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static checkServiceRegistrableParam defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<checkServiceRegistrableParam> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public static final class filterAdvDiscTypeParam extends GeneratedMessageLite<filterAdvDiscTypeParam, filterAdvDiscTypeParam.Builder> implements filterAdvDiscTypeParamOrBuilder {
        private static final filterAdvDiscTypeParam DEFAULT_INSTANCE = new filterAdvDiscTypeParam();
        public static final int DISCTYPE_FIELD_NUMBER = 1;
        private static volatile Parser<filterAdvDiscTypeParam> PARSER = null;
        public static final int PID_FIELD_NUMBER = 2;
        public static final int UID_FIELD_NUMBER = 3;
        private int discType_;
        private int pid_;
        private int uid_;

        static {
            GeneratedMessageLite.registerDefaultInstance(filterAdvDiscTypeParam.class, DEFAULT_INSTANCE);
        }

        private filterAdvDiscTypeParam() {
        }

        public static final class Builder extends GeneratedMessageLite.Builder<filterAdvDiscTypeParam, filterAdvDiscTypeParam.Builder> implements filterAdvDiscTypeParamOrBuilder {
            public Builder(int i) {
                this();
            }

            private Builder() {
                super(filterAdvDiscTypeParam.defaultInstance());
            }

            @Override
            public int getDiscType() {
                return this.instance.getDiscType();
            }

            public Builder setDiscType(int value) {
                copyOnWrite();
                filterAdvDiscTypeParam.assignDiscType(this.instance, value);
                return this;
            }

            public Builder clearDiscType() {
                copyOnWrite();
                filterAdvDiscTypeParam.resetDiscType(this.instance);
                return this;
            }

            @Override
            public int getPid() {
                return this.instance.getPid();
            }

            public Builder setPid(int value) {
                copyOnWrite();
                filterAdvDiscTypeParam.assignPid(this.instance, value);
                return this;
            }

            public Builder clearPid() {
                copyOnWrite();
                filterAdvDiscTypeParam.resetPid(this.instance);
                return this;
            }

            @Override
            public int getUid() {
                return this.instance.getUid();
            }

            public Builder setUid(int value) {
                copyOnWrite();
                filterAdvDiscTypeParam.assignUid(this.instance, value);
                return this;
            }

            public Builder clearUid() {
                copyOnWrite();
                filterAdvDiscTypeParam.resetUid(this.instance);
                return this;
            }
        }

        public static filterAdvDiscTypeParam parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static filterAdvDiscTypeParam parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static filterAdvDiscTypeParam parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static filterAdvDiscTypeParam parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static filterAdvDiscTypeParam parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
        }

        public static filterAdvDiscTypeParam parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistryLite);
        }

        public static filterAdvDiscTypeParam parseFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static filterAdvDiscTypeParam parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static filterAdvDiscTypeParam parseDelimitedFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static filterAdvDiscTypeParam parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static filterAdvDiscTypeParam parseFrom(CodedInputStream codedInputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static filterAdvDiscTypeParam parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(filterAdvDiscTypeParam prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        private void setDiscType(int value) {
            this.discType_ = value;
        }

        public static void assignDiscType(filterAdvDiscTypeParam param, int value) {
            param.setDiscType(value);
        }

        private void clearDiscType() {
            this.discType_ = 0;
        }

        public static void resetDiscType(filterAdvDiscTypeParam param) {
            param.clearDiscType();
        }

        private void setPid(int value) {
            this.pid_ = value;
        }

        public static void assignPid(filterAdvDiscTypeParam param, int value) {
            param.setPid(value);
        }

        private void clearPid() {
            this.pid_ = 0;
        }

        public static void resetPid(filterAdvDiscTypeParam param) {
            param.clearPid();
        }

        private void setUid(int value) {
            this.uid_ = value;
        }

        public static void assignUid(filterAdvDiscTypeParam param, int value) {
            param.setUid(value);
        }

        private void clearUid() {
            this.uid_ = 0;
        }

        public static void resetUid(filterAdvDiscTypeParam param) {
            param.clearUid();
        }

        @Override
        public int getDiscType() {
            return this.discType_;
        }

        @Override
        public int getPid() {
            return this.pid_;
        }

        @Override
        public int getUid() {
            return this.uid_;
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new filterAdvDiscTypeParam();
                case NEW_BUILDER:
                    return new Builder(0);
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0003\0\0\u0001\u0003\u0003\0\0\0\u0001\u0004\u0002\u0004\u0003\u0004", new Object[]{"discType_", "pid_", "uid_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<filterAdvDiscTypeParam> parser = PARSER;
                    if (parser == null) {
                        synchronized (filterAdvDiscTypeParam.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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

        public static filterAdvDiscTypeParam getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static filterAdvDiscTypeParam defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<filterAdvDiscTypeParam> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public static final class filterCommParam extends GeneratedMessageLite<filterCommParam, filterCommParam.Builder> implements filterCommParamOrBuilder {
        public static final int COMMTYPE_FIELD_NUMBER = 1;
        private static final filterCommParam DEFAULT_INSTANCE = new filterCommParam();
        private static volatile Parser<filterCommParam> PARSER = null;
        public static final int PID_FIELD_NUMBER = 2;
        public static final int UID_FIELD_NUMBER = 3;
        private int commType_;
        private int pid_;
        private int uid_;

        static {
            GeneratedMessageLite.registerDefaultInstance(filterCommParam.class, DEFAULT_INSTANCE);
        }

        private filterCommParam() {
        }

        public static final class Builder extends GeneratedMessageLite.Builder<filterCommParam, filterCommParam.Builder> implements filterCommParamOrBuilder {
            public Builder(int i) {
                this();
            }

            private Builder() {
                super(filterCommParam.defaultInstance());
            }

            @Override
            public int getCommType() {
                return this.instance.getCommType();
            }

            public Builder setCommType(int value) {
                copyOnWrite();
                filterCommParam.assignCommType(this.instance, value);
                return this;
            }

            public Builder clearCommType() {
                copyOnWrite();
                filterCommParam.resetCommType(this.instance);
                return this;
            }

            @Override
            public int getPid() {
                return this.instance.getPid();
            }

            public Builder setPid(int value) {
                copyOnWrite();
                filterCommParam.assignPid(this.instance, value);
                return this;
            }

            public Builder clearPid() {
                copyOnWrite();
                filterCommParam.resetPid(this.instance);
                return this;
            }

            @Override
            public int getUid() {
                return this.instance.getUid();
            }

            public Builder setUid(int value) {
                copyOnWrite();
                filterCommParam.assignUid(this.instance, value);
                return this;
            }

            public Builder clearUid() {
                copyOnWrite();
                filterCommParam.resetUid(this.instance);
                return this;
            }
        }

        public static filterCommParam parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static filterCommParam parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static filterCommParam parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static filterCommParam parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static filterCommParam parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
        }

        public static filterCommParam parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistryLite);
        }

        public static filterCommParam parseFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static filterCommParam parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static filterCommParam parseDelimitedFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static filterCommParam parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static filterCommParam parseFrom(CodedInputStream codedInputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static filterCommParam parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(filterCommParam prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        private void setCommType(int value) {
            this.commType_ = value;
        }

        public static void assignCommType(filterCommParam param, int value) {
            param.setCommType(value);
        }

        private void clearCommType() {
            this.commType_ = 0;
        }

        public static void resetCommType(filterCommParam param) {
            param.clearCommType();
        }

        private void setPid(int value) {
            this.pid_ = value;
        }

        public static void assignPid(filterCommParam param, int value) {
            param.setPid(value);
        }

        private void clearPid() {
            this.pid_ = 0;
        }

        public static void resetPid(filterCommParam param) {
            param.clearPid();
        }

        private void setUid(int value) {
            this.uid_ = value;
        }

        public static void assignUid(filterCommParam param, int value) {
            param.setUid(value);
        }

        private void clearUid() {
            this.uid_ = 0;
        }

        public static void resetUid(filterCommParam param) {
            param.clearUid();
        }

        @Override
        public int getCommType() {
            return this.commType_;
        }

        @Override
        public int getPid() {
            return this.pid_;
        }

        @Override
        public int getUid() {
            return this.uid_;
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new filterCommParam();
                case NEW_BUILDER:
                    return new Builder(0);
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0003\0\0\u0001\u0003\u0003\0\0\0\u0001\u0004\u0002\u0004\u0003\u0004", new Object[]{"commType_", "pid_", "uid_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<filterCommParam> parser = PARSER;
                    if (parser == null) {
                        synchronized (filterCommParam.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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

        public static filterCommParam getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static filterCommParam defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<filterCommParam> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface checkPermissionByBlockListParamOrBuilder extends MessageLiteOrBuilder {
        String getClientId();

        ByteString getClientIdBytes();

        int getCommType();

        int getDiscType();

        String getInterfaceName();

        ByteString getInterfaceNameBytes();

        boolean getIsDiscTypeRequired();

        int getPid();

        String getServiceTypes(int index);

        ByteString getServiceTypesBytes(int index);

        int getServiceTypesCount();

        List<String> getServiceTypesList();

        int getUid();
    }

    public interface checkPermissionByBlockListResultOrBuilder extends MessageLiteOrBuilder {
        int getCommType();

        int getDiscType();

        boolean getIsBlock();

        String getServiceTypes(int index);

        ByteString getServiceTypesBytes(int index);

        int getServiceTypesCount();

        List<String> getServiceTypesList();
    }

    public interface checkPkgSignatureParamOrBuilder extends MessageLiteOrBuilder {
        int getPid();

        int getUid();
    }

    public interface checkRegisterClientIdParamOrBuilder extends MessageLiteOrBuilder {
        String getClientId();

        ByteString getClientIdBytes();

        int getPid();

        int getUid();
    }

    public interface checkServiceFindableParamOrBuilder extends MessageLiteOrBuilder {
        String getClientId();

        ByteString getClientIdBytes();

        int getPid();

        String getType(int index);

        ByteString getTypeBytes(int index);

        int getTypeCount();

        List<String> getTypeList();

        int getUid();
    }

    public interface checkServiceRegistrableParamOrBuilder extends MessageLiteOrBuilder {
        String getClientId();

        ByteString getClientIdBytes();

        int getPid();

        String getType();

        ByteString getTypeBytes();

        int getUid();
    }

    public interface filterAdvDiscTypeParamOrBuilder extends MessageLiteOrBuilder {
        int getDiscType();

        int getPid();

        int getUid();
    }

    public interface filterCommParamOrBuilder extends MessageLiteOrBuilder {
        int getCommType();

        int getPid();

        int getUid();
    }
}
