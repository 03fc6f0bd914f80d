/*
 * Binder interface for delivering a byte-array notification to a remote callback.
 */
package app.uwb.closerange;

import android.os.IInterface;
import android.os.RemoteException;

// uwb::IMiCloseRangeCallback
public interface CloseRangeCallback extends IInterface {
    void notifyCallback(byte[] data) throws RemoteException;
}
