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

public final class DeviceInfoProto {
    private DeviceInfoProto() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public static final class InviteLetter extends GeneratedMessageLite<InviteLetter, InviteLetter.Builder> implements InviteLetterOrBuilder {
        public static final int APPS_FIELD_NUMBER = 13;
        public static final int BT_ADDR_FIELD_NUMBER = 8;
        public static final int CHANNEL_FIELD_NUMBER = 2;
        public static final int CONN_TYPE_FIELD_NUMBER = 1;
        private static final InviteLetter DEFAULT_INSTANCE = new InviteLetter();
        public static final int DEVICE_TYPE_FIELD_NUMBER = 14;
        public static final int DISC_TYPE_FIELD_NUMBER = 18;
        public static final int FLAGS_FIELD_NUMBER = 20;
        public static final int ID_HASH_FIELD_NUMBER = 6;
        public static final int INVITE_KEY_FIELD_NUMBER = 19;
        public static final int INVITE_PORT_FIELD_NUMBER = 16;
        public static final int INVITE_TYPE_FIELD_NUMBER = 17;
        public static final int MAC_ADDR_FIELD_NUMBER = 3;
        public static final int MC_VERSION_FIELD_NUMBER = 10;
        public static final int NAME_FIELD_NUMBER = 7;
        private static volatile Parser<InviteLetter> PARSER = null;
        public static final int PB_VERSION_FIELD_NUMBER = 9;
        public static final int PWD_FIELD_NUMBER = 4;
        public static final int ROLE_FIELD_NUMBER = 12;
        public static final int SECURITY_MODE_FIELD_NUMBER = 15;
        public static final int SSID_FIELD_NUMBER = 5;
        public static final int SW_VERSION_FIELD_NUMBER = 11;
        private Internal.ProtobufList<App> apps_;
        private ByteString btAddr_;
        private int channel_;
        private int connType_;
        private int deviceType_;
        private int discType_;
        private ByteString flags_;
        private String idHash_;
        private int inviteKey_;
        private int invitePort_;
        private int inviteType_;
        private String macAddr_;
        private int mcVersion_;
        private String name_;
        private int pbVersion_;
        private String pwd_;
        private int role_;
        private int securityMode_;
        private String ssid_;
        private ByteString swVersion_;

        static {
            GeneratedMessageLite.registerDefaultInstance(InviteLetter.class, DEFAULT_INSTANCE);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<InviteLetter, Builder> implements InviteLetterOrBuilder {
            public Builder(int i) {
                this();
            }

            private Builder() {
                super(InviteLetter.defaultInstance());
            }

            @Override
            public int getConnType() {
                return this.instance.getConnType();
            }

            public Builder setConnType(int value) {
                copyOnWrite();
                InviteLetter.setConnType2(this.instance, value);
                return this;
            }

            public Builder clearConnType() {
                copyOnWrite();
                InviteLetter.clearConnType2(this.instance);
                return this;
            }

            @Override
            public int getChannel() {
                return this.instance.getChannel();
            }

            public Builder setChannel(int value) {
                copyOnWrite();
                InviteLetter.setChannel3(this.instance, value);
                return this;
            }

            public Builder clearChannel() {
                copyOnWrite();
                InviteLetter.clearChannel2(this.instance);
                return this;
            }

            @Override
            public String getMacAddr() {
                return this.instance.getMacAddr();
            }

            @Override
            public ByteString getMacAddrBytes() {
                return this.instance.getMacAddrBytes();
            }

            public Builder setMacAddr(String value) {
                copyOnWrite();
                InviteLetter.setMacAddr2(this.instance, value);
                return this;
            }

            public Builder clearMacAddr() {
                copyOnWrite();
                InviteLetter.clearMacAddr2(this.instance);
                return this;
            }

            public Builder setMacAddrBytes(ByteString value) {
                copyOnWrite();
                InviteLetter.setMacAddrBytes2(this.instance, value);
                return this;
            }

            @Override
            public String getPwd() {
                return this.instance.getPwd();
            }

            @Override
            public ByteString getPwdBytes() {
                return this.instance.getPwdBytes();
            }

            public Builder setPwd(String value) {
                copyOnWrite();
                InviteLetter.setPwd2(this.instance, value);
                return this;
            }

            public Builder clearPwd() {
                copyOnWrite();
                InviteLetter.clearPwd2(this.instance);
                return this;
            }

            public Builder setPwdBytes(ByteString value) {
                copyOnWrite();
                InviteLetter.setPwdBytes2(this.instance, value);
                return this;
            }

            @Override
            public String getSsid() {
                return this.instance.getSsid();
            }

            @Override
            public ByteString getSsidBytes() {
                return this.instance.getSsidBytes();
            }

            public Builder setSsid(String value) {
                copyOnWrite();
                InviteLetter.setSsid3(this.instance, value);
                return this;
            }

            public Builder clearSsid() {
                copyOnWrite();
                InviteLetter.clearSsid2(this.instance);
                return this;
            }

            public Builder setSsidBytes(ByteString value) {
                copyOnWrite();
                InviteLetter.setSsidBytes2(this.instance, value);
                return this;
            }

            @Override
            public String getIdHash() {
                return this.instance.getIdHash();
            }

            @Override
            public ByteString getIdHashBytes() {
                return this.instance.getIdHashBytes();
            }

            public Builder setIdHash(String value) {
                copyOnWrite();
                InviteLetter.setIdHash4(this.instance, value);
                return this;
            }

            public Builder clearIdHash() {
                copyOnWrite();
                InviteLetter.clearIdHash4(this.instance);
                return this;
            }

            public Builder setIdHashBytes(ByteString value) {
                copyOnWrite();
                InviteLetter.setIdHashBytes2(this.instance, value);
                return this;
            }

            @Override
            public String getName() {
                return this.instance.getName();
            }

            @Override
            public ByteString getNameBytes() {
                return this.instance.getNameBytes();
            }

            public Builder setName(String value) {
                copyOnWrite();
                InviteLetter.setName3(this.instance, value);
                return this;
            }

            public Builder clearName() {
                copyOnWrite();
                InviteLetter.clearName3(this.instance);
                return this;
            }

            public Builder setNameBytes(ByteString value) {
                copyOnWrite();
                InviteLetter.setNameBytes3(this.instance, value);
                return this;
            }

            @Override
            public ByteString getBtAddr() {
                return this.instance.getBtAddr();
            }

            public Builder setBtAddr(ByteString value) {
                copyOnWrite();
                InviteLetter.setBtAddr3(this.instance, value);
                return this;
            }

            public Builder clearBtAddr() {
                copyOnWrite();
                InviteLetter.clearBtAddr3(this.instance);
                return this;
            }

            @Override
            public int getPbVersion() {
                return this.instance.getPbVersion();
            }

            public Builder setPbVersion(int value) {
                copyOnWrite();
                InviteLetter.setPbVersion3(this.instance, value);
                return this;
            }

            public Builder clearPbVersion() {
                copyOnWrite();
                InviteLetter.clearPbVersion3(this.instance);
                return this;
            }

            @Override
            public int getMcVersion() {
                return this.instance.getMcVersion();
            }

            public Builder setMcVersion(int value) {
                copyOnWrite();
                InviteLetter.setMcVersion3(this.instance, value);
                return this;
            }

            public Builder clearMcVersion() {
                copyOnWrite();
                InviteLetter.clearMcVersion3(this.instance);
                return this;
            }

            @Override
            public ByteString getSwVersion() {
                return this.instance.getSwVersion();
            }

            public Builder setSwVersion(ByteString value) {
                copyOnWrite();
                InviteLetter.setSwVersion3(this.instance, value);
                return this;
            }

            public Builder clearSwVersion() {
                copyOnWrite();
                InviteLetter.clearSwVersion3(this.instance);
                return this;
            }

            @Override
            public int getRoleValue() {
                return this.instance.getRoleValue();
            }

            public Builder setRoleValue(int value) {
                copyOnWrite();
                InviteLetter.setRoleValue2(this.instance, value);
                return this;
            }

            @Override
            public RoleType getRole() {
                return this.instance.getRole();
            }

            public Builder setRole(RoleType value) {
                copyOnWrite();
                InviteLetter.setRole2(this.instance, value);
                return this;
            }

            public Builder clearRole() {
                copyOnWrite();
                InviteLetter.clearRole2(this.instance);
                return this;
            }

            @Override
            public List<App> getAppsList() {
                return Collections.unmodifiableList(this.instance.getAppsList());
            }

            @Override
            public int getAppsCount() {
                return this.instance.getAppsCount();
            }

            @Override
            public App getApps(int index) {
                return this.instance.getApps(index);
            }

            public Builder setApps(int index, App value) {
                copyOnWrite();
                InviteLetter.setApps3(this.instance, index, value);
                return this;
            }

            public Builder setApps(int index, App.Builder builderForValue) {
                copyOnWrite();
                InviteLetter.setApps3(this.instance, index, builderForValue.build());
                return this;
            }

            public Builder addApps(App value) {
                copyOnWrite();
                InviteLetter.addApps4(this.instance, value);
                return this;
            }

            public Builder addApps(int index, App value) {
                copyOnWrite();
                InviteLetter.addApps5(this.instance, index, value);
                return this;
            }

            public Builder addApps(App.Builder builderForValue) {
                copyOnWrite();
                InviteLetter.addApps4(this.instance, builderForValue.build());
                return this;
            }

            public Builder addApps(int index, App.Builder builderForValue) {
                copyOnWrite();
                InviteLetter.addApps5(this.instance, index, builderForValue.build());
                return this;
            }

            public Builder addAllApps(Iterable<? extends App> values) {
                copyOnWrite();
                InviteLetter.addAllApps3(this.instance, values);
                return this;
            }

            public Builder clearApps() {
                copyOnWrite();
                InviteLetter.clearApps3(this.instance);
                return this;
            }

            public Builder removeApps(int index) {
                copyOnWrite();
                InviteLetter.removeApps3(this.instance, index);
                return this;
            }

            @Override
            public int getDeviceType() {
                return this.instance.getDeviceType();
            }

            public Builder setDeviceType(int value) {
                copyOnWrite();
                InviteLetter.setDeviceType6(this.instance, value);
                return this;
            }

            public Builder clearDeviceType() {
                copyOnWrite();
                InviteLetter.clearDeviceType3(this.instance);
                return this;
            }

            @Override
            public int getSecurityModeValue() {
                return this.instance.getSecurityModeValue();
            }

            public Builder setSecurityModeValue(int value) {
                copyOnWrite();
                InviteLetter.setSecurityModeValue3(this.instance, value);
                return this;
            }

            @Override
            public SecurityMode getSecurityMode() {
                return this.instance.getSecurityMode();
            }

            public Builder setSecurityMode(SecurityMode value) {
                copyOnWrite();
                InviteLetter.setSecurityMode3(this.instance, value);
                return this;
            }

            public Builder clearSecurityMode() {
                copyOnWrite();
                InviteLetter.clearSecurityMode3(this.instance);
                return this;
            }

            @Override
            public int getInvitePort() {
                return this.instance.getInvitePort();
            }

            public Builder setInvitePort(int value) {
                copyOnWrite();
                InviteLetter.setInvitePort2(this.instance, value);
                return this;
            }

            public Builder clearInvitePort() {
                copyOnWrite();
                InviteLetter.clearInvitePort2(this.instance);
                return this;
            }

            @Override
            public int getInviteType() {
                return this.instance.getInviteType();
            }

            public Builder setInviteType(int value) {
                copyOnWrite();
                InviteLetter.setInviteType2(this.instance, value);
                return this;
            }

            public Builder clearInviteType() {
                copyOnWrite();
                InviteLetter.clearInviteType2(this.instance);
                return this;
            }

            @Override
            public int getDiscType() {
                return this.instance.getDiscType();
            }

            public Builder setDiscType(int value) {
                copyOnWrite();
                InviteLetter.setDiscType3(this.instance, value);
                return this;
            }

            public Builder clearDiscType() {
                copyOnWrite();
                InviteLetter.clearDiscType3(this.instance);
                return this;
            }

            @Override
            public int getInviteKey() {
                return this.instance.getInviteKey();
            }

            public Builder setInviteKey(int value) {
                copyOnWrite();
                InviteLetter.setInviteKey2(this.instance, value);
                return this;
            }

            public Builder clearInviteKey() {
                copyOnWrite();
                InviteLetter.clearInviteKey2(this.instance);
                return this;
            }

            @Override
            public ByteString getFlags() {
                return this.instance.getFlags();
            }

            public Builder setFlags(ByteString value) {
                copyOnWrite();
                InviteLetter.setFlags2(this.instance, value);
                return this;
            }

            public Builder clearFlags() {
                copyOnWrite();
                InviteLetter.clearFlags2(this.instance);
                return this;
            }
        }

        private InviteLetter() {
            ByteString byteString = ByteString.EMPTY;
            this.btAddr_ = byteString;
            this.swVersion_ = byteString;
            this.macAddr_ = "";
            this.pwd_ = "";
            this.ssid_ = "";
            this.idHash_ = "";
            this.name_ = "";
            this.apps_ = GeneratedMessageLite.emptyProtobufList();
            this.flags_ = byteString;
        }

        public int getConnType() {
            return this.connType_;
        }

        private void setConnType(int value) {
            this.connType_ = value;
        }

        private void clearConnType() {
            this.connType_ = 0;
        }

        public int getChannel() {
            return this.channel_;
        }

        private void setChannel(int value) {
            this.channel_ = value;
        }

        private void clearChannel() {
            this.channel_ = 0;
        }

        public String getMacAddr() {
            return this.macAddr_;
        }

        public ByteString getMacAddrBytes() {
            return ByteString.copyFromUtf8(this.macAddr_);
        }

        private void setMacAddr(String value) {
            value.getClass();
            this.macAddr_ = value;
        }

        private void clearMacAddr() {
            this.macAddr_ = getDefaultInstance().getMacAddr();
        }

        private void setMacAddrBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.macAddr_ = value.toStringUtf8();
        }

        public String getPwd() {
            return this.pwd_;
        }

        public ByteString getPwdBytes() {
            return ByteString.copyFromUtf8(this.pwd_);
        }

        private void setPwd(String value) {
            value.getClass();
            this.pwd_ = value;
        }

        private void clearPwd() {
            this.pwd_ = getDefaultInstance().getPwd();
        }

        private void setPwdBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.pwd_ = value.toStringUtf8();
        }

