package com.ixleria.wifi.ap;

import android.net.MacAddress;

import androidx.annotation.NonNull;

/**
 * Listener for changes of a running AP: frequency, client count, and individual clients joining or
 * leaving. Client addresses are never null.
 */
public interface IApChangeCallback {

    /**
     * Callback method called when the current frequency of AP has changed.
     *
     * @param newFreq the new frequency
     */
    void onApFreqChanged(int newFreq, String hwType);

    /**
     * Callback method called when the number of clients connected to this AP has changed.
     *
     * @param numOfClients the current number of connected clients
     */
    void onApClientChanged(int numOfClients);

    /**
     * Callback method called when a client gets connected to this AP.
     *
     * @param clientAddress the address of the client just got connected
     */
    void onApClientConnected(@NonNull MacAddress clientAddress);

    /**
     * Callback method called when a client disconnects from this AP.
     *
     * @param clientAddress the address of the client that just disconnected
     */
    void onApClientLost(@NonNull MacAddress clientAddress);
}
