/*
 * Switches Bluetooth audio routing in response to a system broadcast that carries a route number.
 * The constructor requests A2DP and headset profile proxies, which arrive later through
 * onServiceConnected, and registers RouteReceiver. For each broadcast the receiver finds the
 * active A2DP device and works under routeLock. It either changes that device's A2DP state through
 * a hidden AudioManager method or starts or stops virtual-call SCO on the headset proxy, then
 * updates a notification. scoActive and virtualCallActive carry the SCO state between broadcasts.
 */
package bluetooth.audio;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.ble3.Logger2;

import com.xiaomi.mi_connect_service.bt.AudioPath.BtNotificationUtil;

import java.lang.reflect.Method;

public final class AudioPathManager implements BluetoothProfile.ServiceListener {
    public static volatile AudioPathManager instance;
    public final AudioManager audioManager;
    public final Context context;
    public BluetoothA2dp a2dpProfile;
    public BluetoothHeadset headsetProfile;
    /**
     * Set when route 3 starts SCO and cleared by stopVirtualVoiceCallSco; route 0 uses it to
     * choose between stopping SCO and reconnecting A2DP.
     */
    public boolean scoActive;
    /**
     * Serializes route handling so two broadcasts cannot interleave their state changes.
     */
    public final Object routeLock = new Object();
    /**
     * Written only under virtualCallLock, and only after the hidden start or stop call returns
     * without throwing.
     */
    public boolean virtualCallActive;
    public final Object virtualCallLock = new Object();
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs this object; that thread needs a Looper.
     */
    public final MuteHandler muteHandler = new MuteHandler();

