/*
 * Base implementation of IGovernor in which nearly every method returns a neutral default, such as
 * 0, false or null, or does nothing. Subclasses therefore override only the hooks they use. Two
 * methods depend on the concrete subclass: isEnabled reports true only for NfcGovernor instances
 * and isRunning only for BonjourGovernor instances, unless those methods are overridden. The
 * Parcelable methods report no special contents and write nothing, so a parcelled governor carries
 * no state.
 */
package com.xiaomi.mi_connect_service;

import android.os.Parcel;

import com.xiaomi.mi_connect_service.bonjour.v3.BonjourGovernor;
import com.xiaomi.mi_connect_service.nfc.NfcGovernor;

public abstract class AbstractGovernor implements IGovernor {

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String getGovernorName() {
        return null;
    }

    @Override
    public void setListener(MiConnectListener listener) {

    }

    @Override
    public boolean isEnabled() {
        // The instanceof test means any NfcGovernor, including subclasses, counts as enabled by
        // default. Every other governor reports false until it overrides this.
        if (this instanceof NfcGovernor) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isRunning() {
        // Any BonjourGovernor, including subclasses, reports running by default. All other
        // governors report false.
        if (this instanceof BonjourGovernor) {
            return true;
        }
        return false;
    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public int getAdvPriority(MiConnectAdvData advData) {
        return 0;
    }

    @Override
    public boolean updateEndPoint(EndPoint dst, EndPoint src) {
        return false;
    }

    @Override
    public int stopAdvertising() {
        return 0;
    }

    @Override
    public int stopDiscovery() {
        return 0;
    }

    @Override
    public int handleConnect(ConnectionInfo2 cInfo, EndPoint ep) {
        return 0;
    }

    @Override
    public int checkConnectable(ConnectionInfo2 cInfo, EndPoint ep) {
        return 0;
    }

    @Override
    public int handlePairing(ConnectionInfo2 cInfo, EndPoint ep) {
        return 0;
    }

    @Override
    public int handleSecurity(ConnectionInfo2 cInfo, EndPoint ep) {
        return 0;
    }

    @Override
    public int parseAdvData(MiConnectAdvData advData) {
        return 0;
    }

    @Override
    public int estimateDistance(EndPoint ep) {
        return 0;
    }

    @Override
    public int handleRequest(ConnectionInfo2 cInfo, EndPoint ep) {
        return 0;
    }

    @Override
    public int getScore(ConnectionInfo2 cInfo) {
        return 0;
    }

    @Override
    public int processResult(int result, EndPoint ep) {
        return 0;
    }

    @Override
    public boolean isValidResult(int result, EndPoint ep) {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written, so a reader of the parcel gets no fields back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public void updateStatus(int status, EndPoint ep) {

    }

}
