/*
 * Process-wide client for a system interconnection service, reached by reflection through the
 * hidden ServiceManager and spoken to through Messenger messages. The lazily built singleton
 * fetches the service's Messenger and, when one comes back, starts a HandlerThread whose replies
 * go to InterconnectionMessageHandler; that handler writes the capability fields under lock and
 * signals condition. sendRequestMessage fires a request, while sendRequestMessageAndAwait blocks
 * up to 500 ms for a reply. The static listener and soft AP callback arrays are guarded by
 * synchronizing on the arrays themselves.
 */
package app.interconnect;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import com.android.internal.annotations.GuardedBy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class InterconnectionManager {
    private static final String TAG = "InterconnectionManager";
    /**
     * Keyed by an int; CallbackNotifier walks every value while holding this array's monitor, so
     * any other access should synchronize on it too.
     */
    public static final SparseArray<InterconnectionListener> listeners = new SparseArray();
    /**
     * Keyed by System.identityHashCode of the callback, as unregisterSoftApCallback shows.
     */
    public static final SparseArray<SoftApCallback> softApCallbacks = new SparseArray();

    /**
     * Null when the reflective lookup fails or finds no binder.
     */
    public InterconnectionService service;
    /**
     * Null when the service or its getMessenger call gives nothing; both send methods then do
     * nothing.
     */
    public Messenger messenger;
    /**
     * Set as replyTo on each request so the service answers into handler.
     */
    public Messenger replyMessenger;
    public Handler handler;
    public InterconnectionMessageHandler callback;

    public static final class InterconnectionManagerHolder {
        /**
         * Built once by the JVM's class initialisation on first access to INSTANCE, which makes
         * creation thread-safe without explicit locking.
         */
        public static final InterconnectionManager INSTANCE;

        static {
            InterconnectionManager manager = new InterconnectionManager();
            // Lock, condition and default capability values are set before any remote call, so
            // they hold usable values even when the lookup or getMessenger fails.
            manager.lock = new ReentrantLock();
            manager.condition = manager.lock.newCondition();
            manager.version = 0;
            manager.wifiChipModel = "unknown";
            manager.p2pChannel165 = false;
            manager.p2p160Mode = false;
            manager.p2pEapolIpAlloc = false;
            manager.callback = new InterconnectionMessageHandler(manager);
            try {
                // getService is reached by reflection on the hidden ServiceManager class; a null
                // binder yields a null service through asInterface.
                Method method = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
                IBinder service = (IBinder) method.invoke((Object) null, new Object[]{"xiaomi.InterconnectionService"});
                manager.service = InterconnectionService.InterconnectionServiceStub.asInterface(service);
            } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException reflection) {
                reflection.printStackTrace();
                Log.d(TAG, "reflection exception: " + reflection);
            }
            if (manager.service != null) {
                try {
                    manager.messenger = manager.service.getMessenger();
                    Log.d(TAG, "getMessenger: " + manager.messenger);
                    if (manager.messenger != null) {
                        // Replies are handled on this dedicated thread rather than the caller's,
                        // so a caller blocked in sendRequestMessageAndAwait can still be woken.
                        HandlerThread thread = new HandlerThread("InterconnThread");
                        thread.start();
                        manager.handler = new Handler(thread.getLooper(), manager.callback);
                        manager.replyMessenger = new Messenger(manager.handler);
                    }
                } catch (RemoteException | NullPointerException exception) {
                    Log.d(TAG, "getMessenger exception: " + exception);
                }
            }
            INSTANCE = manager;
        }
    }

    /**
     * Written by InterconnectionMessageHandler from reply bundles; read them while holding lock.
     */
    @GuardedBy("mLock")
    public int version;
    @GuardedBy("mLock")
    public String wifiChipModel;
    @GuardedBy("mLock")
    public boolean p2pChannel165;
    @GuardedBy("mLock")
    public boolean p2p160Mode;
    @GuardedBy("mLock")
    public boolean p2pEapolIpAlloc;
    public ReentrantLock lock;
    public Condition condition;

    /**
     * Fire-and-forget: sends a message carrying only what; a null messenger makes it a no-op and a
     * send failure is only logged.
     */
    public final void sendRequestMessage(int what) {
        if (this.messenger != null) {
            Message msg = Message.obtain((Handler) null, what);
            msg.replyTo = this.replyMessenger;
            try {
                this.messenger.send(msg);
            } catch (RemoteException exception) {
                Log.e(TAG, "sendRequestMessage: " + what + ", exception -- " + exception);
            }
        }
    }

    public final void sendRequestMessageAndAwait(int what) {
        ReentrantLock lock = this.lock;
        if (this.messenger != null) {
            try {
                // The lock is taken before sending, so a reply arriving before await starts blocks
                // in the handler until await releases the lock, and its signal is not lost.
                lock.lock();
                Message msg = Message.obtain((Handler) null, what);
                msg.replyTo = this.replyMessenger;
                this.messenger.send(msg);
                // Any reply the handler signals ends the wait, not only the one for this request
                // code; on timeout the method just returns, leaving the fields at their previous
                // values.
                if (!this.condition.await(500L, TimeUnit.MILLISECONDS)) {
                    Log.d(TAG, "await timeout (over 500ms)");
                }
            } catch (RemoteException | InterruptedException exception) {
                Log.e(TAG, "sendRequestMessageAndAwait: " + what + ", exception -- " + exception);
            } finally {
                lock.unlock();
            }
        }
    }

    @SuppressLint("NewApi")
    public final void unregisterSoftApCallback(SoftApCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("softApCallback cannot be null");
        }
        if (this.messenger != null) {
            SparseArray<SoftApCallback> sparseArray = softApCallbacks;
            synchronized (sparseArray) {
                int identifier = System.identityHashCode(callback);

                if (!sparseArray.contains(identifier)) {
                    Log.w(TAG, "unknown softApCallback " + identifier);
                    return;
                }
                sendRequestMessage(4104);
                sparseArray.remove(identifier);
            }
        }
    }

    public interface InterconnectionListener {
        void onStateChanged();
    }

    public interface SoftApCallback {
        void onSoftApIface(String iface);
    }
}
