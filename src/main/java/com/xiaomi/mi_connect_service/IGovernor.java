package com.xiaomi.mi_connect_service;

import android.os.Parcelable;

import app.ble3.Logger2;

/**
 * Parcelable so that EndPoint.writeToParcel can write its governor.
 */
public interface IGovernor extends Parcelable {

    boolean isEnabled();

    boolean isRunning();

    void setListener(MiConnectListener listener);

    String getGovernorName();

    int getMode();

    int getType();

    /**
     * Merges src into dst and returns whether dst changed in a way that should be reported.
     */
    boolean updateEndPoint(EndPoint dst, EndPoint src);

    int estimateDistance(EndPoint ed);

    int handleRequest(ConnectionInfo2 ci, EndPoint ed);

    int handleConnect(ConnectionInfo2 ci, EndPoint ed);

    int handleSecurity(ConnectionInfo2 ci, EndPoint ed);

    int handlePairing(ConnectionInfo2 ci, EndPoint ed);

    boolean isValidResult(int response, EndPoint ed);

    int checkConnectable(ConnectionInfo2 ci, EndPoint ed);

    int parseAdvData(MiConnectAdvData miConnectAdvData);

    int getAdvPriority(MiConnectAdvData miConnectAdvData);

    int processResult(int result, EndPoint ed);

    void updateStatus(int status, EndPoint ed);

    int getStatus();

    int getScore(ConnectionInfo2 connectionInfo2);

    /**
     * No-op default that returns 0. Only governors that advertise override it.
     */
    default int configureAdv(MiConnectAdvData miConnectAdvData, int gMode) {
        Logger2.info("IGovernor ","this method is set up for BtGovernor or BleGovernor");
        return 0;
    }

    /**
     * Connects the endpoint's link for a service type: 0 connected, 1 already connected, -1 failed.
     * Governors that cannot connect keep this default.
     */
    default int connectService(int serviceType, EndPoint endPoint) {
        Logger2.warn("IGovernor ", "connectService is not supported by " + getGovernorName());
        return -1;
    }


    /** Closes the link to the endpoint where this device is server (role 1) or client (role 2). */
    default void disconnect(int role, EndPoint endPoint) {
        Logger2.warn("IGovernor ", "disconnect is not supported by " + getGovernorName());
    }

    /** Drops this device's client link to the endpoint. */
    default void forgetEndPoint(EndPoint endPoint) {
        disconnect(2, endPoint);
    }

    /** Writes the local common info attribute to the endpoint: 0 on success. */
    default int writeCommonInfo(ConnectionInfo2 commonInfo, EndPoint endPoint) {
        Logger2.warn("IGovernor ", "writeCommonInfo is not supported by " + getGovernorName());
        return -1;
    }

    int stopDiscovery();

    int stopAdvertising();
}
