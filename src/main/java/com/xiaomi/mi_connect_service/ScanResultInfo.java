/*
 * Holds an endpoint together with its advertisement data; both stay null after the no-argument
 * constructor.
 */
package com.xiaomi.mi_connect_service;

public final class ScanResultInfo {

    public EndPoint endPoint;
    public MiConnectAdvData advData;

    public ScanResultInfo() {
    }

    public ScanResultInfo(EndPoint endPoint, MiConnectAdvData advData) {
        this.endPoint = endPoint;
        this.advData = advData;
    }
}