        public String getSsid() {
            return this.ssid_;
        }

        public ByteString getSsidBytes() {
            return ByteString.copyFromUtf8(this.ssid_);
        }

        private void setSsid(String value) {
            value.getClass();
            this.ssid_ = value;
        }

        private void clearSsid() {
            this.ssid_ = getDefaultInstance().getSsid();
        }

        private void setSsidBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.ssid_ = value.toStringUtf8();
        }

        public String getIdHash() {
            return this.idHash_;
        }

        public ByteString getIdHashBytes() {
            return ByteString.copyFromUtf8(this.idHash_);
        }

        private void setIdHash(String value) {
            value.getClass();
            this.idHash_ = value;
        }

        private void clearIdHash() {
            this.idHash_ = getDefaultInstance().getIdHash();
        }

        private void setIdHashBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.idHash_ = value.toStringUtf8();
        }

        public String getName() {
            return this.name_;
        }

        public ByteString getNameBytes() {
            return ByteString.copyFromUtf8(this.name_);
        }

        private void setName(String value) {
            value.getClass();
            this.name_ = value;
        }

        private void clearName() {
            this.name_ = getDefaultInstance().getName();
        }

        private void setNameBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.name_ = value.toStringUtf8();
        }

        public ByteString getBtAddr() {
            return this.btAddr_;
        }

        private void setBtAddr(ByteString value) {
            value.getClass();
            this.btAddr_ = value;
        }

        private void clearBtAddr() {
            this.btAddr_ = getDefaultInstance().getBtAddr();
        }

        public int getPbVersion() {
            return this.pbVersion_;
        }

        private void setPbVersion(int value) {
            this.pbVersion_ = value;
        }

        private void clearPbVersion() {
            this.pbVersion_ = 0;
        }

        public int getMcVersion() {
            return this.mcVersion_;
        }

        private void setMcVersion(int value) {
            this.mcVersion_ = value;
        }

        private void clearMcVersion() {
            this.mcVersion_ = 0;
        }

        public ByteString getSwVersion() {
            return this.swVersion_;
        }

        private void setSwVersion(ByteString value) {
            value.getClass();
            this.swVersion_ = value;
        }

        private void clearSwVersion() {
            this.swVersion_ = getDefaultInstance().getSwVersion();
        }

        public int getRoleValue() {
            return this.role_;
        }

        private void setRoleValue(int value) {
            this.role_ = value;
        }

        public RoleType getRole() {
            RoleType result = RoleType.forNumber(this.role_);
            return result == null ? RoleType.UNRECOGNIZED : result;
        }

        private void setRole(RoleType value) {
            this.role_ = value.getNumber();
        }

        private void clearRole() {
            this.role_ = 0;
        }

        @Override // com.xiaomi.mi_connect_service.proto.DeviceInfoProto.InviteLetterOrBuilder
        public List<App> getAppsList() {
            return this.apps_;
        }

        public List<? extends AppOrBuilder> getAppsOrBuilderList() {
            return this.apps_;
        }

        @Override // com.xiaomi.mi_connect_service.proto.DeviceInfoProto.InviteLetterOrBuilder
        public int getAppsCount() {
            return this.apps_.size();
        }

        @Override // com.xiaomi.mi_connect_service.proto.DeviceInfoProto.InviteLetterOrBuilder
        public App getApps(int index) {
            return this.apps_.get(index);
        }

        public AppOrBuilder getAppsOrBuilder(int index) {
            return this.apps_.get(index);
        }

        private void ensureAppsIsMutable() {
            Internal.ProtobufList<App> tmp = this.apps_;
            if (!tmp.isModifiable()) {
                this.apps_ = GeneratedMessageLite.mutableCopy(tmp);
            }
        }

        private void setApps(int index, App value) {
            value.getClass();
            ensureAppsIsMutable();
            this.apps_.set(index, value);
        }

        private void addApps(App value) {
            value.getClass();
            ensureAppsIsMutable();
            this.apps_.add(value);
        }

        private void addApps(int index, App value) {
            value.getClass();
            ensureAppsIsMutable();
            this.apps_.add(index, value);
        }

        private void addAllApps(Iterable<? extends App> values) {
            ensureAppsIsMutable();
            AbstractMessageLite.addAll(values, this.apps_);
        }

        private void clearApps() {
            this.apps_ = GeneratedMessageLite.emptyProtobufList();
        }

        private void removeApps(int index) {
            ensureAppsIsMutable();
            this.apps_.remove(index);
        }

        public int getDeviceType() {
            return this.deviceType_;
        }

        private void setDeviceType(int value) {
            this.deviceType_ = value;
        }

        private void clearDeviceType() {
            this.deviceType_ = 0;
        }

        public int getSecurityModeValue() {
            return this.securityMode_;
        }

        private void setSecurityModeValue(int value) {
            this.securityMode_ = value;
        }

        public SecurityMode getSecurityMode() {
            SecurityMode result = SecurityMode.forNumber(this.securityMode_);
            return result == null ? SecurityMode.UNRECOGNIZED : result;
        }

        private void setSecurityMode(SecurityMode value) {
            this.securityMode_ = value.getNumber();
        }

        private void clearSecurityMode() {
            this.securityMode_ = 0;
        }

        public int getInvitePort() {
            return this.invitePort_;
        }

        private void setInvitePort(int value) {
            this.invitePort_ = value;
        }

        private void clearInvitePort() {
            this.invitePort_ = 0;
        }

        public int getInviteType() {
            return this.inviteType_;
        }

        private void setInviteType(int value) {
            this.inviteType_ = value;
        }

        private void clearInviteType() {
            this.inviteType_ = 0;
        }

        public int getDiscType() {
            return this.discType_;
        }

        private void setDiscType(int value) {
            this.discType_ = value;
        }

        private void clearDiscType() {
            this.discType_ = 0;
        }

        public int getInviteKey() {
            return this.inviteKey_;
        }

        private void setInviteKey(int value) {
            this.inviteKey_ = value;
        }

        private void clearInviteKey() {
            this.inviteKey_ = 0;
        }

        public ByteString getFlags() {
            return this.flags_;
        }

        private void setFlags(ByteString value) {
            value.getClass();
            this.flags_ = value;
        }

        private void clearFlags() {
            this.flags_ = getDefaultInstance().getFlags();
        }

        public static InviteLetter parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static InviteLetter parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static InviteLetter parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static InviteLetter parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static InviteLetter parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static InviteLetter parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static InviteLetter parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static InviteLetter parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static InviteLetter parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static InviteLetter parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static InviteLetter parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static InviteLetter parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(InviteLetter prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new InviteLetter();
                case NEW_BUILDER:
                    return new Builder(0);
                case BUILD_MESSAGE_INFO:
                    Object[] objects = {"connType_", "channel_", "macAddr_", "pwd_", "ssid_", "idHash_", "name_", "btAddr_", "pbVersion_", "mcVersion_", "swVersion_", "role_", "apps_", App.class, "deviceType_", "securityMode_", "invitePort_", "inviteType_", "discType_", "inviteKey_", "flags_"};
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0014\u0000\u0000\u0001\u0014\u0014\u0000\u0001\u0000\u0001\u0004\u0002\u0004\u0003\u0208\u0004\u0208\u0005\u0208\u0006\u0208\u0007\u0208\b\n\t\u000b\n\u000b\u000b\n\f\f\r\u001b\u000e\u000b\u000f\f\u0010\u000b\u0011\u000b\u0012\u000b\u0013\u000b\u0014\n", objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<InviteLetter> parser = PARSER;
                    if (parser == null) {
                        synchronized (InviteLetter.class) {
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

        public static void setConnType2(InviteLetter instance, int value) {
            instance.setConnType(value);
        }

        public static void clearConnType2(InviteLetter instance) {
            instance.clearConnType();
        }

        public static void setChannel3(InviteLetter instance, int value) {
            instance.setChannel(value);
        }

        public static void clearChannel2(InviteLetter instance) {
            instance.clearChannel();
        }

        public static void setMacAddr2(InviteLetter instance, String value) {
            instance.setMacAddr(value);
        }

        public static void clearMacAddr2(InviteLetter instance) {
            instance.clearMacAddr();
        }

        public static void setMacAddrBytes2(InviteLetter instance, ByteString value) {
            instance.setMacAddrBytes(value);
        }

        public static void setPwd2(InviteLetter instance, String value) {
            instance.setPwd(value);
        }

        public static void clearPwd2(InviteLetter instance) {
            instance.clearPwd();
        }

        public static void setPwdBytes2(InviteLetter instance, ByteString value) {
            instance.setPwdBytes(value);
        }

        public static void setSsid3(InviteLetter instance, String value) {
            instance.setSsid(value);
        }

        public static void clearSsid2(InviteLetter instance) {
            instance.clearSsid();
        }

        public static void setSsidBytes2(InviteLetter instance, ByteString value) {
            instance.setSsidBytes(value);
        }

        public static void setIdHash4(InviteLetter instance, String value) {
            instance.setIdHash(value);
        }

        public static void clearIdHash4(InviteLetter instance) {
            instance.clearIdHash();
        }

        public static void setIdHashBytes2(InviteLetter instance, ByteString value) {
            instance.setIdHashBytes(value);
        }

        public static void setName3(InviteLetter instance, String value) {
            instance.setName(value);
        }

        public static void clearName3(InviteLetter instance) {
            instance.clearName();
        }

        public static void setNameBytes3(InviteLetter instance, ByteString value) {
            instance.setNameBytes(value);
        }

        public static void setBtAddr3(InviteLetter instance, ByteString value) {
            instance.setBtAddr(value);
        }

        public static void clearBtAddr3(InviteLetter instance) {
            instance.clearBtAddr();
        }

        public static void setPbVersion3(InviteLetter instance, int value) {
            instance.setPbVersion(value);
        }

        public static void clearPbVersion3(InviteLetter instance) {
            instance.clearPbVersion();
        }

        public static void setMcVersion3(InviteLetter instance, int value) {
            instance.setMcVersion(value);
        }

        public static void clearMcVersion3(InviteLetter instance) {
            instance.clearMcVersion();
        }

        public static void setSwVersion3(InviteLetter instance, ByteString value) {
            instance.setSwVersion(value);
        }

        public static void clearSwVersion3(InviteLetter instance) {
            instance.clearSwVersion();
        }

        public static void setRoleValue2(InviteLetter instance, int value) {
            instance.setRoleValue(value);
        }

        public static void setRole2(InviteLetter instance, RoleType value) {
            instance.setRole(value);
        }

        public static void clearRole2(InviteLetter instance) {
            instance.clearRole();
        }

        public static void setApps3(InviteLetter instance, int index, App value) {
            instance.setApps(index, value);
        }

        public static void addApps4(InviteLetter instance, App value) {
            instance.addApps(value);
        }

        public static void addApps5(InviteLetter instance, int index, App value) {
            instance.addApps(index, value);
        }

        public static void addAllApps3(InviteLetter instance, Iterable values) {
            instance.addAllApps(values);
        }

        public static void clearApps3(InviteLetter instance) {
            instance.clearApps();
        }

        public static void removeApps3(InviteLetter instance, int index) {
            instance.removeApps(index);
        }

        public static void setDeviceType6(InviteLetter instance, int value) {
            instance.setDeviceType(value);
        }

        public static void clearDeviceType3(InviteLetter instance) {
            instance.clearDeviceType();
        }

        public static void setSecurityModeValue3(InviteLetter instance, int value) {
            instance.setSecurityModeValue(value);
        }

        public static void setSecurityMode3(InviteLetter instance, SecurityMode value) {
            instance.setSecurityMode(value);
        }

        public static void clearSecurityMode3(InviteLetter instance) {
            instance.clearSecurityMode();
        }

        public static void setInvitePort2(InviteLetter instance, int value) {
            instance.setInvitePort(value);
        }

        public static void clearInvitePort2(InviteLetter instance) {
            instance.clearInvitePort();
        }

        public static void setInviteType2(InviteLetter instance, int value) {
            instance.setInviteType(value);
        }

        public static void clearInviteType2(InviteLetter instance) {
            instance.clearInviteType();
        }

        public static void setDiscType3(InviteLetter instance, int value) {
            instance.setDiscType(value);
        }

        public static void clearDiscType3(InviteLetter instance) {
            instance.clearDiscType();
        }

        public static void setInviteKey2(InviteLetter instance, int value) {
            instance.setInviteKey(value);
        }

        public static void clearInviteKey2(InviteLetter instance) {
            instance.clearInviteKey();
        }

        public static void setFlags2(InviteLetter instance, ByteString value) {
            instance.setFlags(value);
        }

        public static void clearFlags2(InviteLetter instance) {
            instance.clearFlags();
        }

        public static InviteLetter defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static InviteLetter getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<InviteLetter> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface InviteLetterOrBuilder extends MessageLiteOrBuilder {
        App getApps(int i);

        int getAppsCount();

        List<App> getAppsList();

        ByteString getBtAddr();

        int getChannel();

        int getConnType();

        int getDeviceType();

        int getDiscType();

        ByteString getFlags();

        String getIdHash();

        ByteString getIdHashBytes();

        int getInviteKey();

        int getInvitePort();

        int getInviteType();

        String getMacAddr();

        ByteString getMacAddrBytes();

        int getMcVersion();

        String getName();

        ByteString getNameBytes();

        int getPbVersion();

        String getPwd();

        ByteString getPwdBytes();

        RoleType getRole();

        int getRoleValue();

        SecurityMode getSecurityMode();

        int getSecurityModeValue();

        String getSsid();

        ByteString getSsidBytes();

        ByteString getSwVersion();
    }

    public static final class CommonInfo extends GeneratedMessageLite<CommonInfo, CommonInfo.Builder> implements CommonInfoOrBuilder {
        public static final int ABILITY_FLAGS_FIELD_NUMBER = 10;
        public static final int APPS_FIELD_NUMBER = 8;
        public static final int BT_ADDR_FIELD_NUMBER = 9;
        public static final int COMMON_INFO_SOURCE_FIELD_NUMBER = 13;
        public static final int COMM_PORT_FIELD_NUMBER = 15;
        private static final CommonInfo DEFAULT_INSTANCE = new CommonInfo();
        public static final int DEVICE_TYPE_FIELD_NUMBER = 6;
        public static final int ID_HASH_FIELD_NUMBER = 5;
        public static final int MC_VERSION_FIELD_NUMBER = 2;
        public static final int NAME_FIELD_NUMBER = 4;
        private static volatile Parser<CommonInfo> PARSER = null;
        public static final int PB_VERSION_FIELD_NUMBER = 1;
        public static final int RPC_PORT_FIELD_NUMBER = 11;
        public static final int SECURITY_MODE_FIELD_NUMBER = 7;
        public static final int SHORT_UID_HASH_FIELD_NUMBER = 14;
        public static final int SWITCHBASIC_FIELD_NUMBER = 12;
        public static final int SW_VERSION_FIELD_NUMBER = 3;
        private Internal.IntList abilityFlags_;
        private int abilityFlagsMemoizedSerializedSize = -1;
        private Internal.ProtobufList<App> apps_;
        private ByteString btAddr_;
        private int commPort_;
        private int commonInfoSource_;
        private int deviceType_;
        private ByteString idHash_;
        private int mcVersion_;
        private String name_;
        private int pbVersion_;
        private RpcPort rpcPort_;
        private int securityMode_;
        private ByteString shortUidHash_;
        private ByteString swVersion_;
        private Internal.IntList switchbasic_;
        private int switchbasicMemoizedSerializedSize = -1;

        static {
            GeneratedMessageLite.registerDefaultInstance(CommonInfo.class, DEFAULT_INSTANCE);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<CommonInfo, Builder> implements CommonInfoOrBuilder {
            public Builder(int i) {
                this();
            }

            private Builder() {
                super(CommonInfo.defaultInstance());
            }

            @Override
            public int getPbVersion() {
                return this.instance.getPbVersion();
            }

            public Builder setPbVersion(int value) {
                copyOnWrite();
                CommonInfo.setPbVersion2(this.instance, value);
                return this;
            }

            public Builder clearPbVersion() {
                copyOnWrite();
                CommonInfo.clearPbVersion2(this.instance);
                return this;
            }

            @Override
            public int getMcVersion() {
                return this.instance.getMcVersion();
            }

            public Builder setMcVersion(int value) {
                copyOnWrite();
                CommonInfo.setMcVersion2(this.instance, value);
                return this;
            }

            public Builder clearMcVersion() {
                copyOnWrite();
                CommonInfo.clearMcVersion2(this.instance);
                return this;
            }

            @Override
            public ByteString getSwVersion() {
                return this.instance.getSwVersion();
            }

            public Builder setSwVersion(ByteString value) {
                copyOnWrite();
                CommonInfo.setSwVersion2(this.instance, value);
                return this;
            }

            public Builder clearSwVersion() {
                copyOnWrite();
                CommonInfo.clearSwVersion2(this.instance);
                return this;
            }

            @Override
            public String getName() {
                return this.instance.getName();
            }

            @Override
            public ByteString getNameBytes() {
                return this.instance.getNameBytes();
            }

            public Builder setName(String value) {
                copyOnWrite();
                CommonInfo.setName2(this.instance, value);
                return this;
            }

            public Builder clearName() {
                copyOnWrite();
                CommonInfo.clearName2(this.instance);
                return this;
            }

            public Builder setNameBytes(ByteString value) {
                copyOnWrite();
                CommonInfo.setNameBytes2(this.instance, value);
                return this;
            }

            @Override
            public ByteString getIdHash() {
                return this.instance.getIdHash();
            }

            public Builder setIdHash(ByteString value) {
                copyOnWrite();
                CommonInfo.setIdHash3(this.instance, value);
                return this;
            }

            public Builder clearIdHash() {
                copyOnWrite();
                CommonInfo.clearIdHash3(this.instance);
                return this;
            }

            @Override
            public int getDeviceType() {
                return this.instance.getDeviceType();
            }

            public Builder setDeviceType(int value) {
                copyOnWrite();
                CommonInfo.setDeviceType5(this.instance, value);
                return this;
            }

            public Builder clearDeviceType() {
                copyOnWrite();
                CommonInfo.clearDeviceType2(this.instance);
                return this;
            }

            @Override
            public int getSecurityModeValue() {
                return this.instance.getSecurityModeValue();
            }

            public Builder setSecurityModeValue(int value) {
                copyOnWrite();
                CommonInfo.setSecurityModeValue2(this.instance, value);
                return this;
            }

            @Override
            public SecurityMode getSecurityMode() {
                return this.instance.getSecurityMode();
            }

            public Builder setSecurityMode(SecurityMode value) {
                copyOnWrite();
                CommonInfo.setSecurityMode2(this.instance, value);
                return this;
            }

            public Builder clearSecurityMode() {
                copyOnWrite();
                CommonInfo.clearSecurityMode2(this.instance);
                return this;
            }

            @Override
            public List<App> getAppsList() {
                return Collections.unmodifiableList(this.instance.getAppsList());
            }

            @Override
            public int getAppsCount() {
                return this.instance.getAppsCount();
            }

            @Override
            public App getApps(int index) {
                return this.instance.getApps(index);
            }

            public Builder setApps(int index, App value) {
                copyOnWrite();
                CommonInfo.setApps2(this.instance, index, value);
                return this;
            }

            public Builder setApps(int index, App.Builder builderForValue) {
                copyOnWrite();
                CommonInfo.setApps2(this.instance, index, builderForValue.build());
                return this;
            }

            public Builder addApps(App value) {
                copyOnWrite();
                CommonInfo.addApps2(this.instance, value);
                return this;
            }

            public Builder addApps(int index, App value) {
                copyOnWrite();
                CommonInfo.addApps3(this.instance, index, value);
                return this;
            }

            public Builder addApps(App.Builder builderForValue) {
                copyOnWrite();
                CommonInfo.addApps2(this.instance, builderForValue.build());
                return this;
            }

            public Builder addApps(int index, App.Builder builderForValue) {
                copyOnWrite();
                CommonInfo.addApps3(this.instance, index, builderForValue.build());
                return this;
            }

            public Builder addAllApps(Iterable<? extends App> values) {
                copyOnWrite();
                CommonInfo.addAllApps2(this.instance, values);
                return this;
            }

            public Builder clearApps() {
                copyOnWrite();
                CommonInfo.clearApps2(this.instance);
                return this;
            }

            public Builder removeApps(int index) {
                copyOnWrite();
                CommonInfo.removeApps2(this.instance, index);
                return this;
            }

            @Override
            public ByteString getBtAddr() {
                return this.instance.getBtAddr();
            }

            public Builder setBtAddr(ByteString value) {
                copyOnWrite();
                CommonInfo.setBtAddr2(this.instance, value);
                return this;
            }

            public Builder clearBtAddr() {
                copyOnWrite();
                CommonInfo.clearBtAddr2(this.instance);
                return this;
            }

            @Override
            public List<Integer> getAbilityFlagsList() {
                return Collections.unmodifiableList(this.instance.getAbilityFlagsList());
            }

            @Override
            public int getAbilityFlagsCount() {
                return this.instance.getAbilityFlagsCount();
            }

            @Override
            public int getAbilityFlags(int index) {
                return this.instance.getAbilityFlags(index);
            }

            public Builder setAbilityFlags(int index, int value) {
                copyOnWrite();
                CommonInfo.setAbilityFlags2(this.instance, index, value);
                return this;
            }

            public Builder addAbilityFlags(int value) {
                copyOnWrite();
                CommonInfo.addAbilityFlags2(this.instance, value);
                return this;
            }

            public Builder addAllAbilityFlags(Iterable<? extends Integer> values) {
                copyOnWrite();
                CommonInfo.addAllAbilityFlags2(this.instance, values);
                return this;
            }

            public Builder clearAbilityFlags() {
                copyOnWrite();
                CommonInfo.clearAbilityFlags2(this.instance);
                return this;
            }

            public boolean hasRpcPort() {
                return this.instance.hasRpcPort();
            }

            @Override
            public RpcPort getRpcPort() {
                return this.instance.getRpcPort();
            }

            public Builder setRpcPort(RpcPort value) {
                copyOnWrite();
                CommonInfo.setRpcPort2(this.instance, value);
                return this;
            }

            public Builder setRpcPort(RpcPort.Builder builderForValue) {
                copyOnWrite();
                CommonInfo.setRpcPort2(this.instance, builderForValue.build());
                return this;
            }

            public Builder mergeRpcPort(RpcPort value) {
                copyOnWrite();
                CommonInfo.mergeRpcPort2(this.instance, value);
                return this;
            }

            public Builder clearRpcPort() {
                copyOnWrite();
                CommonInfo.clearRpcPort2(this.instance);
                return this;
            }

            @Override
            public List<Integer> getSwitchbasicList() {
                return Collections.unmodifiableList(this.instance.getSwitchbasicList());
            }

            @Override
            public int getSwitchbasicCount() {
                return this.instance.getSwitchbasicCount();
            }

            @Override
            public int getSwitchbasic(int index) {
                return this.instance.getSwitchbasic(index);
            }

            public Builder setSwitchbasic(int index, int value) {
                copyOnWrite();
                CommonInfo.setSwitchbasic2(this.instance, index, value);
                return this;
            }

            public Builder addSwitchbasic(int value) {
                copyOnWrite();
                CommonInfo.addSwitchbasic2(this.instance, value);
                return this;
            }

            public Builder addAllSwitchbasic(Iterable<? extends Integer> values) {
                copyOnWrite();
                CommonInfo.addAllSwitchbasic2(this.instance, values);
                return this;
            }

            public Builder clearSwitchbasic() {
                copyOnWrite();
                CommonInfo.clearSwitchbasic2(this.instance);
                return this;
            }

            @Override
            public int getCommonInfoSource() {
                return this.instance.getCommonInfoSource();
            }

            public Builder setCommonInfoSource(int value) {
                copyOnWrite();
                CommonInfo.setCommonInfoSource2(this.instance, value);
                return this;
            }

            public Builder clearCommonInfoSource() {
                copyOnWrite();
                CommonInfo.clearCommonInfoSource2(this.instance);
                return this;
            }

            @Override
            public ByteString getShortUidHash() {
                return this.instance.getShortUidHash();
            }

            public Builder setShortUidHash(ByteString value) {
                copyOnWrite();
                CommonInfo.setShortUidHash2(this.instance, value);
                return this;
            }

            public Builder clearShortUidHash() {
                copyOnWrite();
                CommonInfo.clearShortUidHash2(this.instance);
                return this;
            }

            @Override
            public int getCommPort() {
                return this.instance.getCommPort();
            }

            public Builder setCommPort(int value) {
                copyOnWrite();
                CommonInfo.setCommPort2(this.instance, value);
                return this;
            }

            public Builder clearCommPort() {
                copyOnWrite();
                CommonInfo.clearCommPort2(this.instance);
                return this;
            }
        }

        private CommonInfo() {
            ByteString byteString = ByteString.EMPTY;
            this.swVersion_ = byteString;
            this.name_ = "";
            this.idHash_ = byteString;
            this.apps_ = GeneratedMessageLite.emptyProtobufList();
            this.btAddr_ = byteString;
            this.abilityFlags_ = GeneratedMessageLite.emptyIntList();
            this.switchbasic_ = GeneratedMessageLite.emptyIntList();
            this.shortUidHash_ = byteString;
        }

        public int getPbVersion() {
            return this.pbVersion_;
        }

        private void setPbVersion(int value) {
            this.pbVersion_ = value;
        }

        private void clearPbVersion() {
            this.pbVersion_ = 0;
        }

        public int getMcVersion() {
            return this.mcVersion_;
        }

        private void setMcVersion(int value) {
            this.mcVersion_ = value;
        }

        private void clearMcVersion() {
            this.mcVersion_ = 0;
        }

        public ByteString getSwVersion() {
            return this.swVersion_;
        }

        private void setSwVersion(ByteString value) {
            value.getClass();
            this.swVersion_ = value;
        }

        private void clearSwVersion() {
            this.swVersion_ = getDefaultInstance().getSwVersion();
        }

        public String getName() {
            return this.name_;
        }

        public ByteString getNameBytes() {
            return ByteString.copyFromUtf8(this.name_);
        }

        private void setName(String value) {
            value.getClass();
            this.name_ = value;
        }

        private void clearName() {
            this.name_ = getDefaultInstance().getName();
        }

        private void setNameBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.name_ = value.toStringUtf8();
        }

        public ByteString getIdHash() {
            return this.idHash_;
        }

        private void setIdHash(ByteString value) {
            value.getClass();
            this.idHash_ = value;
        }

        private void clearIdHash() {
            this.idHash_ = getDefaultInstance().getIdHash();
        }

        public int getDeviceType() {
            return this.deviceType_;
        }

        private void setDeviceType(int value) {
            this.deviceType_ = value;
        }

        private void clearDeviceType() {
            this.deviceType_ = 0;
        }

        public int getSecurityModeValue() {
            return this.securityMode_;
        }

        private void setSecurityModeValue(int value) {
            this.securityMode_ = value;
        }

        public SecurityMode getSecurityMode() {
            SecurityMode result = SecurityMode.forNumber(this.securityMode_);
            return result == null ? SecurityMode.UNRECOGNIZED : result;
        }

        private void setSecurityMode(SecurityMode value) {
            this.securityMode_ = value.getNumber();
        }

        private void clearSecurityMode() {
            this.securityMode_ = 0;
        }

        @Override // com.xiaomi.mi_connect_service.proto.DeviceInfoProto.CommonInfoOrBuilder
        public List<App> getAppsList() {
            return this.apps_;
        }

        public List<? extends AppOrBuilder> getAppsOrBuilderList() {
            return this.apps_;
        }

        @Override // com.xiaomi.mi_connect_service.proto.DeviceInfoProto.CommonInfoOrBuilder
        public int getAppsCount() {
            return this.apps_.size();
        }

        @Override // com.xiaomi.mi_connect_service.proto.DeviceInfoProto.CommonInfoOrBuilder
        public App getApps(int index) {
            return this.apps_.get(index);
        }

        public AppOrBuilder getAppsOrBuilder(int index) {
            return this.apps_.get(index);
        }

        private void ensureAppsIsMutable() {
            Internal.ProtobufList<App> tmp = this.apps_;
            if (!tmp.isModifiable()) {
                this.apps_ = GeneratedMessageLite.mutableCopy(tmp);
            }
        }

        private void setApps(int index, App value) {
            value.getClass();
            ensureAppsIsMutable();
            this.apps_.set(index, value);
        }

        private void addApps(App value) {
            value.getClass();
            ensureAppsIsMutable();
            this.apps_.add(value);
        }

        private void addApps(int index, App value) {
            value.getClass();
            ensureAppsIsMutable();
            this.apps_.add(index, value);
        }

        private void addAllApps(Iterable<? extends App> values) {
            ensureAppsIsMutable();
            AbstractMessageLite.addAll(values, this.apps_);
        }

        private void clearApps() {
            this.apps_ = GeneratedMessageLite.emptyProtobufList();
        }

        private void removeApps(int index) {
            ensureAppsIsMutable();
            this.apps_.remove(index);
        }

        public ByteString getBtAddr() {
            return this.btAddr_;
        }

        private void setBtAddr(ByteString value) {
            value.getClass();
            this.btAddr_ = value;
        }

        private void clearBtAddr() {
            this.btAddr_ = getDefaultInstance().getBtAddr();
        }

        @Override // com.xiaomi.mi_connect_service.proto.DeviceInfoProto.CommonInfoOrBuilder
        public List<Integer> getAbilityFlagsList() {
            return this.abilityFlags_;
        }

        @Override // com.xiaomi.mi_connect_service.proto.DeviceInfoProto.CommonInfoOrBuilder
        public int getAbilityFlagsCount() {
            return this.abilityFlags_.size();
        }

        @Override // com.xiaomi.mi_connect_service.proto.DeviceInfoProto.CommonInfoOrBuilder
        public int getAbilityFlags(int index) {
            return this.abilityFlags_.getInt(index);
        }

        private void ensureAbilityFlagsIsMutable() {
            Internal.IntList tmp = this.abilityFlags_;
            if (!tmp.isModifiable()) {
                this.abilityFlags_ = GeneratedMessageLite.mutableCopy(tmp);
            }
        }

        private void setAbilityFlags(int index, int value) {
            ensureAbilityFlagsIsMutable();
            this.abilityFlags_.setInt(index, value);
        }

        private void addAbilityFlags(int value) {
            ensureAbilityFlagsIsMutable();
            this.abilityFlags_.addInt(value);
        }

        private void addAllAbilityFlags(Iterable<? extends Integer> values) {
            ensureAbilityFlagsIsMutable();
            AbstractMessageLite.addAll(values, this.abilityFlags_);
        }

        private void clearAbilityFlags() {
            this.abilityFlags_ = GeneratedMessageLite.emptyIntList();
        }

        public boolean hasRpcPort() {
            return this.rpcPort_ != null;
        }

        @Override // com.xiaomi.mi_connect_service.proto.DeviceInfoProto.CommonInfoOrBuilder
        public RpcPort getRpcPort() {
            RpcPort rpcPort = this.rpcPort_;
            return rpcPort == null ? RpcPort.getDefaultInstance() : rpcPort;
        }

        private void setRpcPort(RpcPort value) {
            value.getClass();
            this.rpcPort_ = value;
        }

        private void mergeRpcPort(RpcPort value) {
            value.getClass();
            RpcPort rpcPort = this.rpcPort_;
            if (rpcPort == null || rpcPort == RpcPort.getDefaultInstance()) {
                this.rpcPort_ = value;
            } else {
                this.rpcPort_ = RpcPort.newBuilder(this.rpcPort_).mergeFrom(value).buildPartial();
            }
        }

        private void clearRpcPort() {
            this.rpcPort_ = null;
        }

        @Override // com.xiaomi.mi_connect_service.proto.DeviceInfoProto.CommonInfoOrBuilder
        public List<Integer> getSwitchbasicList() {
            return this.switchbasic_;
        }

        @Override // com.xiaomi.mi_connect_service.proto.DeviceInfoProto.CommonInfoOrBuilder
        public int getSwitchbasicCount() {
            return this.switchbasic_.size();
        }

        @Override // com.xiaomi.mi_connect_service.proto.DeviceInfoProto.CommonInfoOrBuilder
        public int getSwitchbasic(int index) {
            return this.switchbasic_.getInt(index);
        }

        private void ensureSwitchbasicIsMutable() {
            Internal.IntList tmp = this.switchbasic_;
            if (!tmp.isModifiable()) {
                this.switchbasic_ = GeneratedMessageLite.mutableCopy(tmp);
            }
        }

        private void setSwitchbasic(int index, int value) {
            ensureSwitchbasicIsMutable();
            this.switchbasic_.setInt(index, value);
        }

        private void addSwitchbasic(int value) {
            ensureSwitchbasicIsMutable();
            this.switchbasic_.addInt(value);
        }

        private void addAllSwitchbasic(Iterable<? extends Integer> values) {
            ensureSwitchbasicIsMutable();
            AbstractMessageLite.addAll(values, this.switchbasic_);
        }

        private void clearSwitchbasic() {
            this.switchbasic_ = GeneratedMessageLite.emptyIntList();
        }

        public int getCommonInfoSource() {
            return this.commonInfoSource_;
        }

        private void setCommonInfoSource(int value) {
            this.commonInfoSource_ = value;
        }

        private void clearCommonInfoSource() {
            this.commonInfoSource_ = 0;
        }

        public ByteString getShortUidHash() {
            return this.shortUidHash_;
        }

        private void setShortUidHash(ByteString value) {
            value.getClass();
            this.shortUidHash_ = value;
        }

        private void clearShortUidHash() {
            this.shortUidHash_ = getDefaultInstance().getShortUidHash();
        }

        public int getCommPort() {
            return this.commPort_;
        }

        private void setCommPort(int value) {
            this.commPort_ = value;
        }

        private void clearCommPort() {
            this.commPort_ = 0;
        }

        public static CommonInfo parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static CommonInfo parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static CommonInfo parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static CommonInfo parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static CommonInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static CommonInfo parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static CommonInfo parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static CommonInfo parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static CommonInfo parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static CommonInfo parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static CommonInfo parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static CommonInfo parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(CommonInfo prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new CommonInfo();
                case NEW_BUILDER:
                    return new Builder(0);
                case BUILD_MESSAGE_INFO:
                    Object[] objects = {"pbVersion_", "mcVersion_", "swVersion_", "name_", "idHash_", "deviceType_", "securityMode_", "apps_", App.class, "btAddr_", "abilityFlags_", "rpcPort_", "switchbasic_", "commonInfoSource_", "shortUidHash_", "commPort_"};
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u000f\u0000\u0000\u0001\u000f\u000f\u0000\u0003\u0000\u0001\u000b\u0002\u000b\u0003\n\u0004\u0208\u0005\n\u0006\u000b\u0007\f\b\u001b\t\n\n'\u000b\t\f'\r\u000b\u000e\n\u000f\u000b", objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<CommonInfo> parser = PARSER;
                    if (parser == null) {
                        synchronized (CommonInfo.class) {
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

        public static void setPbVersion2(CommonInfo instance, int value) {
            instance.setPbVersion(value);
        }

        public static void clearPbVersion2(CommonInfo instance) {
            instance.clearPbVersion();
        }

        public static void setMcVersion2(CommonInfo instance, int value) {
            instance.setMcVersion(value);
        }

        public static void clearMcVersion2(CommonInfo instance) {
            instance.clearMcVersion();
        }

        public static void setSwVersion2(CommonInfo instance, ByteString value) {
            instance.setSwVersion(value);
        }

        public static void clearSwVersion2(CommonInfo instance) {
            instance.clearSwVersion();
        }

        public static void setName2(CommonInfo instance, String value) {
            instance.setName(value);
        }

        public static void clearName2(CommonInfo instance) {
            instance.clearName();
        }

        public static void setNameBytes2(CommonInfo instance, ByteString value) {
            instance.setNameBytes(value);
        }

        public static void setIdHash3(CommonInfo instance, ByteString value) {
            instance.setIdHash(value);
        }

        public static void clearIdHash3(CommonInfo instance) {
            instance.clearIdHash();
        }

        public static void setDeviceType5(CommonInfo instance, int value) {
            instance.setDeviceType(value);
        }

        public static void clearDeviceType2(CommonInfo instance) {
            instance.clearDeviceType();
        }

        public static void setSecurityModeValue2(CommonInfo instance, int value) {
            instance.setSecurityModeValue(value);
        }

        public static void setSecurityMode2(CommonInfo instance, SecurityMode value) {
            instance.setSecurityMode(value);
        }

        public static void clearSecurityMode2(CommonInfo instance) {
            instance.clearSecurityMode();
        }

        public static void setApps2(CommonInfo instance, int index, App value) {
            instance.setApps(index, value);
        }

        public static void addApps2(CommonInfo instance, App value) {
            instance.addApps(value);
        }

        public static void addApps3(CommonInfo instance, int index, App value) {
            instance.addApps(index, value);
        }

        public static void addAllApps2(CommonInfo instance, Iterable values) {
            instance.addAllApps(values);
        }

        public static void clearApps2(CommonInfo instance) {
            instance.clearApps();
        }

        public static void removeApps2(CommonInfo instance, int index) {
            instance.removeApps(index);
        }

        public static void setBtAddr2(CommonInfo instance, ByteString value) {
            instance.setBtAddr(value);
        }

        public static void clearBtAddr2(CommonInfo instance) {
            instance.clearBtAddr();
        }

        public static void setAbilityFlags2(CommonInfo instance, int index, int value) {
            instance.setAbilityFlags(index, value);
        }

        public static void addAbilityFlags2(CommonInfo instance, int value) {
            instance.addAbilityFlags(value);
        }

        public static void addAllAbilityFlags2(CommonInfo instance, Iterable values) {
            instance.addAllAbilityFlags(values);
        }

        public static void clearAbilityFlags2(CommonInfo instance) {
            instance.clearAbilityFlags();
        }

        public static void setRpcPort2(CommonInfo instance, RpcPort value) {
            instance.setRpcPort(value);
        }

        public static void mergeRpcPort2(CommonInfo instance, RpcPort value) {
            instance.mergeRpcPort(value);
        }

        public static void clearRpcPort2(CommonInfo instance) {
            instance.clearRpcPort();
        }

        public static void setSwitchbasic2(CommonInfo instance, int index, int value) {
            instance.setSwitchbasic(index, value);
        }

        public static void addSwitchbasic2(CommonInfo instance, int value) {
            instance.addSwitchbasic(value);
        }

        public static void addAllSwitchbasic2(CommonInfo instance, Iterable values) {
            instance.addAllSwitchbasic(values);
        }

        public static void clearSwitchbasic2(CommonInfo instance) {
            instance.clearSwitchbasic();
        }

        public static void setCommonInfoSource2(CommonInfo instance, int value) {
            instance.setCommonInfoSource(value);
        }

        public static void clearCommonInfoSource2(CommonInfo instance) {
            instance.clearCommonInfoSource();
        }

        public static void setShortUidHash2(CommonInfo instance, ByteString value) {
            instance.setShortUidHash(value);
        }

        public static void clearShortUidHash2(CommonInfo instance) {
            instance.clearShortUidHash();
        }

        public static void setCommPort2(CommonInfo instance, int value) {
            instance.setCommPort(value);
        }

        public static void clearCommPort2(CommonInfo instance) {
            instance.clearCommPort();
        }

        public static CommonInfo defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static CommonInfo getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<CommonInfo> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface CommonInfoOrBuilder extends MessageLiteOrBuilder {
        int getAbilityFlags(int i);

        int getAbilityFlagsCount();

        List<Integer> getAbilityFlagsList();

        App getApps(int i);

        int getAppsCount();

        List<App> getAppsList();

        ByteString getBtAddr();

        int getCommPort();

        int getCommonInfoSource();

        int getDeviceType();

        ByteString getIdHash();

        int getMcVersion();

        String getName();

        ByteString getNameBytes();

        int getPbVersion();

        RpcPort getRpcPort();

        SecurityMode getSecurityMode();

        int getSecurityModeValue();

        ByteString getShortUidHash();

        ByteString getSwVersion();

        int getSwitchbasic(int i);

        int getSwitchbasicCount();

        List<Integer> getSwitchbasicList();

        boolean hasRpcPort();
    }

    public static final class RpcPort extends GeneratedMessageLite<RpcPort, RpcPort.Builder> implements RpcPortOrBuilder {
        private static final RpcPort DEFAULT_INSTANCE = new RpcPort();
        private static volatile Parser<RpcPort> PARSER = null;
        public static final int RPC_COAP_PORT_FIELD_NUMBER = 2;
        public static final int RPC_MPP_PORT_FIELD_NUMBER = 1;
        public static final int RPC_TCP_PORT_FIELD_NUMBER = 3;
        private int rpcCoapPort_;
        private int rpcMppPort_;
        private int rpcTcpPort_;

        static {
            GeneratedMessageLite.registerDefaultInstance(RpcPort.class, DEFAULT_INSTANCE);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<RpcPort, Builder> implements RpcPortOrBuilder {
            public Builder(int i) {
                this();
            }

            private Builder() {
                super(RpcPort.defaultInstance());
            }

            @Override
            public int getRpcMppPort() {
                return this.instance.getRpcMppPort();
            }

            public Builder setRpcMppPort(int value) {
                copyOnWrite();
                RpcPort.setRpcMppPort2(this.instance, value);
                return this;
            }

            public Builder clearRpcMppPort() {
                copyOnWrite();
                RpcPort.clearRpcMppPort2(this.instance);
                return this;
            }

            @Override
            public int getRpcCoapPort() {
                return this.instance.getRpcCoapPort();
            }

            public Builder setRpcCoapPort(int value) {
                copyOnWrite();
                RpcPort.setRpcCoapPort2(this.instance, value);
                return this;
            }

            public Builder clearRpcCoapPort() {
                copyOnWrite();
                RpcPort.clearRpcCoapPort2(this.instance);
                return this;
            }

            @Override
            public int getRpcTcpPort() {
                return this.instance.getRpcTcpPort();
            }

            public Builder setRpcTcpPort(int value) {
                copyOnWrite();
                RpcPort.setRpcTcpPort2(this.instance, value);
                return this;
            }

            public Builder clearRpcTcpPort() {
                copyOnWrite();
                RpcPort.clearRpcTcpPort2(this.instance);
                return this;
            }
        }

        private RpcPort() {
        }

        @Override // com.xiaomi.mi_connect_service.proto.DeviceInfoProto.RpcPortOrBuilder
        public int getRpcMppPort() {
            return this.rpcMppPort_;
        }

        private void setRpcMppPort(int value) {
            this.rpcMppPort_ = value;
        }

        private void clearRpcMppPort() {
            this.rpcMppPort_ = 0;
        }

        public int getRpcCoapPort() {
            return this.rpcCoapPort_;
        }

        private void setRpcCoapPort(int value) {
            this.rpcCoapPort_ = value;
        }

        private void clearRpcCoapPort() {
            this.rpcCoapPort_ = 0;
        }

        public int getRpcTcpPort() {
            return this.rpcTcpPort_;
        }

        private void setRpcTcpPort(int value) {
            this.rpcTcpPort_ = value;
        }

        private void clearRpcTcpPort() {
            this.rpcTcpPort_ = 0;
        }

        public static RpcPort parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RpcPort parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static RpcPort parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RpcPort parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static RpcPort parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RpcPort parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static RpcPort parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RpcPort parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static RpcPort parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static RpcPort parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static RpcPort parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RpcPort parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(RpcPort prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new RpcPort();
                case NEW_BUILDER:
                    return new Builder(0);
                case BUILD_MESSAGE_INFO:
                    Object[] objects = {"rpcMppPort_", "rpcCoapPort_", "rpcTcpPort_"};
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0004\u0002\u0004\u0003\u0004", objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<RpcPort> parser = PARSER;
                    if (parser == null) {
                        synchronized (RpcPort.class) {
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

        public static void setRpcMppPort2(RpcPort instance, int value) {
            instance.setRpcMppPort(value);
        }

        public static void clearRpcMppPort2(RpcPort instance) {
            instance.clearRpcMppPort();
        }

        public static void setRpcCoapPort2(RpcPort instance, int value) {
            instance.setRpcCoapPort(value);
        }

        public static void clearRpcCoapPort2(RpcPort instance) {
            instance.clearRpcCoapPort();
        }

        public static void setRpcTcpPort2(RpcPort instance, int value) {
            instance.setRpcTcpPort(value);
        }

        public static void clearRpcTcpPort2(RpcPort instance) {
            instance.clearRpcTcpPort();
        }

        public static RpcPort defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static RpcPort getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<RpcPort> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface RpcPortOrBuilder extends MessageLiteOrBuilder {
        int getRpcCoapPort();

        int getRpcMppPort();

        int getRpcTcpPort();
    }

    public static final class App extends GeneratedMessageLite<App, App.Builder> implements AppOrBuilder {
        public static final int ADV_DATA_FIELD_NUMBER = 2;
        public static final int APP_ID_FIELD_NUMBER = 1;
        private static final App DEFAULT_INSTANCE = new App();
        private static volatile Parser<App> PARSER;
        private ByteString advData_ = ByteString.EMPTY;
        private int appId_;

        static {
            GeneratedMessageLite.registerDefaultInstance(App.class, DEFAULT_INSTANCE);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<App, Builder> implements AppOrBuilder {
            public Builder(int i) {
                this();
            }

            private Builder() {
                super(App.defaultInstance());
            }

            @Override
            public int getAppId() {
                return this.instance.getAppId();
            }

            public Builder setAppId(int value) {
                copyOnWrite();
                App.setAppId2(value, this.instance);
                return this;
            }

            public Builder clearAppId() {
                copyOnWrite();
                App.clearAppId2(this.instance);
                return this;
            }

            @Override
            public ByteString getAdvData() {
                return this.instance.getAdvData();
            }

            public Builder setAdvData(ByteString value) {
                copyOnWrite();
                App.setAdvData2(this.instance, value);
                return this;
            }

            public Builder clearAdvData() {
                copyOnWrite();
                App.clearAdvData2(this.instance);
                return this;
            }
        }

        private App() {
        }

        public static void clearAdvData2(App app) {
            app.clearAdvData();
        }

        public static void clearAppId2(App app) {
            app.clearAppId();
        }

        public static void setAdvData2(App app, ByteString value) {
            app.setAdvData(value);
        }

        public static void setAppId2(int i, App app) {
            app.setAppId(i);
        }

        @Override // com.xiaomi.mi_connect_service.proto.DeviceInfoProto.AppOrBuilder
        public int getAppId() {
            return this.appId_;
        }

        private void setAppId(int value) {
            this.appId_ = value;
        }

        private void clearAppId() {
            this.appId_ = 0;
        }

        @Override // com.xiaomi.mi_connect_service.proto.DeviceInfoProto.AppOrBuilder
        public ByteString getAdvData() {
            return this.advData_;
        }

        private void setAdvData(ByteString value) {
            value.getClass();
            this.advData_ = value;
        }

        private void clearAdvData() {
            this.advData_ = getDefaultInstance().getAdvData();
        }

        public static App parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static App parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static App parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static App parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static App parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static App parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static App parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static App parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static App parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static App parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static App parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static App parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(App prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new App();
                case NEW_BUILDER:
                    return new Builder(0);
                case BUILD_MESSAGE_INFO:
                    Object[] objects = {"appId_", "advData_"};
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u000b\u0002\n", objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<App> parser = PARSER;
                    if (parser == null) {
                        synchronized (App.class) {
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

        public static App defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static App getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<App> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface AppOrBuilder extends MessageLiteOrBuilder {
        ByteString getAdvData();

        int getAppId();
    }

    public enum RoleType implements Internal.EnumLite {
        MC_ROLE_TYPE_INVALID(0),
        MC_ROLE_TYPE_SERVER(1),
        MC_ROLE_TYPE_CLIENT(2),
        UNRECOGNIZED(-1);

        public static final int MC_ROLE_TYPE_CLIENT_VALUE = 2;
        public static final int MC_ROLE_TYPE_INVALID_VALUE = 0;
        public static final int MC_ROLE_TYPE_SERVER_VALUE = 1;
        private static final Internal.EnumLiteMap<RoleType> internalValueMap = new Internal.EnumLiteMap<RoleType>() {
            public RoleType findValueByNumber(int number) {
                return RoleType.forNumber(number);
            }
        };
        private final int value;

        public static final class RoleTypeVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier INSTANCE = new RoleTypeVerifier();

            private RoleTypeVerifier() {
            }

            public boolean isInRange(int number) {
                return RoleType.forNumber(number) != null;
            }
        }

        @Deprecated
        public static RoleType valueOf(int value) {
            return forNumber(value);
        }

        public static RoleType forNumber(int value) {
            if (value == 0) {
                return MC_ROLE_TYPE_INVALID;
            }
            if (value == 1) {
                return MC_ROLE_TYPE_SERVER;
            }
            if (value != 2) {
                return null;
            }
            return MC_ROLE_TYPE_CLIENT;
        }

        public static Internal.EnumLiteMap<RoleType> internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return RoleTypeVerifier.INSTANCE;
        }

        RoleType(int value) {
            this.value = value;
        }

        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
    }

    public enum SecurityMode implements Internal.EnumLite {
        MC_MI_SEC_NONE(0),
        MC_MI_SEC_COMM(1),
        MC_MI_SEC_TRANS(2),
        MC_MI_SEC_COMM_TRANS(3),
        UNRECOGNIZED(-1);

        public static final int MC_MI_SEC_COMM_TRANS_VALUE = 3;
        public static final int MC_MI_SEC_COMM_VALUE = 1;
        public static final int MC_MI_SEC_NONE_VALUE = 0;
        public static final int MC_MI_SEC_TRANS_VALUE = 2;
        private static final Internal.EnumLiteMap<SecurityMode> internalValueMap = new Internal.EnumLiteMap<SecurityMode>() {
            public SecurityMode findValueByNumber(int number) {
                return SecurityMode.forNumber(number);
            }
        };
        private final int value;

        public static final class SecurityModeVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier INSTANCE = new SecurityModeVerifier();

            private SecurityModeVerifier() {
            }

            public boolean isInRange(int number) {
                return SecurityMode.forNumber(number) != null;
            }
        }

        @Deprecated
        public static SecurityMode valueOf(int value) {
            return forNumber(value);
        }

        public static SecurityMode forNumber(int value) {
            if (value == 0) {
                return MC_MI_SEC_NONE;
            }
            if (value == 1) {
                return MC_MI_SEC_COMM;
            }
            if (value == 2) {
                return MC_MI_SEC_TRANS;
            }
            if (value != 3) {
                return null;
            }
            return MC_MI_SEC_COMM_TRANS;
        }

        public static Internal.EnumLiteMap<SecurityMode> internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return SecurityModeVerifier.INSTANCE;
        }

        SecurityMode(int value) {
            this.value = value;
        }

        @Override // com.google.protobuf.Internal.EnumLite
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
    }
}
