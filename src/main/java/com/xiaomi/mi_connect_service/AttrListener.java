package com.xiaomi.mi_connect_service;

/**
 * Receives the attribute operations that a transport (GATT, RFCOMM, CoAP, NFC) gets from a peer:
 * a notification, a read request and a write request, whose result code goes back to the peer.
 */
public interface AttrListener {

    void onNotification(ConnectionInfo2 attr, EndPoint endPoint);

    void onRead(ConnectionInfo2 attr, EndPoint endPoint);

    int onRequest(ConnectionInfo2 attr, EndPoint endPoint);

    /**
     * The result of a request: status 1 when it was handled (code is its result code), 2 when the
     * local app it is for (index) is not there yet.
     */
    final class AttrOutcome {
        public final int status;
        public final int code;
        public final int index;

        public AttrOutcome(int status, int code, int index) {
            this.status = status;
            this.code = code;
            this.index = index;
        }
    }
}
