/*
 * Callback that receives a byte payload with extra packet info, declared for invocation on a
 * worker thread.
 */
package nfc.callback;

import androidx.annotation.WorkerThread;

import connect.dispatch.StatusGuardInsetsListener;

public interface DataHandler {
    @WorkerThread
    void handleData(byte[] data, StatusGuardInsetsListener packetExtraInfo);
}
