/*
 * Lazily created singleton that holds the report handler, which owns the endpoint table, and the
 * measurement forwarder, and stops UWB when radios go off. Construction starts the report handler
 * on a priority thread pool and registers a receiver for Wi-Fi and Bluetooth state broadcasts.
 * updateRadioState and that receiver set bleEnabled and wifiEnabled, then call stopUwbIfDisabled.
 * When both flags are false and UWB is running, that method posts a stop message to the governor's
 * controller.
 */
package app.uwb.task;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Message;
import android.util.Pair;

import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.MiConnectListener;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.util.PriorityPool.HandlerRunnable;
import com.xiaomi.mi_connect_service.util.PriorityPool.PriorityThreadPoolUtil;
import com.xiaomi.mi_connect_service.uwbController.UwbGovernor;

import java.util.Arrays;
import java.util.HashMap;

import app.ble3.Logger2;

public final class UwbEndPointManager {
    public static volatile UwbEndPointManager instance = null;

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to threads
     * that skip the lock.
     */
    public static UwbEndPointManager getInstance() {
        if (instance == null) {
            synchronized (UwbEndPointManager.class) {
                if (instance == null) instance = new UwbEndPointManager();
            }
        }
        return instance;
    }

    /**
     * Does nothing before getInstance has run; while the flag is false, the report handler drops
     * measurement messages.
     */
    public static void setReportEnabled(boolean enabled) {
        if (instance != null) {
            instance.reportEnabled = enabled;
            Logger2.warn("UwbEndPointRefesher", "Change report state to : " + instance.reportEnabled);
        }
    }

    /**
     * One group per endpoint identity; best must be non-null whenever endPoints is non-empty,
     * since addEndPoint and the remover read best.first without a null check.
     */
    public final class EndPointGroup {
         // 发现类型 id -> 端点及其广播数据
         public HashMap<Integer, Pair<EndPoint, MiConnectAdvData>> endPoints;
         public Pair<EndPoint, MiConnectAdvData> best;

         public EndPointGroup() { }
     }

    public final class EndPointTable {
         // 以端点 idHash 的字符串为键
        public final HashMap<String, EndPointGroup> groups = new HashMap();

        /**
         * Groups are keyed by Arrays.toString of the idHash, so equal byte contents share a group.
         * In a known group, a pair of best's own type always replaces best, and another type
         * replaces it when its priority is at least best's. The pair is then stored under its type
         * id, replacing any older pair of that type.
         */
        public final void addEndPoint(Pair<EndPoint, MiConnectAdvData> pair) {
            String addrStr = Arrays.toString(pair.first.getIdHash());
            if (groups.containsKey(addrStr) && groups.get(addrStr) != null) {
                // this endpoint is in groups
                EndPointGroup group = groups.get(addrStr);
                if (group.best.first.discType.getId() == pair.first.discType.getId()) {
                      group.best = pair;
                } else {
                    AppDiscTypeEnum newDiscType = AppDiscTypeEnum.valueOf(pair.first.discType.getId());
                    AppDiscTypeEnum bestDiscType = AppDiscTypeEnum.valueOf(group.best.first.discType.getId());
                    if (newDiscType.getPriority() >= bestDiscType.getPriority()) group.best = pair;
                }
                group.endPoints.put(pair.first.discType.getId(), pair);
            } else {
                // cannot find this endpoint in groups, create new endpoint
                EndPointGroup group = new EndPointGroup();
                group.endPoints = new HashMap<>();
                group.endPoints.put(pair.first.discType.getId(), pair);
                group.best = pair;
                groups.put(addrStr, group);
            }
        }
     }

    public boolean bleEnabled = false, wifiEnabled = false;

    public MiConnectListener callback;
    public final Context context;

    public final MeasurementForwarder forwarder;
    public int mode = 0;

    public boolean reportEnabled = true;

    public UwbReportHandler reporter;

    public final StateReceiver stateReceiver;

    public UwbEndPointManager() {
        Logger2.debug("UwbEndPointRefesher", "init endPoint pair");
        context = MiConnectService.instance.getApplicationContext();
        forwarder = new MeasurementForwarder(this);
        reporter = new UwbReportHandler(this);
        // 开启处理测量结果线程
        PriorityThreadPoolUtil.getInstance().execute(reporter);

        stateReceiver = new StateReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        // register broadcast receiver, when wifi / bluetooth state changes, stop uwb if both are off
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // From Android 14 on, a receiver registered at runtime must declare whether it is
            // exported, so the flag is passed only there.
            context.registerReceiver(stateReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(stateReceiver, intentFilter);
        }
    }

    /**
     * Acts only when both flags are false and the governor reports running; it posts message 5 to
     * the governor's controller instead of stopping inline, and skips the post when that
     * controller is null.
     */
    public final void stopUwbIfDisabled() {
        if (!bleEnabled && !wifiEnabled) {
            UwbGovernor uwbGovernor = MiConnectService.instance.uwbGovernor;
            if (uwbGovernor instanceof UwbGovernor) {
                UwbGovernor governor = uwbGovernor;
                if (governor.isRunning()) {
                    Logger2.warn("UwbEndPointRefesher", "Uwb stopped because hardware disabled");
                    HandlerRunnable controller = governor.controller;
                    if (controller != null) {
                        Message m = Message.obtain();
                        m.what = 5;
                        controller.post(m);
                    }

                    Logger2.warn("UwbGovernor", "stop uwb immediately ");
                }
            }
        }
    }

    public final void updateRadioState(int radioState) {
        boolean bluetooth = false;
        boolean isWifiEnabled = false;
        // Bits 1, 64 and 128 each cause Bluetooth to be checked; bit 2 causes Wi-Fi to be checked,
        // and Wi-Fi counts only while Bluetooth is also on. For example, mask 2 with both radios
        // on gives wifiEnabled true and bleEnabled true through the Wi-Fi case, while the same
        // mask with Bluetooth off gives both false and may stop UWB.
        if ((radioState & 1) != 0 || (radioState & 128) != 0 || (radioState & 64) != 0) {
            bluetooth = BluetoothAdapter.getDefaultAdapter().isEnabled();
        }
        if ((radioState & 2) != 0) {
            WifiManager mWM = (WifiManager) context.getApplicationContext().getSystemService("wifi");
            if (mWM != null && mWM.isWifiEnabled() && BluetoothAdapter.getDefaultAdapter().isEnabled()) isWifiEnabled = true;
        }
        bleEnabled = bluetooth || isWifiEnabled;
        wifiEnabled = isWifiEnabled;
        stopUwbIfDisabled();
    }
}
