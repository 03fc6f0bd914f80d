/*
 * Registers this object as a virtual camera provider with a system registrar and forwards camera
 * open requests to a bound service in another package. The constructor posts registration onto a
 * handler thread. That thread polls the service manager with a growing back-off, registers, and
 * links to the registrar's death so that BinderDeathImpl posts registration again. open() first
 * checks a secure setting, then binds the service lazily under mLock, waits for its binder and
 * passes the call on. mVirtualCameraService is the shared state; it is guarded by mLock and
 * cleared on service death or disconnect, which forces the next open() to bind again.
 */
package com.xiaomi.dist.virtualcameraprovider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.xiaomi.hardware.camera.companion.ServiceManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import dist.util.ThreadUtil;
import vendor.xiaomi.hardware.camera.synthetic.CallingAppInfo;
import vendor.xiaomi.hardware.camera.synthetic.CameraDesc;
import vendor.xiaomi.hardware.camera.synthetic.IVirtualCamera;
import vendor.xiaomi.hardware.camera.synthetic.IVirtualCameraCallback;
import vendor.xiaomi.hardware.camera.synthetic.IVirtualCameraProvider;
import vendor.xiaomi.hardware.camera.synthetic.IVirtualCameraRegistrar;
import vendor.xiaomi.hardware.camera.synthetic.SupportedStreamConfiguration;

/**
 * AIDL implementation of IVirtualCameraProvider
 */
