/*
 * Exposes a native lookup of the RPC port for a protocol through one shared instance held in
 * InstanceHolder.
 */
package com.xiaomi.idm;

public class RpcMgrNative {

    private native int nativeGetRpcPort(int protocol);

    public static final class InstanceHolder {
        public static final RpcMgrNative instance = new RpcMgrNative();
    }

    public final int getRpcPort(int protocol) {
        return nativeGetRpcPort(protocol);
    }
}
