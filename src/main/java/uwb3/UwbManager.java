/*
 * Looks up the system "uwb" service and hands out one UwbManager per application Context; all
 * managers share a single static adapter. getInstance fetches the adapter on first use, sendData
 * forwards through it, and after a RemoteException recoverService looks the service up again.
 */
package uwb3;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.util.HashMap;

public final class UwbManager {

    public static UwbAdapter uwbAdapter = null;
    public static boolean initialized = false;
    public static final HashMap<Context, UwbManager> instances = new HashMap<>();


    /**
     * Replaces the shared adapter only when a fresh lookup succeeds; otherwise the old adapter
     * stays and later calls may fail again.
     */
    public static void recoverService(RemoteException e) {

        Log.e("UWB_UwbAdapter", "UWB service dead - attempting to recover", e);
        UwbAdapter adapter = fetchAdapter();
        if (adapter == null) {
            Log.e("UWB_UwbAdapter", "could not retrieve UWB service during service recovery");
        } else {
            uwbAdapter = adapter;
        }
    }

    public static UwbAdapter fetchAdapter() {
        IBinder iBinder = ServiceManager.getService("uwb");
        if (iBinder == null) {
            return null;
        } else {
            return UwbAdapter.Stub.asInterface(iBinder);
        }

    }
    public static synchronized UwbManager getInstance(Context context) {

        // Runs before the null-context check, so getInstance(null) still throws when the service
        // is absent. Because initialized stays false after a failure, the next call retries.
        if (!initialized) {
            UwbAdapter adapter = fetchAdapter();
            uwbAdapter = adapter;
            if (adapter == null) {
                Log.e("UWB_UwbAdapter", "could not retrieve UWB service");
                throw new UnsupportedOperationException();
            }
            initialized = true;
        }

        if (context == null) {
            return null;
        }
        HashMap<Context, UwbManager> hashmap = instances;
        Context key = context.getApplicationContext() != null ? context.getApplicationContext() : context;

        // One manager per application Context. The map holds strong references, and nothing in this class
        // removes entries.
        UwbManager uwbManager = hashmap.get(key);
        if (uwbManager == null) {
            uwbManager = new UwbManager();
            hashmap.put(key, uwbManager);
        }
        return uwbManager;
    }

    /** Sends data to a peer address in a session through the UWB service; -1 when the service call fails. */
    public int sendData(int sessionId, byte[] address, byte[] data) {
        try {
            return uwbAdapter.exchangeData(sessionId, address, data);
        } catch (RemoteException e) {
            recoverService(e);
            // A byte of -1 from the service widens to int -1, matching this failure value.
            return -1;
        }
    }

}
