/*
 * Lazily locates the system UWB service and, through its binder, the NXP extension interface,
 * caching both in static fields, then hands out one provider object per UwbManager. getInstance
 * performs the lookups on its first successful call, and getNxpService depends on getUwbService
 * having filled uwbService first.
 */
package uwb.adapter;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.util.HashMap;

import uwb3.UwbAdapter;
import uwb3.UwbManager;

public final class NxpUwbAdapterProvider {
    public static boolean initialized;
    public static UwbAdapter uwbService;
    public static INxpUwbAdapter nxpService;
    public static final HashMap<UwbManager, NxpUwbAdapterProvider> instances = new HashMap<>();
    
   
    public static synchronized NxpUwbAdapterProvider getInstance(UwbManager manager) {
        // Any failed lookup throws before initialized is set, so the next call repeats the whole
        // lookup; once set, later calls skip it, including the null manager check.
        if (!initialized) {
            if (manager == null) {
                Log.v("NxpUwbAdapter", "could not find UWB support");
                throw new UnsupportedOperationException();
            } else {
                uwbService = getUwbService();
                if (uwbService == null) {
                    Log.e("NxpUwbAdapter", "could not retrieve UWB service");
                    throw new UnsupportedOperationException();
                } else {
                    nxpService = getNxpService();
                    if (nxpService == null) {
                        Log.e("NxpUwbAdapter", "could not retrieve NXP UWB service");
                        throw new UnsupportedOperationException();
                    } else {
                        initialized = true;
                    }
                }
            }
        }

        // Providers are keyed by manager, so repeated calls with the same manager return the same
        // object, and the synchronized method keeps the check and the insert together.
        HashMap<UwbManager, NxpUwbAdapterProvider> providers = instances;
        NxpUwbAdapterProvider provider = providers.get(manager);
        if (provider == null) {
            provider = new NxpUwbAdapterProvider();
            providers.put(manager, provider);
        }

        
        return provider;
    }

    public static INxpUwbAdapter getNxpService() {
        UwbAdapter adapter = uwbService;
        if (adapter == null) {
            throw new UnsupportedOperationException("You need a reference from UwbAdapter to use the  NXP UWB APIs");
        } else {
            try {
                IBinder binder = adapter.getBinder();
                if (binder == null) {
                    return null;
                } else {
                    // A binder living in this process returns its own implementation here, which
                    // is used directly; otherwise the binder is wrapped in a proxy that marshals
                    // calls across processes.
                    IInterface localInterface = binder.queryLocalInterface("com.ralvelor.uwb.extension.INxpUwbAdapter");
                    if (localInterface != null && localInterface instanceof INxpUwbAdapter) {
                        return (INxpUwbAdapter) localInterface;
                    }
                    INxpUwbAdapter.Stub.Proxy2 proxy = new INxpUwbAdapter.Stub.Proxy2();
                    proxy.remote = binder;
                    return proxy;
                }
            } catch (RemoteException e) {
                // A RemoteException while fetching the binder is reported as null, which
                // getInstance turns into UnsupportedOperationException.
                return null;
            }
        }
    }

    public static UwbAdapter getUwbService() {
        IBinder service = ServiceManager.getService("uwb");
        if (service == null) {
            return null;
        }
        else {
            return UwbAdapter.Stub.asInterface(service);
        }
    }
}
