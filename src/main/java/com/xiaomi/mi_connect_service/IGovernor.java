/*
 * Contract for one discovery and connection transport. A governor reports its state, merges
 * discovery results with updateEndPoint, estimates distance, handles the request, connect,
 * security and pairing stages of a ConnectionInfo2, and parses or ranks advertising data. It
 * extends Parcelable so that an EndPoint can write its governor into a Parcel.
 */
package com.xiaomi.mi_connect_service;

import android.os.Parcelable;

import app.ble3.Logger2;

public interface IGovernor extends Parcelable {

    boolean isEnabled();

    boolean isRunning();

    void setListener(MiConnectListener listener);

    String getGovernorName();

    int getMode();

    int getType();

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
     * Only logs and returns 0; governors that configure advertising override it.
     */
    default int configureAdv(MiConnectAdvData miConnectAdvData, int gMode) {
        Logger2.info("IGovernor ","this method is set up for BtGovernor or BleGovernor");
        return 0;
    }

    int stopDiscovery();

    int stopAdvertising();
}
