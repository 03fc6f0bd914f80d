package v4;

/**
 * An RPC channel between a client and a service, as the service's onRpcChannelConnected and
 * onRpcChannelDisconnected callbacks get it.
 */
public final class RpcChannelInfo {

    public final String clientId;
    public final String serviceId;
    public final int connectLevel;
    public final int rpcChannelType;

    private RpcChannelInfo(Builder builder) {
        clientId = builder.clientId;
        serviceId = builder.serviceId;
        connectLevel = builder.connectLevel;
        rpcChannelType = builder.rpcChannelType;
    }

    @Override
    public String toString() {
        return "RpcChannelInfo{clientId=" + clientId + ", serviceId=" + serviceId + ", connectLevel=" + connectLevel
                + ", rpcChannelType=" + rpcChannelType + "}";
    }

    public static final class Builder {
        private String clientId;
        private String serviceId;
        private int connectLevel;
        private int rpcChannelType;

        public static Builder create() { return new Builder(); }

        public Builder clientId(String clientId) { this.clientId = clientId; return this; }

        public Builder serviceId(String serviceId) { this.serviceId = serviceId; return this; }

        public Builder connectLevel(int connectLevel) { this.connectLevel = connectLevel; return this; }

        public Builder rpcChannelType(int rpcChannelType) { this.rpcChannelType = rpcChannelType; return this; }

        public RpcChannelInfo build() { return new RpcChannelInfo(this); }
    }
}
