package com.jalvero.lumi;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

/**
 * lumi data service manager
 * support publish/receive data
 */
public class LumiDataServiceManager {
    private static final String TAG = "LumiDataServiceManager";
    private static final String SERVICE_NAME = "lumi.dataservice";
    /**
     * Volatile so the unsynchronized first check in get() sees a fully constructed instance.
     */
    private volatile static LumiDataServiceManager sManager = null;
    private volatile ILumiDataService mService;
    private Handler mHandler;
    private IServiceListener mListener;
    /**
     * payload size for data service, size lager than this will cause TransactionTooLargeException.
     */
    public final static int MAX_PAYLOAD_SIZE = 1 * 1000 * 1000;

    public interface IServiceListener {
        void onServiceConnected();

        void onServiceDisconnected();
    }

    /**
     * Constructor
     *
     * @param listener IServiceListener, callback for remote service connect/disconnect
     */
    private LumiDataServiceManager(IServiceListener listener) {
        mListener = listener;

        // The lookup and reconnection run on this thread, so the constructor never blocks. The
        // thread is never quit.
        HandlerThread handlerThread = new HandlerThread("ServiceMonitor");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());

        mHandler.post(() -> {
            try {
                getRemoteService();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    private LumiDataServiceManager() {

    }

    /**
     * Only the first call's listener is kept, and later listeners are ignored. It must not be
     * null, because connect and disconnect notifications call it directly.
     */
    public static LumiDataServiceManager get(IServiceListener listener) {
        if (sManager == null) {
            synchronized (LumiDataServiceManager.class) {
                if (sManager == null) {
                    sManager = new LumiDataServiceManager(listener);
                }
            }
        }
        return sManager;
    }

    private void getRemoteService() throws RemoteException {
        // Polls every 500 ms with no limit until the service is registered. An interrupt is
        // swallowed and polling continues.
        while (true) {
            IBinder binder = ServiceManager.getService(SERVICE_NAME);
            if (null != binder) {
                Log.i(TAG, "Successfully get service " + SERVICE_NAME);
                // get notified when the remote service dies so it can be reconnected
                try {
                    binder.linkToDeath(mDeathRecipient, 0);
                } catch (RemoteException e) {
                    // The service died before it could be monitored, so look it up again.
                    e.printStackTrace();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                    continue;
                }
                // Death monitoring is linked before mService is published. A death after this
                // point always triggers the reconnect path.
                mService = ILumiDataService.Stub.asInterface(binder);
                // The listener runs on the ServiceMonitor thread, not the caller's thread.
                mListener.onServiceConnected();
                break;
            } else {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Get device cert. Not implemented here, always returns 0.
     *
     * @param cmd command data
     * @return always 0
     */
    public int getDeviceCert(byte[] cmd) {
        return 0;
    }

    /**
     * Get local device info. Not implemented here, always returns 0.
     *
     * @return always 0
     */
    public int getLocalDeviceInfo() {
        return 0;
    }


    /**
     * publish lumi command
     *
     * @param len size of data
     * @param cmd command
     * @param buf data of send
     * @return result of the service; 0 if the service is unavailable or the data is too big, 1 on remote error.
     */
    public int publishCommand(int len, int cmd, byte[] buf) {
        Log.i(TAG, "publishCommand: " + len + ", " + cmd);
        // Reading mService once keeps a concurrent binderDied from nulling it between the check
        // and the call.
        ILumiDataService service = mService;
        if (service == null) {
            Log.e(TAG, "publishCommand: service is null.");
            return 0;
        }
        // A null buffer is replaced with an empty one so the service always receives an array,
        // never null.
        if (null == buf) {
            buf = new byte[0];
        }
        // Only buf.length is checked, against 1,000,000 bytes, which is a little under 1 MiB
        // (1,048,576). The len argument is passed through unchecked.
        if (buf.length > MAX_PAYLOAD_SIZE) {
            Log.e(TAG, "data size" + buf.length + " too big, please split it before call this method.");
            return 0;
        }
        try {
            return service.publishCommand(len, cmd, buf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Reached only when the call threw RemoteException. A service that is down gives 0, not 1.
        return 1;
    }

    /**
     * publish stream data
     *
     * @param dType data type
     * @param len   size of data
     * @param buf   data of send
     * @return result of the service; 0 if the service is unavailable or the data is too big, 1 on remote error.
     */
    public int publishStreamData(int dType, int len, byte[] buf) {
        ILumiDataService service = mService;
        if (service == null) {
            Log.e(TAG, "publishBigData: service is null.");
            return 0;
        }
        if (null == buf) {
            buf = new byte[0];
        }
        if (buf.length > MAX_PAYLOAD_SIZE) {
            Log.e(TAG, "data size" + buf.length + " too big, please split it before call this method.");
            return 0;
        }
        try {
            return service.publishStreamData(dType, len, buf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * register msg callback
     *
     * @param msgId    msg id to register
     * @param len      msg data size
     * @param callback msg callback
     */
    public void registerCallback(int msgId, int len, ILumiDataCallback callback) {
        ILumiDataService service = mService;
        if (service == null) {
            Log.e(TAG, "registerCallback: service is null.");
            return;
        }
        try {
            service.registerCallback(msgId, len, callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * This is a snapshot. The service may die right after it returns true.
     */
    public boolean serviceAvailable() {
        return mService != null;
    }


    /**
     * unregister msg callback for all msg id
     *
     * @param callback msg callback
     */
    public void unregisterAllCallback(ILumiDataCallback callback) {
        ILumiDataService service = mService;
        if (service == null) {
            Log.e(TAG, "unregisterAllCallback: service is null.");
            return;
        }
        try {
            service.unregisterAllCallback(callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * unregister msg callback
     *
     * @param msgId    msg id to register
     * @param len      msg data size
     * @param callback msg callback
     */
    public void unregisterCallback(int msgId, int len, ILumiDataCallback callback) {
        ILumiDataService service = mService;
        if (service == null) {
            Log.e(TAG, "unregisterCallback: service is null.");
            return;
        }
        try {
            service.unregisterCallback(msgId, len, callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    //remote service death listener
    private final IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.e(TAG, "data service died.");
            // binderDied runs on a binder thread. Posting to the same looper makes the disconnect
            // run, and the listener hear of it, before the reconnect poll starts.
            mHandler.post(() -> {
                mService = null;
                mListener.onServiceDisconnected();
            });

            // This blocks the ServiceMonitor thread until the service comes back, and then
            // notifies onServiceConnected again.
            mHandler.post(() -> {
                try {
                    getRemoteService();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            });
        }
    };
}
