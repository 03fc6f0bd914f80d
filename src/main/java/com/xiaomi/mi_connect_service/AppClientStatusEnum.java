/*
 * Connection states of an app client. Each state has a display label and an index equal to its
 * declaration position, from 0 to 9.
 */
package com.xiaomi.mi_connect_service;

public enum AppClientStatusEnum {
    DISCONNECTED("idle", 0),//空闲
    REQUEST_CONNECTION("request_connection", 1),//发送了连接请求
    INIT_CONNECTION("init_connection", 2),//请求配对
    CONNECTION_INITIATED("connection_initiated", 3),//收到应用配对请求
    LOCAL_ACCEPTED("accept_connection", 4),//同意配对
    REMOTE_ACCEPTED("start_connection", 5),//收到后台应用已配对请求
    REJECT_CONNECTION("reject_connection", 6),//拒绝配对
    CONNECTED("connected", 7),//已连接
    STOP_CONNECTION("stop_connection", 8),//断开连接
    DESTROYED("destroyed", 9);

    private String name;
    private int index;

    private AppClientStatusEnum(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * This returns the label rather than the constant name. For example, DISCONNECTED prints as
     * "idle" and LOCAL_ACCEPTED as "accept_connection".
     */
    @Override
    public String toString() {
        return this.name;
    }
}
