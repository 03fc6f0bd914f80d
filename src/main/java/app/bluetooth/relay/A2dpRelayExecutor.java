/*
 * Connects or disconnects the A2DP audio link to one target device, given as MAC bytes, so that
 * repeated runs on the same address toggle the link. execute first drops a different device that
 * was connected earlier. If the A2DP proxy already lists the target, it disconnects it and resumes
 * media that was playing. Otherwise it connects a bonded match, or writes the address to a
 * whitelist, bonds, and lets bondReceiver connect once the bond completes. The calling thread
 * blocks in turn on the verifier's lock, bondLock and the connection monitor's lock, each with a
 * timeout, while toasts and dialogs are posted to the main thread.
 */
package app.bluetooth.relay;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;

import com.xiaomi.idm.tap.dispatcher.utils.IDMTapLogger;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.R;
import com.xiaomi.mi_connect_service.bt.A2dpConnectionMonitor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ble3.ConstantsHolder;
import app.ble3.Logger2;
import app.ble3.MacAddressConverter;
import app.ble3.VibrationUtils;
import connect.dispatch.WifiBluetoothVerifier;
import connect.dispatch.WhitelistWriteCallback;
import executor.BaseExecutor;
import ui.DialogHolder;

/**
 * One shared instance serves every caller, which sets addressBytes and fallbackName on it just
 * before calling execute, so these fields belong to whichever call ran last.
 */
