package com.xiaomi.idm.api.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class PropertyProto {

    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistryLite registry) {
    }

    /**
     * <pre>
     *properties node
     * </pre>
     * <p>
     * Protobuf type {@code PropertyNode}
     */
    public static final class PropertyNode extends
            com.google.protobuf.GeneratedMessageLite<
                    PropertyNode, PropertyNode.Builder> implements
            PropertyNodeOrBuilder {
        private PropertyNode() {
            value_ = com.google.protobuf.ByteString.EMPTY;
        }

        public static final int PROPERTYID_FIELD_NUMBER = 1;
        public static final int VALUE_FIELD_NUMBER = 2;
        public static final int STATUS_FIELD_NUMBER = 3;

        private static void clearPropertyId(final PropertyNode instance) {
            instance.propertyId_ = 0;
        }

        private static void clearValue(final PropertyNode instance) {
            instance.value_ = getDefaultInstance().getValue();
        }

        private static void clearStatus(final PropertyNode instance) {
            instance.status_ = 0;
        }

        private static void setPropertyId(final PropertyNode instance,
                                          final int value) {
            instance.propertyId_ = value;
        }

        private static void setValue(final PropertyNode instance,
                                     final com.google.protobuf.ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }

            instance.value_ = value;
        }

        private static void setStatus(final PropertyNode instance,
                                      final int value) {
            instance.status_ = value;
        }

        private int propertyId_;
        private com.google.protobuf.ByteString value_;
        private int status_;
        private void clearPropertyId() {
            clearPropertyId(this);
        }

        private void clearValue() {
            clearValue(this);
        }

        private void clearStatus() {
            clearStatus(this);
        }

        private void setPropertyId(final int value) {
            setPropertyId(this, value);
        }

        private void setValue(final com.google.protobuf.ByteString value) {
            setValue(this, value);
        }

        private void setStatus(final int value) {
            setStatus(this, value);
        }

        /**
         * <code>int32 propertyId = 1;</code>
         */
        public int getPropertyId() {
            return propertyId_;
        }

        /**
         * <code>bytes value = 2;</code>
         */
        public com.google.protobuf.ByteString getValue() {
            return value_;
        }

        /**
         * <code>int32 status = 3;</code>
         */
        public int getStatus() {
            return status_;
        }

        public static PropertyNode parseFrom(
                com.google.protobuf.ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PropertyNode parseFrom(
                com.google.protobuf.ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static PropertyNode parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PropertyNode parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static PropertyNode parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static PropertyNode parseFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PropertyNode parseFrom(java.nio.ByteBuffer data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PropertyNode parseFrom(
                java.nio.ByteBuffer data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static PropertyNode parseFrom(
                com.google.protobuf.CodedInputStream input)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static PropertyNode parseFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PropertyNode parseDelimitedFrom(
                java.io.InputStream input)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static PropertyNode parseDelimitedFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(PropertyNode prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static PropertyNode getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static com.google.protobuf.Parser<PropertyNode> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static PropertyNode defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * <pre>
         *properties node
         * </pre>
         * <p>
         * Protobuf type {@code PropertyNode}
         */
        public static final class Builder extends
                com.google.protobuf.GeneratedMessageLite.Builder<
                        PropertyNode, Builder> implements
                PropertyNodeOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>int32 propertyId = 1;</code>
             */
            public Builder clearPropertyId() {
                copyOnWrite();
                instance.clearPropertyId();
                return this;
            }

            /**
             * <code>bytes value = 2;</code>
             */
            public Builder clearValue() {
                copyOnWrite();
                instance.clearValue();
                return this;
            }

            /**
             * <code>int32 status = 3;</code>
             */
            public Builder clearStatus() {
                copyOnWrite();
                instance.clearStatus();
                return this;
            }
            public Builder setPropertyId(final int value) {
                copyOnWrite();
                instance.setPropertyId(value);
                return this;
            }

            /**
             * <code>bytes value = 2;</code>
             */
            public Builder setValue(final com.google.protobuf.ByteString value) {
                copyOnWrite();
                instance.setValue(value);
                return this;
            }

            /**
             * <code>int32 status = 3;</code>
             */
            public Builder setStatus(final int value) {
                copyOnWrite();
                instance.setStatus(value);
                return this;
            }

            /**
             * <code>int32 propertyId = 1;</code>
             */
            @Override
            public int getPropertyId() {
                return instance.getPropertyId();
            }

            /**
             * <code>bytes value = 2;</code>
             */
            @Override
            public com.google.protobuf.ByteString getValue() {
                return instance.getValue();
            }

            /**
             * <code>int32 status = 3;</code>
             */
            @Override
            public int getStatus() {
                return instance.getStatus();
            }
        }

        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        public final Object dynamicMethod(
                final com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
                final Object arg0, final Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new PropertyNode();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[]{
                            "propertyId_",
                            "value_",
                            "status_",
                    };
                    String info =
                            "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000"
                                    + "\u0001\u0004\u0002\n\u0003\u0004";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<PropertyNode> parser = PARSER;
                    if (parser == null) {
                        synchronized (PropertyNode.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<PropertyNode>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return Byte.valueOf((byte) 1);
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }

        private static final PropertyNode DEFAULT_INSTANCE;
        private static volatile com.google.protobuf.Parser<PropertyNode> PARSER;

        static {
            DEFAULT_INSTANCE = new PropertyNode();
            com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                    PropertyNode.class, DEFAULT_INSTANCE);
        }
    }

    public interface PropertyNodeOrBuilder extends
            com.google.protobuf.MessageLiteOrBuilder {

        /**
         * <code>int32 propertyId = 1;</code>
         */
        int getPropertyId();

        /**
         * <code>bytes value = 2;</code>
         */
        com.google.protobuf.ByteString getValue();

        /**
         * <code>int32 status = 3;</code>
         */
        int getStatus();
    }

    /**
     * <pre>
     * SetPropertiesResponse
     * </pre>
     * <p>
     * Protobuf type {@code SetPropertiesResponse}
     */
    public static final class SetPropertiesResponse extends
            com.google.protobuf.GeneratedMessageLite<
                    SetPropertiesResponse, SetPropertiesResponse.Builder> implements
            SetPropertiesResponseOrBuilder {
        private SetPropertiesResponse() {
            statusNode_ = emptyProtobufList();
        }

        public static final int STATUSNODE_FIELD_NUMBER = 1;
        private com.google.protobuf.Internal.ProtobufList<PropertyNode> statusNode_;

        private static void addAllStatusNode(final SetPropertiesResponse instance,
                                             final Iterable<? extends PropertyNode> values) {
            ensureStatusNodeIsMutable(instance);
            com.google.protobuf.AbstractMessageLite.addAll(values, instance.statusNode_);
        }

        private static void addStatusNode(final SetPropertiesResponse instance,
                                          final PropertyNode value) {
            if (value == null) {
                throw new NullPointerException();
            }

            ensureStatusNodeIsMutable(instance);
            instance.statusNode_.add(value);
        }

        private static void addStatusNode(
                final SetPropertiesResponse instance,
                final int index,
                final PropertyNode value) {
            if (value == null) {
                throw new NullPointerException();
            }

            ensureStatusNodeIsMutable(instance);
            instance.statusNode_.add(index, value);
        }

        private static void setStatusNode(
                final SetPropertiesResponse instance,
                final int index,
                final PropertyNode value) {
            if (value == null) {
                throw new NullPointerException();
            }

            ensureStatusNodeIsMutable(instance);
            instance.statusNode_.set(index, value);
        }

        private static void clearStatusNode(final SetPropertiesResponse instance) {
            instance.statusNode_ = emptyProtobufList();
        }

        private static void removeStatusNode(final SetPropertiesResponse instance,
                                             final int index) {
            ensureStatusNodeIsMutable(instance);
            instance.statusNode_.remove(index);
        }

        private static boolean ensureStatusNodeIsMutable(final SetPropertiesResponse instance) {
            if (instance.statusNode_.isModifiable()) {
                return false;
            }

            instance.statusNode_ = mutableCopy(instance.statusNode_);
            return true;
        }
        private void addAllStatusNode(
                final Iterable<? extends PropertyNode> values) {
            addAllStatusNode(this, values);
        }

        private void addStatusNode(final PropertyNode value) {
            addStatusNode(this, value);
        }

        private void addStatusNode(final int index, final PropertyNode value) {
            addStatusNode(this, index, value);
        }

        private void setStatusNode(
                final int index, final PropertyNode value) {
            setStatusNode(this, index, value);
        }

        private void clearStatusNode() {
            clearStatusNode(this);
        }

        private void removeStatusNode(final int index) {
            removeStatusNode(this, index);
        }

        private void ensureStatusNodeIsMutable() {
            ensureStatusNodeIsMutable(this);
        }

        /**
         * <code>repeated .PropertyNode statusNode = 1;</code>
         */
        @Override
        public java.util.List<PropertyNode> getStatusNodeList() {
            return statusNode_;
        }

        public java.util.List<? extends PropertyNodeOrBuilder>
        getStatusNodeOrBuilderList() {
            return statusNode_;
        }

        /**
         * <code>repeated .PropertyNode statusNode = 1;</code>
         */
        @Override
        public int getStatusNodeCount() {
            return statusNode_.size();
        }

        /**
         * <code>repeated .PropertyNode statusNode = 1;</code>
         */
        @Override
        public PropertyNode getStatusNode(int index) {
            return statusNode_.get(index);
        }

        public PropertyNodeOrBuilder getStatusNodeOrBuilder(
                int index) {
            return statusNode_.get(index);
        }

        public static SetPropertiesResponse parseFrom(
                com.google.protobuf.ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static SetPropertiesResponse parseFrom(
                com.google.protobuf.ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static SetPropertiesResponse parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static SetPropertiesResponse parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static SetPropertiesResponse parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static SetPropertiesResponse parseFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static SetPropertiesResponse parseFrom(java.nio.ByteBuffer data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static SetPropertiesResponse parseFrom(
                java.nio.ByteBuffer data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static SetPropertiesResponse parseFrom(
                com.google.protobuf.CodedInputStream input)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static SetPropertiesResponse parseFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static SetPropertiesResponse parseDelimitedFrom(
                java.io.InputStream input)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static SetPropertiesResponse parseDelimitedFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(SetPropertiesResponse prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static SetPropertiesResponse getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static com.google.protobuf.Parser<SetPropertiesResponse> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static SetPropertiesResponse defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * <pre>
         * SetPropertiesResponse
         * </pre>
         * <p>
         * Protobuf type {@code SetPropertiesResponse}
         */
        public static final class Builder extends
                com.google.protobuf.GeneratedMessageLite.Builder<
                        SetPropertiesResponse, Builder> implements
                SetPropertiesResponseOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>repeated .PropertyNode statusNode = 1;</code>
             */
            @Override
            public java.util.List<PropertyNode> getStatusNodeList() {
                return java.util.Collections.unmodifiableList(
                        instance.getStatusNodeList());
            }

            /**
             * <code>repeated .PropertyNode statusNode = 1;</code>
             */
            @Override
            public int getStatusNodeCount() {
                return instance.getStatusNodeCount();
            }

            /**
             * <code>repeated .PropertyNode statusNode = 1;</code>
             */
            @Override
            public PropertyNode getStatusNode(int index) {
                return instance.getStatusNode(index);
            }

            /**
             * <code>repeated .PropertyNode statusNode = 1;</code>
             */
            public Builder setStatusNode(
                    int index, PropertyNode value) {
                copyOnWrite();
                instance.setStatusNode(index, value);
                return this;
            }

            /**
             * <code>repeated .PropertyNode statusNode = 1;</code>
             */
            public Builder setStatusNode(
                    int index, PropertyNode.Builder builderForValue) {
                copyOnWrite();
                instance.setStatusNode(index, builderForValue.build());
                return this;
            }

            /**
             * <code>repeated .PropertyNode statusNode = 1;</code>
             */
            public Builder addStatusNode(
                    PropertyNode value) {
                copyOnWrite();
                instance.addStatusNode(value);
                return this;
            }

            /**
             * <code>repeated .PropertyNode statusNode = 1;</code>
             */
            public Builder addStatusNode(
                    int index, PropertyNode value) {
                copyOnWrite();
                instance.addStatusNode(index, value);
                return this;
            }

            /**
             * <code>repeated .PropertyNode statusNode = 1;</code>
             */
            public Builder addStatusNode(
                    PropertyNode.Builder builderForValue) {
                copyOnWrite();
                instance.addStatusNode(builderForValue.build());
                return this;
            }

            /**
             * <code>repeated .PropertyNode statusNode = 1;</code>
             */
            public Builder addStatusNode(
                    int index, PropertyNode.Builder builderForValue) {
                copyOnWrite();
                instance.addStatusNode(index, builderForValue.build());
                return this;
            }

            /**
             * <code>repeated .PropertyNode statusNode = 1;</code>
             */
            public Builder addAllStatusNode(
                    Iterable<? extends PropertyNode> values) {
                copyOnWrite();
                instance.addAllStatusNode(values);
                return this;
            }

            /**
             * <code>repeated .PropertyNode statusNode = 1;</code>
             */
            public Builder clearStatusNode() {
                copyOnWrite();
                instance.clearStatusNode();
                return this;
            }

            /**
             * <code>repeated .PropertyNode statusNode = 1;</code>
             */
            public Builder removeStatusNode(int index) {
                copyOnWrite();
                instance.removeStatusNode(index);
                return this;
            }
        }

        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        public final Object dynamicMethod(
                final com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
                final Object arg0, final Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new SetPropertiesResponse();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[]{
                            "statusNode_",
                            PropertyNode.class,
                    };
                    String info =
                            "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000"
                                    + "\u0001\u001b";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<SetPropertiesResponse> parser = PARSER;
                    if (parser == null) {
                        synchronized (SetPropertiesResponse.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<SetPropertiesResponse>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return Byte.valueOf((byte) 1);
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }

        private static final SetPropertiesResponse DEFAULT_INSTANCE;
        private static volatile com.google.protobuf.Parser<SetPropertiesResponse> PARSER;

        static {
            DEFAULT_INSTANCE = new SetPropertiesResponse();
            com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                    SetPropertiesResponse.class, DEFAULT_INSTANCE);
        }
    }

    public interface SetPropertiesResponseOrBuilder extends
            com.google.protobuf.MessageLiteOrBuilder {

        /**
         * <code>repeated .PropertyNode statusNode = 1;</code>
         */
        java.util.List<PropertyNode>
        getStatusNodeList();

        /**
         * <code>repeated .PropertyNode statusNode = 1;</code>
         */
        int getStatusNodeCount();

        /**
         * <code>repeated .PropertyNode statusNode = 1;</code>
         */
        PropertyNode getStatusNode(int index);
    }

    public static final class SetProperties extends GeneratedMessageLite<
            SetProperties, SetProperties.Builder> implements
            SetPropertiesOrBuilder {
        private SetProperties() {
            propertyNode_ = emptyProtobufList();
        }

        public static final int PROPERTYNODE_FIELD_NUMBER = 1;
        private com.google.protobuf.Internal.ProtobufList<PropertyNode> propertyNode_;

        private static void addAllPropertyNode(final SetProperties instance,
                                               final Iterable<? extends PropertyNode> values) {
            ensurePropertyNodeIsMutable(instance);
            com.google.protobuf.AbstractMessageLite.addAll(values, instance.propertyNode_);
        }

        private static void addPropertyNode(final SetProperties instance,
                                            final PropertyNode value) {
            if (value == null) {
                throw new NullPointerException();
            }

            ensurePropertyNodeIsMutable(instance);
            instance.propertyNode_.add(value);
        }

        private static void addPropertyNode(
                final SetProperties instance,
                final int index,
                final PropertyNode value) {
            if (value == null) {
                throw new NullPointerException();
            }

            ensurePropertyNodeIsMutable(instance);
            instance.propertyNode_.add(index, value);
        }

        private static void setPropertyNode(
                final SetProperties instance,
                final int index,
                final PropertyNode value) {
            if (value == null) {
                throw new NullPointerException();
            }

            ensurePropertyNodeIsMutable(instance);
            instance.propertyNode_.set(index, value);
        }

        private static void clearPropertyNode(final SetProperties instance) {
            instance.propertyNode_ = emptyProtobufList();
        }

        private static void removePropertyNode(final SetProperties instance,
                                               final int index) {
            ensurePropertyNodeIsMutable(instance);
            instance.propertyNode_.remove(index);
        }

        private static boolean ensurePropertyNodeIsMutable(final SetProperties instance) {
            if (instance.propertyNode_.isModifiable()) {
                return false;
            }

            instance.propertyNode_ = mutableCopy(instance.propertyNode_);
            return true;
        }

        private void addAllPropertyNode(
                final Iterable<? extends PropertyNode> values) {
            addAllPropertyNode(this, values);
        }

        private void addPropertyNode(final PropertyNode value) {
            addPropertyNode(this, value);
        }

        private void addPropertyNode(final int index, final PropertyNode value) {
            addPropertyNode(this, index, value);
        }

        private void setPropertyNode(
                final int index, final PropertyNode value) {
            setPropertyNode(this, index, value);
        }

        private void clearPropertyNode() {
            clearPropertyNode(this);
        }

        private void removePropertyNode(final int index) {
            removePropertyNode(this, index);
        }

        private void ensurePropertyNodeIsMutable() {
            ensurePropertyNodeIsMutable(this);
        }

        /**
         * <code>repeated .PropertyNode propertyNode = 1;</code>
         */
        @Override
        public java.util.List<PropertyNode> getPropertyNodeList() {
            return propertyNode_;
        }

        public java.util.List<? extends PropertyNodeOrBuilder>
        getPropertyNodeOrBuilderList() {
            return propertyNode_;
        }

        /**
         * <code>repeated .PropertyNode propertyNode = 1;</code>
         */
        @Override
        public int getPropertyNodeCount() {
            return propertyNode_.size();
        }

        /**
         * <code>repeated .PropertyNode propertyNode = 1;</code>
         */
        @Override
        public PropertyNode getPropertyNode(int index) {
            return propertyNode_.get(index);
        }

        public PropertyNodeOrBuilder getPropertyNodeOrBuilder(
                int index) {
            return propertyNode_.get(index);
        }

        public static SetProperties parseFrom(
                com.google.protobuf.ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static SetProperties parseFrom(
                com.google.protobuf.ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static SetProperties parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static SetProperties parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static SetProperties parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static SetProperties parseFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static SetProperties parseFrom(java.nio.ByteBuffer data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static SetProperties parseFrom(
                java.nio.ByteBuffer data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static SetProperties parseFrom(
                com.google.protobuf.CodedInputStream input)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static SetProperties parseFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static SetProperties parseDelimitedFrom(
                java.io.InputStream input)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static SetProperties parseDelimitedFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(SetProperties prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static SetProperties getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static com.google.protobuf.Parser<SetProperties> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static SetProperties defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<
                SetProperties, Builder> implements SetPropertiesOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            @Override
            public java.util.List<PropertyNode> getPropertyNodeList() {
                return java.util.Collections.unmodifiableList(
                        instance.getPropertyNodeList());
            }

            @Override
            public int getPropertyNodeCount() {
                return instance.getPropertyNodeCount();
            }

            @Override
            public PropertyNode getPropertyNode(int index) {
                return instance.getPropertyNode(index);
            }

            public Builder setPropertyNode(
                    int index, PropertyNode value) {
                copyOnWrite();
                instance.setPropertyNode(index, value);
                return this;
            }

            public Builder setPropertyNode(
                    int index, PropertyNode.Builder builderForValue) {
                copyOnWrite();
                instance.setPropertyNode(index, builderForValue.build());
                return this;
            }

            public Builder addPropertyNode(
                    PropertyNode value) {
                copyOnWrite();
                instance.addPropertyNode(value);
                return this;
            }

            public Builder addPropertyNode(
                    int index, PropertyNode value) {
                copyOnWrite();
                instance.addPropertyNode(index, value);
                return this;
            }

            public Builder addPropertyNode(
                    PropertyNode.Builder builderForValue) {
                copyOnWrite();
                instance.addPropertyNode(builderForValue.build());
                return this;
            }

            public Builder addPropertyNode(
                    int index, PropertyNode.Builder builderForValue) {
                copyOnWrite();
                instance.addPropertyNode(index, builderForValue.build());
                return this;
            }

            public Builder addAllPropertyNode(
                    Iterable<? extends PropertyNode> values) {
                copyOnWrite();
                instance.addAllPropertyNode(values);
                return this;
            }

            public Builder clearPropertyNode() {
                copyOnWrite();
                instance.clearPropertyNode();
                return this;
            }

            public Builder removePropertyNode(int index) {
                copyOnWrite();
                instance.removePropertyNode(index);
                return this;
            }
        }

        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        public final Object dynamicMethod(
                final MethodToInvoke method,
                final Object arg0, final Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new SetProperties();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[]{
                            "propertyNode_",
                            PropertyNode.class,
                    };
                    String info =
                            "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000"
                                    + "\u0001\u001b";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<SetProperties> parser = PARSER;
                    if (parser == null) {
                        synchronized (SetProperties.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<SetProperties>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return Byte.valueOf((byte) 1);
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }

        private static final SetProperties DEFAULT_INSTANCE;
        private static volatile com.google.protobuf.Parser<SetProperties> PARSER;

        static {
            DEFAULT_INSTANCE = new SetProperties();
            GeneratedMessageLite.registerDefaultInstance(
                    SetProperties.class, DEFAULT_INSTANCE);
        }
    }

    public interface SetPropertiesOrBuilder extends MessageLiteOrBuilder {

        /**
         * <code>repeated .PropertyNode propertyNode = 1;</code>
         */
        java.util.List<PropertyNode>
        getPropertyNodeList();

        /**
         * <code>repeated .PropertyNode propertyNode = 1;</code>
         */
        int getPropertyNodeCount();

        /**
         * <code>repeated .PropertyNode propertyNode = 1;</code>
         */
        PropertyNode getPropertyNode(int index);
    }

    public static final class GetPropertiesResponse extends GeneratedMessageLite<
            GetPropertiesResponse, GetPropertiesResponse.Builder> implements
            GetPropertiesResponseOrBuilder {
        private GetPropertiesResponse() {
            propertyNode_ = emptyProtobufList();
        }

        public static final int PROPERTYNODE_FIELD_NUMBER = 1;
        private com.google.protobuf.Internal.ProtobufList<PropertyNode> propertyNode_;

        private static void addAllPropertyNode(final GetPropertiesResponse instance,
                                               final Iterable<? extends PropertyNode> values) {
            ensurePropertyNodeIsMutable(instance);
            com.google.protobuf.AbstractMessageLite.addAll(values, instance.propertyNode_);
        }

        private static void addPropertyNode(final GetPropertiesResponse instance,
                                            final PropertyNode value) {
            if (value == null) {
                throw new NullPointerException();
            }

            ensurePropertyNodeIsMutable(instance);
            instance.propertyNode_.add(value);
        }

        private static void addPropertyNode(
                final GetPropertiesResponse instance,
                final int index,
                final PropertyNode value) {
            if (value == null) {
                throw new NullPointerException();
            }

            ensurePropertyNodeIsMutable(instance);
            instance.propertyNode_.add(index, value);
        }

        private static void setPropertyNode(
                final GetPropertiesResponse instance,
                final int index,
                final PropertyNode value) {
            if (value == null) {
                throw new NullPointerException();
            }

            ensurePropertyNodeIsMutable(instance);
            instance.propertyNode_.set(index, value);
        }

        private static void clearPropertyNode(final GetPropertiesResponse instance) {
            instance.propertyNode_ = emptyProtobufList();
        }

        private static void removePropertyNode(final GetPropertiesResponse instance,
                                               final int index) {
            ensurePropertyNodeIsMutable(instance);
            instance.propertyNode_.remove(index);
        }

        private static boolean ensurePropertyNodeIsMutable(final GetPropertiesResponse instance) {
            if (instance.propertyNode_.isModifiable()) {
                return false;
            }

            instance.propertyNode_ = mutableCopy(instance.propertyNode_);
            return true;
        }

        private void addAllPropertyNode(
                final Iterable<? extends PropertyNode> values) {
            addAllPropertyNode(this, values);
        }

        private void addPropertyNode(final PropertyNode value) {
            addPropertyNode(this, value);
        }

        private void addPropertyNode(final int index, final PropertyNode value) {
            addPropertyNode(this, index, value);
        }

        private void setPropertyNode(
                final int index, final PropertyNode value) {
            setPropertyNode(this, index, value);
        }

        private void clearPropertyNode() {
            clearPropertyNode(this);
        }

        private void removePropertyNode(final int index) {
            removePropertyNode(this, index);
        }

        private void ensurePropertyNodeIsMutable() {
            ensurePropertyNodeIsMutable(this);
        }

        /**
         * <code>repeated .PropertyNode propertyNode = 1;</code>
         */
        @Override
        public java.util.List<PropertyNode> getPropertyNodeList() {
            return propertyNode_;
        }

        public java.util.List<? extends PropertyNodeOrBuilder>
        getPropertyNodeOrBuilderList() {
            return propertyNode_;
        }

        /**
         * <code>repeated .PropertyNode propertyNode = 1;</code>
         */
        @Override
        public int getPropertyNodeCount() {
            return propertyNode_.size();
        }

        /**
         * <code>repeated .PropertyNode propertyNode = 1;</code>
         */
        @Override
        public PropertyNode getPropertyNode(int index) {
            return propertyNode_.get(index);
        }

        public PropertyNodeOrBuilder getPropertyNodeOrBuilder(
                int index) {
            return propertyNode_.get(index);
        }

        public static GetPropertiesResponse parseFrom(
                com.google.protobuf.ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static GetPropertiesResponse parseFrom(
                com.google.protobuf.ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static GetPropertiesResponse parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static GetPropertiesResponse parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static GetPropertiesResponse parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static GetPropertiesResponse parseFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static GetPropertiesResponse parseFrom(java.nio.ByteBuffer data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static GetPropertiesResponse parseFrom(
                java.nio.ByteBuffer data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static GetPropertiesResponse parseFrom(
                com.google.protobuf.CodedInputStream input)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static GetPropertiesResponse parseFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static GetPropertiesResponse parseDelimitedFrom(
                java.io.InputStream input)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static GetPropertiesResponse parseDelimitedFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(GetPropertiesResponse prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static GetPropertiesResponse getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static com.google.protobuf.Parser<GetPropertiesResponse> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static GetPropertiesResponse defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<
                GetPropertiesResponse, Builder> implements GetPropertiesResponseOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            @Override
            public java.util.List<PropertyNode> getPropertyNodeList() {
                return java.util.Collections.unmodifiableList(
                        instance.getPropertyNodeList());
            }

            @Override
            public int getPropertyNodeCount() {
                return instance.getPropertyNodeCount();
            }

            @Override
            public PropertyNode getPropertyNode(int index) {
                return instance.getPropertyNode(index);
            }

            public Builder setPropertyNode(
                    int index, PropertyNode value) {
                copyOnWrite();
                instance.setPropertyNode(index, value);
                return this;
            }

            public Builder setPropertyNode(
                    int index, PropertyNode.Builder builderForValue) {
                copyOnWrite();
                instance.setPropertyNode(index, builderForValue.build());
                return this;
            }

            public Builder addPropertyNode(
                    PropertyNode value) {
                copyOnWrite();
                instance.addPropertyNode(value);
                return this;
            }

            public Builder addPropertyNode(
                    int index, PropertyNode value) {
                copyOnWrite();
                instance.addPropertyNode(index, value);
                return this;
            }

            public Builder addPropertyNode(
                    PropertyNode.Builder builderForValue) {
                copyOnWrite();
                instance.addPropertyNode(builderForValue.build());
                return this;
            }

            public Builder addPropertyNode(
                    int index, PropertyNode.Builder builderForValue) {
                copyOnWrite();
                instance.addPropertyNode(index, builderForValue.build());
                return this;
            }

            public Builder addAllPropertyNode(
                    Iterable<? extends PropertyNode> values) {
                copyOnWrite();
                instance.addAllPropertyNode(values);
                return this;
            }

            public Builder clearPropertyNode() {
                copyOnWrite();
                instance.clearPropertyNode();
                return this;
            }

            public Builder removePropertyNode(int index) {
                copyOnWrite();
                instance.removePropertyNode(index);
                return this;
            }
        }

        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        public final Object dynamicMethod(
                final MethodToInvoke method,
                final Object arg0, final Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new GetPropertiesResponse();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[]{
                            "propertyNode_",
                            PropertyNode.class,
                    };
                    String info =
                            "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000"
                                    + "\u0001\u001b";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<GetPropertiesResponse> parser = PARSER;
                    if (parser == null) {
                        synchronized (GetPropertiesResponse.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<GetPropertiesResponse>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return Byte.valueOf((byte) 1);
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }

        private static final GetPropertiesResponse DEFAULT_INSTANCE;
        private static volatile com.google.protobuf.Parser<GetPropertiesResponse> PARSER;

        static {
            DEFAULT_INSTANCE = new GetPropertiesResponse();
            GeneratedMessageLite.registerDefaultInstance(
                    GetPropertiesResponse.class, DEFAULT_INSTANCE);
        }
    }

    public interface GetPropertiesResponseOrBuilder extends MessageLiteOrBuilder {

        /**
         * <code>repeated .PropertyNode propertyNode = 1;</code>
         */
        java.util.List<PropertyNode>
        getPropertyNodeList();

        /**
         * <code>repeated .PropertyNode propertyNode = 1;</code>
         */
        int getPropertyNodeCount();

        /**
         * <code>repeated .PropertyNode propertyNode = 1;</code>
         */
        PropertyNode getPropertyNode(int index);
    }

    public static final class GetProperties extends GeneratedMessageLite<
            GetProperties, GetProperties.Builder> implements GetPropertiesOrBuilder {
        private GetProperties() {
            propertyId_ = emptyIntList();
        }

        public static final int PROPERTYID_FIELD_NUMBER = 1;
        private com.google.protobuf.Internal.IntList propertyId_;

        private static void addAllPropertyId(final GetProperties instance,
                                             final Iterable<? extends Integer> values) {
            ensurePropertyIdIsMutable(instance);
            com.google.protobuf.AbstractMessageLite.addAll(values, instance.propertyId_);
        }

        private static void addPropertyId(final GetProperties instance,
                                          final int value) {
            ensurePropertyIdIsMutable(instance);
            instance.propertyId_.addInt(value);
        }

        private static void setPropertyId(final GetProperties instance,
                                          final int index, final int value) {
            ensurePropertyIdIsMutable(instance);
            instance.propertyId_.setInt(index, value);
        }

        private static void clearPropertyId(final GetProperties instance) {
            instance.propertyId_ = emptyIntList();
        }

        private static boolean ensurePropertyIdIsMutable(final GetProperties instance) {
            if (instance.propertyId_.isModifiable()) {
                return false;
            }

            instance.propertyId_ = mutableCopy(instance.propertyId_);
            return true;
        }

        private void addAllPropertyId(final Iterable<? extends Integer> values) {
            addAllPropertyId(this, values);
        }

        private void addPropertyId(final int value) {
            addPropertyId(this, value);
        }

        private void setPropertyId(final int index,
                                   final int value) {
            setPropertyId(this, index, value);
        }

        private void clearPropertyId() {
            clearPropertyId(this);
        }

        private void ensurePropertyIdIsMutable() {
            ensurePropertyIdIsMutable(this);
        }

        /**
         * <code>repeated int32 propertyId = 1;</code>
         */
        @Override
        public java.util.List<Integer>
        getPropertyIdList() {
            return propertyId_;
        }

        /**
         * <code>repeated int32 propertyId = 1;</code>
         */
        @Override
        public int getPropertyIdCount() {
            return propertyId_.size();
        }

        /**
         * <code>repeated int32 propertyId = 1;</code>
         */
        @Override
        public int getPropertyId(final int index) {
            return propertyId_.getInt(index);
        }

        public static GetProperties parseFrom(
                final com.google.protobuf.ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static GetProperties parseFrom(
                final com.google.protobuf.ByteString data,
                final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static GetProperties parseFrom(final byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static GetProperties parseFrom(
                final byte[] data,
                final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static GetProperties parseFrom(final java.io.InputStream input)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static GetProperties parseFrom(
                final java.io.InputStream input,
                final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static GetProperties parseFrom(final java.nio.ByteBuffer data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static GetProperties parseFrom(
                final java.nio.ByteBuffer data,
                final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static GetProperties parseFrom(
                final com.google.protobuf.CodedInputStream input)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static GetProperties parseFrom(
                final com.google.protobuf.CodedInputStream input,
                final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static GetProperties parseDelimitedFrom(
                final java.io.InputStream input)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static GetProperties parseDelimitedFrom(
                final java.io.InputStream input,
                final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(GetProperties prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static GetProperties getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static com.google.protobuf.Parser<GetProperties> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static GetProperties defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<
                GetProperties, Builder> implements GetPropertiesOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            @Override
            public java.util.List<Integer>
            getPropertyIdList() {
                return java.util.Collections.unmodifiableList(
                        instance.getPropertyIdList());
            }

            @Override
            public int getPropertyIdCount() {
                return instance.getPropertyIdCount();
            }

            @Override
            public int getPropertyId(final int index) {
                return instance.getPropertyId(index);
            }

            public Builder setPropertyId(final int index,
                                         final int value) {
                copyOnWrite();
                instance.setPropertyId(index, value);
                return this;
            }

            public Builder addAllPropertyId(final Iterable<? extends Integer> values) {
                copyOnWrite();
                instance.addAllPropertyId(values);
                return this;
            }

            public Builder addPropertyId(final int value) {
                copyOnWrite();
                instance.addPropertyId(value);
                return this;
            }

            public Builder clearPropertyId() {
                copyOnWrite();
                instance.clearPropertyId();
                return this;
            }
        }

        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        public final Object dynamicMethod(
                final MethodToInvoke method,
                final Object arg0, final Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new GetProperties();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[]{
                            "propertyId_"
                    };
                    String info =
                            "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000"
                                    + "\u0001'";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<GetProperties> parser = PARSER;
                    if (parser == null) {
                        synchronized (GetProperties.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<GetProperties>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return Byte.valueOf((byte) 1);
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }

        private static final GetProperties DEFAULT_INSTANCE;
        private static volatile com.google.protobuf.Parser<GetProperties> PARSER;
        private int propertyIdMemoizedSerializedSize = -1;

        static {
            DEFAULT_INSTANCE = new GetProperties();
            GeneratedMessageLite.registerDefaultInstance(
                    GetProperties.class, DEFAULT_INSTANCE);
        }
    }

    public interface GetPropertiesOrBuilder extends MessageLiteOrBuilder {

        /**
         * <code>repeated int32 propertyId = 1;</code>
         */
        java.util.List<Integer> getPropertyIdList();

        /**
         * <code>repeated int32 propertyId = 1;</code>
         */
        int getPropertyIdCount();

        /**
         * <code>repeated int32 propertyId = 1;</code>
         */
        int getPropertyId(int index);
    }

    private PropertyProto() {
    }
}
