package com.xiaomi.mi_connect_service;

/**
 * Same states and indices 0–8 as the client enum, but index 9 is CONNECTING rather than DESTROYED.
 */
public enum AppServerStatusEnum implements Comparable<AppServerStatusEnum> {
    DISCONNECTED("idle", 0),//空闲
    REQUEST_CONNECTION("request_connection", 1),//发送了连接请求
    INIT_CONNECTION("init_connection", 2),//请求配对
    CONNECTION_INITIATED("connection_initiated", 3),//收到应用配对请求
    LOCAL_ACCEPTED("accept_connection", 4),//同意配对
    REMOTE_ACCEPTED("start_connection", 5),//收到后台应用已配对请求
    REJECT_CONNECTION("reject_connection", 6),//拒绝配对
    CONNECTED("connected", 7),//已连接
    STOP_CONNECTION("stop_connection", 8),//断开连接
    CONNECTING("connecting", 9);

    private String name;
    private int index;

    private AppServerStatusEnum(String name, int index) {
        this.name = name;
        this.index = index;
    }

    /**
     * Get the status index.
     *
     * @return the index
     */
    public int getIndex() {
        return index;
    }

    /**
     * Get the status index as a single byte.
     *
     * @return the byte array.
     */
    public byte[] toBytes() {
        // Keeps only the low 8 bits. All indices 0–9 fit, so CONNECTED gives {7}.
        int i = index & 0xff;
        byte b = (byte) i;
        return new byte[]{b};
    }

    @Override
    public String toString() {
        return this.name;
    }
}