public final class A2dpRelayExecutor extends BaseExecutor {
    /**
     * Volatile so the double-checked creation in getInstance never hands out a half-built object.
     */
    public static volatile A2dpRelayExecutor instance;
    /**
     * 10 000 ms: the longest execute waits on bondLock for bondReceiver to report the end of
     * bonding.
     */
    public static final long BOND_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(10);
    /**
     * Target MAC as raw bytes; every comparison converts it with MacAddressConverter and matches
     * device addresses case-insensitively.
     */
    public byte[] addressBytes;
    public final BluetoothAdapter bluetoothAdapter;
    public final Context context;
    /**
     * Set only when connectA2dp succeeds. The next execute with a different address disconnects
     * this device first.
     */
    public BluetoothDevice connectedDevice;
    /**
     * Only its emptiness is read: when it is null or empty, the success toasts also vibrate.
     */
    public String fallbackName;
    /**
     * Shared with ProgressDialogTask and DismissDialogTask, which show and dismiss the connecting
     * dialog on the main thread.
     */
    public final DialogHolder dialogHolder = new DialogHolder();
    /**
     * execute waits on this lock after createBond, and bondReceiver notifies it on a final bond
     * state.
     */
    public final Object bondLock = new Object();
    /**
     * Written by connectA2dp, possibly on the receiver's thread, and read by execute on the
     * caller's thread, hence volatile.
     */
    public volatile boolean connected;
    /**
     * The main looper also delivers bondReceiver's broadcasts, so execute must not run on the main
     * thread or its bond wait could only time out.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final WifiBluetoothVerifier wifiVerifier;
    public final A2dpConnectionMonitor profileHolder;
    /**
     * Registered only for the duration of the bond wait in execute. It ignores bond changes for
     * any device other than the current target.
     */
    public final BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (!action.equals("android.bluetooth.device.action.BOND_STATE_CHANGED")) {
                return;
            }
            // A missing extra reads as BOND_NONE and is treated as a failure below.
            int intExtra = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", BluetoothDevice.BOND_NONE);
            Logger2.debug("A2DPRelayExecutor", "boundReceiver:" + action + ", status:" + intExtra);
            BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            if (!bluetoothDevice.getAddress().equalsIgnoreCase(MacAddressConverter.toMacString(A2dpRelayExecutor.this.addressBytes))) {
                return;
            }
            // The device is connected before the waiter is woken, so connected already holds the
            // result when execute reads it. Other states, such as bonding in progress, leave the
            // waiter blocked.
            if (intExtra == BluetoothDevice.BOND_BONDED) {
                IDMTapLogger.logVerbose("A2DPRelayExecutor", "bound success");
                A2dpRelayExecutor.this.connectA2dp(bluetoothDevice);
                synchronized (A2dpRelayExecutor.this.bondLock) {
                    A2dpRelayExecutor.this.bondLock.notify();
                }
                return;
            }
            // ERROR or BOND_NONE ends the wait with connected still false.
            if (intExtra == BluetoothDevice.ERROR || intExtra == BluetoothDevice.BOND_NONE) {
                Logger2.debug("A2DPRelayExecutor", "status == BluetoothDevice.ERROR|| status == BluetoothDevice.BOND_NONE");
                A2dpRelayExecutor.this.mainHandler.post(new DialogNotImplementedTask());
                synchronized (A2dpRelayExecutor.this.bondLock) {
                    A2dpRelayExecutor.this.bondLock.notify();
                }
            }
        }
    };

    /**
     * Reuses the process-wide A2dpConnectionMonitor, or builds it once under its class lock and
     * publishes it only after its lock, receiver and context are set and the A2DP proxy has been
     * requested.
     */
    public A2dpRelayExecutor(Context context) {
        this.addressBytes = null;
        this.context = context;
        this.fallbackName = null;
        this.bluetoothAdapter = ((BluetoothManager) context.getSystemService("bluetooth")).getAdapter();
        if (A2dpConnectionMonitor.instance == null) {
            synchronized (A2dpConnectionMonitor.class) {
                if (A2dpConnectionMonitor.instance == null) {
                    Context applicationContext = context.getApplicationContext();
                    A2dpConnectionMonitor monitor = new A2dpConnectionMonitor();
                    monitor.lock = new Object();
                    monitor.stateReceiver = new A2dpConnectionMonitor.A2dpStateReceiver(monitor);
                    monitor.context = applicationContext;
                    // The proxy is requested only when the Bluetooth service exists; execute,
                    // connectA2dp and disconnectA2dp each check a2dpProfile for null before using
                    // it.
                    if (applicationContext.getSystemService("bluetooth") != null) {
                        // 2 = BluetoothProfile.A2DP
                        ((BluetoothManager) applicationContext.getSystemService("bluetooth")).getAdapter()
                                .getProfileProxy(applicationContext, monitor, BluetoothProfile.A2DP);
                    }
                    A2dpConnectionMonitor.instance = monitor;
                }
            }
        }
        this.profileHolder = A2dpConnectionMonitor.instance;
        WifiBluetoothVerifier verifier = new WifiBluetoothVerifier();
        verifier.lock = new Object();
        verifier.callback = new WhitelistWriteCallback(verifier);
        this.wifiVerifier = verifier;
    }

    /**
     * Lazily creates the singleton with the first caller's context; later contexts are ignored.
     * AutoExecutor calls this three times per path and always gets the same object.
     */
    public static A2dpRelayExecutor getInstance(Context context) {
        if (instance == null) {
            synchronized (A2dpRelayExecutor.class) {
                if (instance == null) {
                    instance = new A2dpRelayExecutor(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns true after a disconnect, or the connected flag after a connect attempt. It returns
     * false when whitelist verification fails or the bond wait is interrupted.
     */
    @Override
    @SuppressLint({"MissingPermission"})
    public final boolean execute() {
        IDMTapLogger.logVerbose("A2DPRelayExecutor", "execute a2dp executor");
        String macString = MacAddressConverter.toMacString(this.addressBytes);
        BluetoothDevice previousDevice = this.connectedDevice;
        // A device with the same address is left alone so the scan below can find it and toggle it
        // off.
        if (previousDevice != null && !previousDevice.getAddress().equalsIgnoreCase(macString)) {
            IDMTapLogger.logVerbose("A2DPRelayExecutor", "disconnect prev device");
            disconnectA2dp(this.connectedDevice);
        }
        BluetoothA2dp a2dpProfile = this.profileHolder.a2dpProfile;
        BluetoothDevice bondedDevice = null;
        if (a2dpProfile != null) {
            List<BluetoothDevice> connectedDevices = a2dpProfile.getConnectedDevices();
            if (connectedDevices != null) {
                // An already connected target means this run is a disconnect, and execute returns
                // before any connect step.
                for (BluetoothDevice candidate : connectedDevices) {
                    if (candidate.getAddress().equalsIgnoreCase(macString)) {
                        IDMTapLogger.logVerbose("A2DPRelayExecutor", "disconnect current device and return");
                        Context context = this.context;
                        String logTag = ConstantsHolder.TAG;
                        // remember the sessions that are playing so they can be resumed after the disconnect
                        ArrayList<MediaController> playingSessions = new ArrayList<>();
                        try {
                            // Only sessions that are playing now are kept. If listing the sessions
                            // throws, the error is logged and the sessions collected so far are
                            // kept.
                            for (MediaController mediaController : ((MediaSessionManager) context.getSystemService("media_session")).getActiveSessions(null)) {
                                PlaybackState playbackState = mediaController.getPlaybackState();
                                if (playbackState == null || playbackState.getState() != PlaybackState.STATE_PLAYING) {
                                    continue;
                                }
                                playingSessions.add(mediaController);
                                Log.v(logTag, "current sessions include:" + mediaController.getPackageName());
                            }
                        } catch (Exception e) {
                            Logger2.error(logTag, e.getMessage(), e);
                        }
                        // The device is looked up again from addressBytes rather than reusing the
                        // listed candidate; connectedDevice is cleared whether or not the
                        // disconnect succeeded.
                        disconnectA2dp(this.bluetoothAdapter.getRemoteDevice(this.addressBytes));
                        this.connectedDevice = null;
                        Context resumeContext = this.context;
                        String resumeLogTag = ConstantsHolder.TAG;
                        // wait up to five times for music to stop, then resume the paused sessions
                        int i = 0;
                        while (i < 5) {
                            try {
                                Thread.sleep(200L);
                            } catch (InterruptedException e) {
                                Logger2.error(resumeLogTag, e.getMessage(), e);
                            }
                            if (((AudioManager) resumeContext.getSystemService("audio")).isMusicActive()) {
                                i++;
                                continue;
                            }
                            for (MediaController playingSession : playingSessions) {
                                try {
                                    // Only sessions that actually went to PAUSED are resumed. A
                                    // null playback state throws here and is logged for that
                                    // session alone, without stopping the others.
                                    if (playingSession.getPlaybackState().getState() == PlaybackState.STATE_PAUSED) {
                                        playingSession.getTransportControls().play();
                                    }
                                } catch (Exception e) {
                                    Logger2.error(resumeLogTag, e.getMessage(), e);
                                }
                            }
                            break;
                        }
                        this.mainHandler.post(new Runnable() {
                            @Override
                            @RequiresApi(api = 29)
                            public final void run() {
                                Toast.makeText(A2dpRelayExecutor.this.context, R.string.a2dp_disconnect_success, Toast.LENGTH_SHORT).show();
                                if (TextUtils.isEmpty(A2dpRelayExecutor.this.fallbackName)) {
                                    VibrationUtils.vibrate(A2dpRelayExecutor.this.context);
                                }
                            }
                        });
                        // Reports success even when disconnectA2dp could not confirm the
                        // disconnect.
                        return true;
                    }
                }
            }
        }
        IDMTapLogger.logVerbose("A2DPRelayExecutor", "connect");
        // Reset so a true left by an earlier run cannot be returned when this attempt fails.
        this.connected = false;
        // A bonded match skips whitelisting and bonding; the result is whatever connectA2dp stores
        // in connected.
        for (BluetoothDevice bonded : this.bluetoothAdapter.getBondedDevices()) {
            if (bonded.getAddress().equalsIgnoreCase(macString)) {
                connectA2dp(bonded);
                bondedDevice = bonded;
                break;
            }
        }
        if (bondedDevice == null) {
            // Shows the connecting dialog, unless one is already up, while the whitelist write is
            // pending.
            this.mainHandler.post(new ProgressDialogTask(this, 0));
            // write the target address to the whitelist and wait for the result
            WifiBluetoothVerifier wifiBluetoothVerifier = this.wifiVerifier;
            String upperMac = MacAddressConverter.toMacString(this.addressBytes).toUpperCase();
            Logger2.debug("WifiBluetoothVerifier", "writeWhitelist");
            // Cleared so that the check after the wait sees only this round's callback result.
            wifiBluetoothVerifier.verified = false;
            try {
                MiConnectService service = MiConnectService.instance;
                WhitelistWriteCallback callback = wifiBluetoothVerifier.callback;
                // The same id, 16378, is passed to destroy once the wait ends, and the address is
                // sent as an upper-case MAC string.
                service.appManagerStub.startScannerListInner(16378, callback, upperMac);
                synchronized (wifiBluetoothVerifier.lock) {
                    // Returns on notify or after TIMEOUT_MS. In both cases the flag is read
                    // next.
                    wifiBluetoothVerifier.lock.wait(WifiBluetoothVerifier.TIMEOUT_MS);
                    Logger2.debug("WifiBluetoothVerifier", "get result:" + wifiBluetoothVerifier.verified);
                }
                MiConnectService.instance.appManagerStub.destroy(16378, 2);
            } catch (Exception e) {
                Logger2.error("WifiBluetoothVerifier", e.getMessage(), e);
            }
            // A timeout, or any exception during the write, leaves verified false. The dialog is
            // then dismissed and execute stops before bonding.
            if (!wifiBluetoothVerifier.verified) {
                this.mainHandler.post(new DismissDialogTask(this));
                Logger2.debug("A2DPRelayExecutor", "!wifiBluetoothVerifier.writeWhitelist(bluetoothAdapter.getAddress())");
                this.mainHandler.post(new DialogNotImplementedTask());
                return false;
            }
            this.mainHandler.post(new DismissDialogTask(this));
            BluetoothDevice remoteDevice = this.bluetoothAdapter.getRemoteDevice(this.addressBytes);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
            // Only SDK levels above TIRAMISU take the flagged overload; level 33 itself uses the
            // two-argument form.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                this.context.registerReceiver(this.bondReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                this.context.registerReceiver(this.bondReceiver, intentFilter);
            }
            Logger2.debug("A2DPRelayExecutor", "do bt bound");
            remoteDevice.createBond();
            synchronized (this.bondLock) {
                try {
                    // Ends on bondReceiver's notify or after 10 s. On a timeout, connected stays
                    // false unless the receiver has already run connectA2dp.
                    this.bondLock.wait(BOND_TIMEOUT_MS);
                } catch (InterruptedException e) {
                    String message = e.getMessage();
                    if (IDMTapLogger.logLevel >= 1) {
                        Log.e("A2DPRelayExecutor", message, e);
                    }
                    // Unregistered here as well, because this branch returns before the unregister
                    // below.
                    this.context.unregisterReceiver(this.bondReceiver);
                    return false;
                }
            }
            Logger2.debug("A2DPRelayExecutor", "do bt and a2dp end");
            this.context.unregisterReceiver(this.bondReceiver);
        }
        // On the bonded path this is set synchronously by connectA2dp; on the bond path, by
        // bondReceiver before it notifies.
        return this.connected;
    }

    /**
     * Without a proxy the result is false and nothing is invoked. The outcome is stored in
     * connected rather than returned, because both execute and bondReceiver read it from there.
     */
    public final void connectA2dp(BluetoothDevice bluetoothDevice) {
        boolean success;
        Logger2.debug("A2DPRelayExecutor", "connectA2dp");
        A2dpConnectionMonitor a2dpConnectionMonitor = this.profileHolder;
        if (a2dpConnectionMonitor.a2dpProfile != null) {
            // Cleared before the call so that the flag read after the wait reflects only this
            // attempt.
            a2dpConnectionMonitor.connected = false;
            Logger2.notice("a", "connectA2dp start");
            // hidden BluetoothA2dp APIs are reached through reflection
            try {
                // Priority 100 is set through reflection; if that fails, the error is only logged
                // and the connect is still attempted.
                BluetoothA2dp.class.getMethod("setPriority", BluetoothDevice.class, int.class).invoke(a2dpConnectionMonitor.a2dpProfile, bluetoothDevice, 100);
            } catch (Exception e) {
                Logger2.error("a", e.getMessage(), e);
            }
            try {
                Method method = BluetoothA2dp.class.getMethod("connect", BluetoothDevice.class);
                // Registered before connect is invoked, so the monitor is already listening when
                // the connection starts.
                a2dpConnectionMonitor.registerReceiver();
                try {
                    method.invoke(a2dpConnectionMonitor.a2dpProfile, bluetoothDevice);
                    synchronized (a2dpConnectionMonitor.lock) {
                        // The wait ends on a notify of the monitor's lock or after
                        // A2dpConnectionMonitor.TIMEOUT_MILLIS; the flag is read afterwards either
                        // way.
                        a2dpConnectionMonitor.lock.wait(A2dpConnectionMonitor.TIMEOUT_MILLIS);
                    }
                } finally {
                    // The finally block unregisters even when the invoke or the wait throws.
                    a2dpConnectionMonitor.context.unregisterReceiver(a2dpConnectionMonitor.stateReceiver);
                }
                success = a2dpConnectionMonitor.connected;
                Logger2.notice("a", "connectA2dp done:" + success);
            } catch (Exception e) {
                Logger2.error("a", e.getMessage(), e);
                success = false;
            }
        } else {
            success = false;
        }
        this.connected = success;
        if (this.connected) {
            this.connectedDevice = bluetoothDevice;
            A2dpConnectionMonitor activeMonitor = this.profileHolder;
            try {
                // The setActiveDevice result is only logged, and a failure does not undo the
                // connected state.
                Logger2.verbose("a", "setActive:" + ((Boolean) BluetoothA2dp.class.getMethod("setActiveDevice", BluetoothDevice.class).invoke(activeMonitor.a2dpProfile, bluetoothDevice)).booleanValue());
            } catch (Exception e) {
                Logger2.error("a", e.getMessage(), e);
            }
            this.mainHandler.post(new Runnable() {
                @Override
                @RequiresApi(api = 29)
                public final void run() {
                    Toast.makeText(A2dpRelayExecutor.this.context, R.string.a2dp_connect_success, Toast.LENGTH_SHORT).show();
                    if (TextUtils.isEmpty(A2dpRelayExecutor.this.fallbackName)) {
                        VibrationUtils.vibrate(A2dpRelayExecutor.this.context);
                    }
                }
            });
        }
    }

    /**
     * Does nothing when there is no proxy or no device. It blocks on the monitor's lock the same
     * way connectA2dp does.
     */
    @VisibleForTesting
    public final void disconnectA2dp(BluetoothDevice bluetoothDevice) {
        A2dpConnectionMonitor a2dpConnectionMonitor = this.profileHolder;
        BluetoothA2dp a2dpProfile = a2dpConnectionMonitor.a2dpProfile;
        boolean disconnected = false;
        if (a2dpProfile != null && bluetoothDevice != null) {
            a2dpConnectionMonitor.connected = false;
            Log.d("a", "disconnectA2dp");
            try {
                a2dpConnectionMonitor.registerReceiver();
                try {
                    BluetoothA2dp.class.getMethod("disconnect", BluetoothDevice.class).invoke(a2dpConnectionMonitor.a2dpProfile, bluetoothDevice);
                    synchronized (a2dpConnectionMonitor.lock) {
                        a2dpConnectionMonitor.lock.wait(A2dpConnectionMonitor.TIMEOUT_MILLIS);
                    }
                } finally {
                    a2dpConnectionMonitor.context.unregisterReceiver(a2dpConnectionMonitor.stateReceiver);
                }
                Logger2.debug("a", "disconnectA2dp done:" + a2dpConnectionMonitor.connected);
                disconnected = a2dpConnectionMonitor.connected;
            } catch (Exception e) {
                String message = e.getMessage();
                if (IDMTapLogger.logLevel >= 1) {
                    Log.e("a", message, e);
                }
            }
        }
        if (disconnected) {
            this.connectedDevice = null;
        }
    }
}