    // Unmutes the music stream once the delayed message arrives.
    private final class MuteHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            // Message 0 is the one-second unmute scheduled when route 0 stops SCO while music
            // plays.
            if (msg.what == 0) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        }
    }

    public final class RouteReceiver extends BroadcastReceiver {
        @RequiresApi(api = 26)
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                Logger2.debug("AudioPathManager", "com.android.bluetooth.notification route=+++");
                if ("com.android.bluetooth.notification_new".equals(intent.getAction())) {
                    // -1 is the default for a missing extra, so broadcasts without a route are
                    // ignored.
                    int route = intent.getIntExtra("route", -1);
                    if (route != -1) {
                        Logger2.debug("AudioPathManager", "com.android.bluetooth.notification route=" + route);
                        // getActiveDevice is a hidden API, reached through reflection.
                        BluetoothDevice bluetoothDevice = null;
                        try {
                            // Throws and is logged when the A2DP proxy is still null or the method
                            // is absent, leaving the device null.
                            bluetoothDevice = (BluetoothDevice) BluetoothA2dp.class.getMethod("getActiveDevice").invoke(a2dpProfile);
                        } catch (Exception e) {
                            Logger2.error("AudioPathManager", e.getMessage());
                        }
                        // With no active A2DP device only the notification is updated, and only
                        // when notifications are enabled.
                        if (bluetoothDevice == null) {
                            if (BtNotificationUtil.notificationEnabled) {
                                BtNotificationUtil.updateRouteNotification(AudioPathManager.this.context, route);
                                return;
                            }
                            return;
                        }
                        synchronized (routeLock) {
                            // Route 1 ends a virtual call if one is running, otherwise marks the
                            // A2DP device disconnected (state 0).
                            if (route == 1) {
                                if (virtualCallActive) {
                                    stopVirtualVoiceCallSco(AudioPathManager.this);
                                    BtNotificationUtil.updateRouteNotification(AudioPathManager.this.context, 1);
                                    Logger2.debug("AudioPathManager", "stop Sco Using Virtual Voice Call.");
                                } else {
                                    setA2dpConnectionState(AudioPathManager.this, bluetoothDevice, 0);
                                    BtNotificationUtil.updateRouteNotification(AudioPathManager.this.context, 1);
                                }
                            } else if (route == 2) {
                                // Route 2 marks the active device connected (state 2).
                                setA2dpConnectionState(AudioPathManager.this, bluetoothDevice, 2);
                                BtNotificationUtil.updateRouteNotification(AudioPathManager.this.context, 2);
                            } else if (route == 0) {
                                // Route 0 stops SCO when it is active, otherwise reconnects A2DP.
                                // If music is playing it is muted for one second around the SCO
                                // stop.
                                if (scoActive) {
                                    if (audioManager != null && audioManager.isMusicActive()) {
                                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                                        muteHandler.sendEmptyMessageDelayed(0, 1000L);
                                    }
                                    stopVirtualVoiceCallSco(AudioPathManager.this);
                                    if (BtNotificationUtil.notificationEnabled) {
                                        BtNotificationUtil.updateRouteNotification(AudioPathManager.this.context, 0);
                                    }
                                    Logger2.debug("AudioPathManager", "stop Sco Using Virtual Voice Call.");
                                } else {
                                    setA2dpConnectionState(AudioPathManager.this, bluetoothDevice, 2);
                                    if (BtNotificationUtil.notificationEnabled) {
                                        BtNotificationUtil.updateRouteNotification(AudioPathManager.this.context, 0);
                                    }
                                }
                            } else if (route == 3) {
                                // Route 3 does nothing while a real or virtual call is already in
                                // progress.
                                if (isCallActive(AudioPathManager.this) || virtualCallActive) {
                                    return;
                                }
                                // The communication mode is set before SCO starts;
                                // stopVirtualVoiceCallSco puts it back to MODE_NORMAL.
                                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                                startVirtualVoiceCallSco(AudioPathManager.this);
                                // scoActive is set whether or not the hidden start call succeeded,
                                // while virtualCallActive reflects only success.
                                scoActive = true;
                                BtNotificationUtil.updateRouteNotification(AudioPathManager.this.context, 3);
                                Logger2.debug("AudioPathManager", "start Sco Using Virtual Voice Call.");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger2.error("AudioPathManager", e.getMessage());
            }
        }
    }

    /**
     * Profile proxies connect asynchronously, so a2dpProfile and headsetProfile stay null until
     * onServiceConnected runs. Broadcasts arriving before then only reach the notification path.
     */
    public AudioPathManager(@Nullable Context context) {
        Logger2.info("AudioPathManager", "AudioPathManager enter");
        this.context = context;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService("bluetooth");
        audioManager = (AudioManager) context.getSystemService("audio");

        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        adapter.getProfileProxy(context, this, BluetoothProfile.A2DP);
        adapter.getProfileProxy(context, this, BluetoothProfile.HEADSET);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.bluetooth.notification_new");
        RouteReceiver routeReceiver = new RouteReceiver();
        // From API 34 a receiver registered at runtime must state whether it is exported; exported
        // lets broadcasts sent by other apps reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            context.registerReceiver(routeReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(routeReceiver, intentFilter);
        }
    }

    @Override
    public final void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
        // Profile id 1 is BluetoothProfile.HEADSET and 2 is A2DP; any other id is ignored.
        if (i != 1) {
            if (i == 2) {
                a2dpProfile = (BluetoothA2dp) bluetoothProfile;
            }
        } else {
            headsetProfile = (BluetoothHeadset) bluetoothProfile;
        }
    }

    @Override
    public final void onServiceDisconnected(int i) {
        // A cleared proxy makes later reflective calls on it throw and be logged.
        if (i == 2) {
            a2dpProfile = null;
        }
        if (i == 1) {
            headsetProfile = null;
        }
    }

    /**
     * Calls a hidden AudioManager method by reflection. It passes the device, the state i (0
     * disconnected, 2 connected), profile 2 for A2DP, noisy-intent suppression on, and -1 as the
     * last argument. SCO is switched on only when that call does not throw.
     */
    public static void setA2dpConnectionState(AudioPathManager audioPathManager, BluetoothDevice bluetoothDevice, int i) {
        AudioManager audioManager = audioPathManager.audioManager;
        Logger2.debug("AudioPathManager", "setBluetoothA2dpDeviceConnectionStateSuppressNoisyIntent enter");
        try {
            Method method = AudioManager.class.getMethod("setBluetoothA2dpDeviceConnectionStateSuppressNoisyIntent", BluetoothDevice.class, Integer.TYPE, Integer.TYPE, Boolean.TYPE, Integer.TYPE);
            method.invoke(audioManager, bluetoothDevice, Integer.valueOf(i), 2, true, -1);
            audioManager.setBluetoothScoOn(true);
        } catch (ReflectiveOperationException e) {
            Logger2.error("AudioPathManager", "Message: " + e.getMessage());
        } catch (Exception e) {
            Logger2.error("AudioPathManager", e.getMessage());
        }
    }

    /**
     * The method lookup happens outside the lock; the flag is set under virtualCallLock only after
     * invoke returns, so a failure leaves it unchanged.
     */
    public static void startVirtualVoiceCallSco(AudioPathManager audioPathManager) {
        try {
            Method method = BluetoothHeadset.class.getMethod("startScoUsingVirtualVoiceCall");
            synchronized (audioPathManager.virtualCallLock) {
                method.invoke(audioPathManager.headsetProfile);
                audioPathManager.virtualCallActive = true;
            }
        } catch (Exception e) {
            Logger2.error("AudioPathManager", e.getMessage());
        }
    }

    /**
     * Unlike the flag, scoActive and the audio mode are reset even when the hidden stop call
     * throws.
     */
    public static void stopVirtualVoiceCallSco(AudioPathManager audioPathManager) {
        try {
            Method method = BluetoothHeadset.class.getMethod("stopScoUsingVirtualVoiceCall");
            synchronized (audioPathManager.virtualCallLock) {
                method.invoke(audioPathManager.headsetProfile);
                audioPathManager.virtualCallActive = false;
            }
        } catch (Exception e) {
            Logger2.error("AudioPathManager", e.getMessage());
        }
        audioPathManager.scoActive = false;
        audioPathManager.audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    // True while a call is in progress, ringing, or headset audio is on.
    public static boolean isCallActive(AudioPathManager audioPathManager) {
        // Three checks run in order, and a check that throws counts as false. isInCall and
        // isRinging run on the hidden headset system interface class, then isAudioOn on the
        // headset proxy; the first true returns early.
        boolean active = false;
        try {
            // The class is looked up again before each check and kept in systemInterfaceClass; if
            // it is never found the field stays null and both checks throw into their catches.
            audioPathManager.systemInterfaceClass = Class.forName("com.android.bluetooth.hfp.HeadsetSystemInterface");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            active = ((Boolean) audioPathManager.systemInterfaceClass.getMethod("isInCall").invoke(audioPathManager.systemInterfaceClass)).booleanValue();
        } catch (Exception e) {
            e.getMessage();
        }
        if (active) {
            return true;
        }
        try {
            audioPathManager.systemInterfaceClass = Class.forName("com.android.bluetooth.hfp.HeadsetSystemInterface");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            active = ((Boolean) audioPathManager.systemInterfaceClass.getMethod("isRinging").invoke(audioPathManager.systemInterfaceClass)).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (active) {
            return true;
        }
        try {
            active = ((Boolean) BluetoothHeadset.class.getMethod("isAudioOn").invoke(audioPathManager.headsetProfile)).booleanValue();
        } catch (Exception e) {
            Logger2.error("AudioPathManager", e.getMessage());
        }
        return active;
    }

    /**
     * Holds the latest result of the class lookup in isCallActive.
     */
    public Class systemInterfaceClass;
}