public class VirtualCameraProvider extends IVirtualCameraProvider.Stub implements
        IBinder.DeathRecipient {

    /**
     * Flags that indicate the current state of Interconnection Privacy.
     */
    @IntDef({State.UNDEFINED, State.DISABLE, State.ENABLE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {

        /**
         * Interconnection privacy state disable.
         */
        int DISABLE = 0;

        /**
         * Interconnection privacy state enable.
         */
        int ENABLE = 1;

        /**
         * Interconnection privacy default state.
         */
        int UNDEFINED = -1;
    }

    /**
     * Longest time open() waits for onServiceConnected, in milliseconds, while it holds mLock.
     */
    private static final int VIRTUAL_CAMERA_SERVICE_DELAY_MS = 5000;
    /**
     * Lookup attempts in registerWithService; each failed attempt sleeps 2000*(i+1) ms, so eight
     * failures wait 2+4+...+16 = 72 seconds in total before it gives up.
     */
    private static final int MAX_RETRY_TIMES = 8;

    /**
     * Package and class of the explicit intent that open() binds.
     */
    private static final String VIRTUAL_CAMERA_PACKAGE_NAME = "com.milink.service";
    private static final String VIRTUAL_CAMERA_SERVICE_NAME =
            "com.xiaomi.vtcamera.injection.VirtualCamera2Service";
    private static final String VIRTUAL_CAMERA_SERVICE_BIND =
            "com.xiaomi.vtcamera.action.VIRTUAL_CAMERA_SERVICE_BIND";
    /**
     * Class whose presence isValidServiceManager checks before any registration is scheduled.
     */
    private static final String CLS_NAME_SERVICE_MANAGER =
            "com.xiaomi.hardware.camera.companion.ServiceManager";

    private static final String TAG = "VirtualCameraProvider";
    /**
     * Registrar binder; it is written on the master thread by registerWithService and reused there
     * for linkToDeath.
     */
    private IBinder mIBinder;
    /**
     * Guards mConnection and mVirtualCameraService across open(), the connection callbacks and
     * binderDied().
     */
    private final Object mLock = new Object();
    private ServiceConnection mConnection = null;
    private IVirtualCameraProvider mVirtualCameraService = null;
    /**
     * Handler thread that runs the blocking registration loop, so the constructor and
     * registrar-death callbacks never sleep on their own threads.
     */
    private final ThreadUtil.Releasable mMasterThread;
    /**
     * Death recipient for the registrar binder, kept apart from this object, which is the death
     * recipient for the bound camera service.
     */
    private final BinderDeathImpl mBinderDeath = new BinderDeathImpl();
    private final Context mContext;
    /**
     * One Runnable instance, so the constructor and BinderDeathImpl post the same registration
     * task.
     */
    private final Runnable mRegister = this::registerWithService;
    private static final String INTERCONNECTION_PRIVACY =
            "settings_key_interconnection_privacy_state";

    public VirtualCameraProvider(Context context) {
        mContext = context;
        Log.d(TAG, "VirtualCameraProvider constructor");
        mMasterThread = ThreadUtil.newHandlerThread();
        // If the ServiceManager class cannot be loaded, nothing is scheduled and this provider
        // never registers.
        if (isValidServiceManager()) {
            ((ThreadUtil.HandlerThreadResource) mMasterThread).getHandler().postDelayed(mRegister, 10);
        } else {
            Log.e(TAG, "isValidServiceManager false");
        }
    }

    private static ThreadUtil.Releasable getMasterThread(VirtualCameraProvider virtualCameraProvider
    ) {
        return virtualCameraProvider.mMasterThread;
    }

    /**
     * Runs registration on the caller's thread, which may block for up to the full retry back-off.
     */
    public static void runRegistration(VirtualCameraProvider virtualCameraProvider) {
        virtualCameraProvider.registerWithService();
    }

    private static Runnable getRegister(VirtualCameraProvider virtualCameraProvider) {
        return virtualCameraProvider.mRegister;
    }

    private static void clearConnection(VirtualCameraProvider virtualCameraProvider) {
        virtualCameraProvider.mConnection = null;
    }

    private static void clearVirtualCameraService(VirtualCameraProvider virtualCameraProvider) {
        virtualCameraProvider.mVirtualCameraService = null;
    }

    /**
     * Only the value 1 (State.ENABLE) counts as agreed; a missing setting reads as -1
     * (State.UNDEFINED) and any thrown error also yields false.
     */
    private static boolean isInterconnectionCTAAgree(@NonNull Context context) {
        try {
            int connectionCTA = Settings.Secure.getInt(context.getContentResolver(),
                    INTERCONNECTION_PRIVACY, -1);
            Log.i(TAG, "connection cta state:" + connectionCTA);

            return connectionCTA == 1;
        } catch (Throwable e) {
            Log.e(TAG, "Settings.Secure.getInt", e);
            return false;
        }
    }

    /**
     * Callers hold mLock. An IllegalArgumentException from unbinding a connection that is no
     * longer registered is logged, and the field is cleared either way.
     */
    private void unbindConnection() {
        if (mConnection != null) {
            try {
                mContext.unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "unbindService failed", e);
            }
            mConnection = null;
        }
    }

    /**
     * loadClass either returns a class or throws, so this amounts to a check that the class exists
     * in this loader.
     */
    private boolean isValidServiceManager() {
        ClassLoader classLoader = getClass().getClassLoader();
        if (classLoader == null) {
            return false;
        }

        try {
            return classLoader.loadClass(CLS_NAME_SERVICE_MANAGER) != null;
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ServiceManager not found", e);
            return false;
        }
    }

    // Looks up the registrar with a growing back-off, then registers this provider and
    // watches the registrar for death.
    private void registerWithService() {
        for (int i = 0; i < MAX_RETRY_TIMES; i++) {
            Log.d(TAG, "try to get VirtualCameraRegistrar retrytime:" + i);
            // The registrar is looked up under its AIDL descriptor plus the "default" instance
            // name.
            mIBinder = ServiceManager.getService(
                    IVirtualCameraRegistrar.DESCRIPTOR + "/" + "default");
            if (mIBinder == null) {
                try {
                    Log.d(TAG, "sleep 2s");
                    // Delay grows per attempt: 2 s, then 4 s, up to 16 s. An interrupt is rethrown
                    // unchecked, which ends this registration run.
                    Thread.sleep(2000 * (i + 1L));
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            } else {
                Log.i(TAG, "success to retrieve virtual camera registrar");
                break;
            }
        }
        // After the last failed attempt registration stops, and nothing schedules it again.
        if (mIBinder == null) {
            Log.i(TAG, "fail to retrieve virtual camera registrar, return");
            return;
        }

        IVirtualCameraRegistrar iVirtualCameraRegistrar = IVirtualCameraRegistrar.Stub.asInterface(
                mIBinder);
        if (iVirtualCameraRegistrar == null) {
            Log.e(TAG, "failed to retrieve virtual camera registrar");
            return;
        }

        // A failed registration is only logged; linkToDeath is still attempted, so a later
        // registrar restart can still trigger registration again.
        try {
            Log.d(TAG, "begin register");
            iVirtualCameraRegistrar.registerProvider(
                    IVirtualCameraProvider.DESCRIPTOR + "/" + "default", this);
            Log.d(TAG, "end register");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        try {
            Log.d(TAG, "linkToDeath VirtualCameraRegistrar");
            mIBinder.linkToDeath(mBinderDeath, 0);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Fires when the bound camera service's binder, linked in onServiceConnected, dies. Clearing
     * the cached service makes the next open() unbind the stale connection and bind afresh.
     */
    @Override
    public void binderDied() {
        Log.d(TAG, "virtual camera service died!");
        synchronized (mLock) {
            mVirtualCameraService = null;
        }
    }

    @Override
    public CameraDesc getCameraInfo(String cameraId) throws RemoteException {
        return null;
    }

    @Override
    public String getInterfaceHash() throws android.os.RemoteException {
        // Fixed interface hash and version reported to remote callers for AIDL version checks.
        return "a9adc6dfac8563839d9c2abe372030eb1e4fb930";
    }

    @Override
    public int getInterfaceVersion() throws android.os.RemoteException {
        return 1;
    }

    @Override
    public SupportedStreamConfiguration[] getSupportedStreamConfigurations(String cameraId)
            throws RemoteException {
        return null;
    }

    @Override
    public String[] getVirtualCameraIdList() throws RemoteException {
        return null;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public IVirtualCamera open(IVirtualCameraCallback callback, String id, int sdk, int service,
            CallingAppInfo callerApp) throws RemoteException {
        Log.i(TAG, "open");

        // The privacy setting is checked on every call, before any binding, so turning it off
        // stops new opens even when a service is already cached.
        boolean isInterconnectionCTAAgree = isInterconnectionCTAAgree(mContext);
        Log.i(TAG, "interconnectionCTAAgree:" + isInterconnectionCTAAgree);
        if (!isInterconnectionCTAAgree) {
            Log.e(TAG, "interconnectionCTAAgree unavailable");
            return null;
        }

        // Binding and waiting happen while mLock is held, so concurrent opens run one after
        // another. onServiceConnected does not take mLock, so it can complete the future while
        // this thread waits.
        synchronized (mLock) {
        if (mVirtualCameraService == null) {
            Log.i(TAG, "open mVirtualCameraService == null");
            Intent i = new Intent();
            i.setClassName(VIRTUAL_CAMERA_PACKAGE_NAME, VIRTUAL_CAMERA_SERVICE_NAME);
            i.setAction(VIRTUAL_CAMERA_SERVICE_BIND);

            // Completed with the service interface on connect, or with null on disconnect, so a
            // disconnect ends the wait early.
            CompletableFuture<IVirtualCameraProvider> future = new CompletableFuture<>();
            // Drops any earlier connection before a new one replaces it.
            unbindConnection();
            mConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    Log.d(TAG, "onServiceConnected: " + name);
                    try {
                        binder.linkToDeath(VirtualCameraProvider.this, 0);
                    } catch (RemoteException e) {
                        Log.w(TAG, "linkToDeath failed");
                    }
                    future.complete(IVirtualCameraProvider.Stub.asInterface(binder));
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.d(TAG, "onServiceDisconnected: " + name);
                    future.complete(null);
                    synchronized (mLock) {
                        // Only the current connection clears shared state; a callback from a
                        // connection already replaced by a later open() changes nothing.
                        if (mConnection == this) {
                            unbindConnection();
                            clearConnection(VirtualCameraProvider.this);
                            clearVirtualCameraService(VirtualCameraProvider.this);
                        }
                    }
                }
            };

            Log.i(TAG, "open bindService start");

            // Callbacks run on AsyncTask.THREAD_POOL_EXECUTOR rather than on this thread, which
            // the blocking future.get below depends on.
            ServiceBinder.bind(mContext, i, AsyncTask.THREAD_POOL_EXECUTOR, mConnection);

            Log.i(TAG, "open bindService end");

            try {
                Log.i(TAG, "open future.get start");
                mVirtualCameraService = future.get(VIRTUAL_CAMERA_SERVICE_DELAY_MS,
                        TimeUnit.MILLISECONDS);
                Log.i(TAG, "open future.get end");
            } catch (Exception e) {
                Log.e(TAG, "Timed out while binding virtual camera service!");
            }
        }
        }

        // Checked again in a separate locked block because binderDied may have cleared the service
        // after the first block released mLock.
        synchronized (mLock) {
            if (mVirtualCameraService != null) {
                IVirtualCamera iVirtualCamera = null;
                try {
                    Log.i(TAG, "open mVirtualCameraService.open");
                    iVirtualCamera = mVirtualCameraService.open(callback, id, sdk, service,
                            callerApp);
                } catch (RemoteException e) {
                    // A remote failure is logged and null is returned to the caller.
                    Log.e(TAG, "connect: failed", e);
                }
                Log.i(TAG, "open return");
                return iVirtualCamera;
            } else {
                Log.e(TAG, "connect: virtual camera service is currently unavailable!");
            }
        }
        return null;
    }

    /**
     * Binder death recipient
     */
    public class BinderDeathImpl implements IBinder.DeathRecipient {
        private BinderDeathImpl() {
        }

        @Override
        public void binderDied() {
            // Posts the full lookup and registration loop again 10 ms later on the master thread,
            // so a restarted registrar receives this provider again.
            Log.d(TAG, "IVirtualCameraRegistrar binderDied: ");
            ((ThreadUtil.HandlerThreadResource) getMasterThread(VirtualCameraProvider.this)).handler
                    .postDelayed(getRegister(VirtualCameraProvider.this), 10);
        }
    }
}
