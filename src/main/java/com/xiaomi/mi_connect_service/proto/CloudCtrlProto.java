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

@SuppressWarnings("all")
public final class CloudCtrlProto {
    private CloudCtrlProto() {}
    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
    }
    public  static final class ServiceConfig extends
            GeneratedMessageLite<
                    ServiceConfig, ServiceConfig.Builder> implements
            ServiceConfigOrBuilder {
        private ServiceConfig() {
            serviceType_ = "";
        }
        public static final int SERVICETYPEID_FIELD_NUMBER = 1;
        private int serviceTypeId_;
        @java.lang.Override
        public int getServiceTypeId() {
            return serviceTypeId_;
        }
        @SuppressWarnings("unused")
        private void setServiceTypeId(int value) {

            serviceTypeId_ = value;
        }
        @SuppressWarnings("unused")
        private void clearServiceTypeId() {

            serviceTypeId_ = 0;
        }

        public static final int SERVICETYPE_FIELD_NUMBER = 2;
        private String serviceType_;
        @java.lang.Override
        public String getServiceType() {
            return serviceType_;
        }
        @java.lang.Override
        public ByteString
        getServiceTypeBytes() {
            return ByteString.copyFromUtf8(serviceType_);
        }
        @SuppressWarnings("unused")
        private void setServiceType(
                String value) {
            value.getClass();

            serviceType_ = value;
        }
        @SuppressWarnings("unused")
        private void clearServiceType() {

            serviceType_ = getDefaultInstance().getServiceType();
        }
        @SuppressWarnings("unused")
        private void setServiceTypeBytes(
                ByteString value) {
            checkByteStringIsUtf8(value);
            serviceType_ = value.toStringUtf8();

        }

        public static ServiceConfig parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }
        public static ServiceConfig parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ServiceConfig parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }
        public static ServiceConfig parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ServiceConfig parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }
        public static ServiceConfig parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ServiceConfig parseFrom(InputStream input)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input);
        }
        public static ServiceConfig parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static ServiceConfig parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static ServiceConfig parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static ServiceConfig parseFrom(
                CodedInputStream input)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input);
        }
        public static ServiceConfig parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(ServiceConfig prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        ServiceConfig, Builder> implements
                CloudCtrlProto.ServiceConfigOrBuilder {
            // Construct using CloudCtrlProto.ServiceConfig.newBuilder()
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            @Override
            public int getServiceTypeId() {
                return instance.getServiceTypeId();
            }
            public Builder setServiceTypeId(int value) {
                copyOnWrite();
                ServiceConfig.assignServiceTypeId(value, instance);
                return this;
            }
            public Builder clearServiceTypeId() {
                copyOnWrite();
                ServiceConfig.resetServiceTypeId(instance);
                return this;
            }

            @Override
            public String getServiceType() {
                return instance.getServiceType();
            }
            @Override
            public ByteString
            getServiceTypeBytes() {
                return instance.getServiceTypeBytes();
            }
            public Builder setServiceType(
                    String value) {
                copyOnWrite();
                ServiceConfig.assignServiceType(instance, value);
                return this;
            }
            public Builder clearServiceType() {
                copyOnWrite();
                ServiceConfig.resetServiceType(instance);
                return this;
            }
            public Builder setServiceTypeBytes(
                    ByteString value) {
                copyOnWrite();
                ServiceConfig.assignServiceTypeBytes(instance, value);
                return this;
            }

        }

        // Static helpers through which the builder mutates its instance.
        public static void resetServiceType(
                ServiceConfig instance) {
            instance.clearServiceType();
        }
        public static void assignServiceType(
                ServiceConfig instance,
                String value) {
            instance.setServiceType(value);
        }
        public static void resetServiceTypeId(
                ServiceConfig instance) {
            instance.clearServiceTypeId();
        }
        public static void assignServiceTypeId(
                int value, ServiceConfig instance) {
            instance.setServiceTypeId(value);
        }
        public static void assignServiceTypeBytes(
                ServiceConfig instance,
                ByteString value) {
            instance.setServiceTypeBytes(value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new ServiceConfig();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "serviceTypeId_",
                            "serviceType_",
                    };
                    String info =
                            "" +
                                    "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0004\u0002" +
                                    "\u0208";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<ServiceConfig> parser = PARSER;
                    if (parser == null) {
                        synchronized (ServiceConfig.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<ServiceConfig>(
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


        private static final ServiceConfig DEFAULT_INSTANCE;
        static {
            ServiceConfig defaultInstance = new ServiceConfig();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    ServiceConfig.class, defaultInstance);
        }

        public static ServiceConfig getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<ServiceConfig> PARSER;

        public static Parser<ServiceConfig> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface ServiceConfigOrBuilder extends
            MessageLiteOrBuilder {

        int getServiceTypeId();

        String getServiceType();
        ByteString
        getServiceTypeBytes();
    }
    public  static final class ServiceConfigs extends
            GeneratedMessageLite<
                    ServiceConfigs, ServiceConfigs.Builder> implements
            ServiceConfigsOrBuilder {
        private ServiceConfigs() {
            serviceConfig_ = emptyProtobufList();
        }
        public static final int SERVICECONFIG_FIELD_NUMBER = 1;
        private Internal.ProtobufList<ServiceConfig> serviceConfig_;
        @java.lang.Override
        public List<ServiceConfig> getServiceConfigList() {
            return serviceConfig_;
        }
        public List<? extends ServiceConfigOrBuilder>
        getServiceConfigOrBuilderList() {
            return serviceConfig_;
        }
        @Override
        public int getServiceConfigCount() {
            return serviceConfig_.size();
        }
        @Override
        public ServiceConfig getServiceConfig(int index) {
            return serviceConfig_.get(index);
        }
        public ServiceConfigOrBuilder getServiceConfigOrBuilder(
                int index) {
            return serviceConfig_.get(index);
        }
        private void ensureServiceConfigIsMutable() {
            Internal.ProtobufList<ServiceConfig> tmp = serviceConfig_;
            if (!tmp.isModifiable()) {
                serviceConfig_ =
                        GeneratedMessageLite.mutableCopy(tmp);
            }
        }

        @SuppressWarnings("unused")
        private void setServiceConfig(
                int index, ServiceConfig value) {
            value.getClass();
            ensureServiceConfigIsMutable();
            serviceConfig_.set(index, value);
        }
        private void addServiceConfig(ServiceConfig value) {
            value.getClass();
            ensureServiceConfigIsMutable();
            serviceConfig_.add(value);
        }
        private void addServiceConfig(
                int index, ServiceConfig value) {
            value.getClass();
            ensureServiceConfigIsMutable();
            serviceConfig_.add(index, value);
        }
        @SuppressWarnings("unused")
        private void addAllServiceConfig(
                Iterable<? extends ServiceConfig> values) {
            ensureServiceConfigIsMutable();
            AbstractMessageLite.addAll(
                    values, serviceConfig_);
        }
        private void clearServiceConfig() {
            serviceConfig_ = emptyProtobufList();
        }
        @SuppressWarnings("unused")
        private void removeServiceConfig(int index) {
            ensureServiceConfigIsMutable();
            serviceConfig_.remove(index);
        }

        public static ServiceConfigs parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }
        public static ServiceConfigs parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ServiceConfigs parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }
        public static ServiceConfigs parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ServiceConfigs parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }
        public static ServiceConfigs parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ServiceConfigs parseFrom(InputStream input)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input);
        }
        public static ServiceConfigs parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static ServiceConfigs parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static ServiceConfigs parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static ServiceConfigs parseFrom(
                CodedInputStream input)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input);
        }
        public static ServiceConfigs parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(ServiceConfigs prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        ServiceConfigs, Builder> implements
                ServiceConfigsOrBuilder {
            // Construct using CloudCtrlProto.ServiceConfigs.newBuilder()
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            @Override
            public List<ServiceConfig> getServiceConfigList() {
                return Collections.unmodifiableList(
                        instance.getServiceConfigList());
            }
            @Override
            public int getServiceConfigCount() {
                return instance.getServiceConfigCount();
            }
            @Override
            public ServiceConfig getServiceConfig(int index) {
                return instance.getServiceConfig(index);
            }
            public Builder setServiceConfig(
                    int index, ServiceConfig value) {
                copyOnWrite();
                ServiceConfigs.replaceServiceConfig(
                        instance, index, value);
                return this;
            }
            public Builder setServiceConfig(
                    int index, ServiceConfig.Builder builderForValue) {
                copyOnWrite();
                ServiceConfigs.replaceServiceConfig(
                        instance, index, builderForValue.build());
                return this;
            }
            public Builder addServiceConfig(ServiceConfig value) {
                copyOnWrite();
                ServiceConfigs.appendServiceConfig(
                        instance, value);
                return this;
            }
            public Builder addServiceConfig(
                    int index, ServiceConfig value) {
                copyOnWrite();
                ServiceConfigs.insertServiceConfig(
                        instance, index, value);
                return this;
            }
            public Builder addServiceConfig(
                    ServiceConfig.Builder builderForValue) {
                copyOnWrite();
                ServiceConfigs.appendServiceConfig(
                        instance, builderForValue.build());
                return this;
            }
            public Builder addServiceConfig(
                    int index, ServiceConfig.Builder builderForValue) {
                copyOnWrite();
                ServiceConfigs.insertServiceConfig(
                        instance, index, builderForValue.build());
                return this;
            }
            public Builder addAllServiceConfig(
                    Iterable<? extends ServiceConfig> values) {
                copyOnWrite();
                ServiceConfigs.appendAllServiceConfigs(
                        instance, values);
                return this;
            }
            public Builder clearServiceConfig() {
                copyOnWrite();
                ServiceConfigs.resetServiceConfigList(instance);
                return this;
            }
            public Builder removeServiceConfig(int index) {
                copyOnWrite();
                ServiceConfigs.removeServiceConfigAt(instance, index);
                return this;
            }

        }

        // Static helpers through which the builder mutates its instance.
        public static void resetServiceConfigList(
                ServiceConfigs instance) {
            instance.clearServiceConfig();
        }
        public static void removeServiceConfigAt(
                ServiceConfigs instance, int index) {
            instance.removeServiceConfig(index);
        }
        public static void replaceServiceConfig(
                ServiceConfigs instance,
                int index, ServiceConfig value) {
            instance.setServiceConfig(index, value);
        }
        public static void appendServiceConfig(
                ServiceConfigs instance,
                ServiceConfig value) {
            instance.addServiceConfig(value);
        }
        public static void insertServiceConfig(
                ServiceConfigs instance,
                int index, ServiceConfig value) {
            instance.addServiceConfig(index, value);
        }
        public static void appendAllServiceConfigs(
                ServiceConfigs instance,
                Iterable<? extends ServiceConfig> value) {
            instance.addAllServiceConfig(value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new ServiceConfigs();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "serviceConfig_",
                            ServiceConfig.class,
                    };
                    String info =
                            "" +
                                    "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<ServiceConfigs> parser = PARSER;
                    if (parser == null) {
                        synchronized (ServiceConfigs.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<ServiceConfigs>(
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


        private static final ServiceConfigs DEFAULT_INSTANCE;
        static {
            ServiceConfigs defaultInstance = new ServiceConfigs();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    ServiceConfigs.class, defaultInstance);
        }

        public static ServiceConfigs getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<ServiceConfigs> PARSER;

        public static Parser<ServiceConfigs> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface ServiceConfigsOrBuilder extends
            MessageLiteOrBuilder {

        List<ServiceConfig>
        getServiceConfigList();
        ServiceConfig getServiceConfig(int index);
        int getServiceConfigCount();
    }

}
