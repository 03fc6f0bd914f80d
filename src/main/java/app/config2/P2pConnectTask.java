/*
 * Runnable whose taskType picks one of two jobs, and target and argument must have the types that
 * branch casts to. Type 0 reloads a package's static config through a PackageChangeCallback's
 * manager and passes the returned app ids to every non-null callback. Any other type finishes a
 * Wi-Fi P2P connect for a RemoteAppServer.WifiStateListener. It waits briefly on the server's
 * latch, then finds a P2P endpoint, and when settings allow it records the config, its expiry and
 * persisted endpoint data. Last, it sets the P2P config and reports the result code to the
 * listener.
 */
package app.config2;

import com.xiaomi.mi_connect_service.AppCommSubTypeEnum;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.EndPointStore;
import com.xiaomi.mi_connect_service.MyApplication;

import app.ble3.Logger2;
import app.remote2.RemoteAppServer;
import wifi.p2p.governor.P2pConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class P2pConnectTask implements Runnable {
    /**
     * 0 selects the package reload; every other value, not only 1, selects the P2P connect.
     */
    public final int taskType;
    public final Object target;
    public final Object argument;

    public P2pConnectTask(Object target, Object argument, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                AppStaticConfigManager.PackageChangeCallback callback = (AppStaticConfigManager.PackageChangeCallback) target;
                String packageName = (String) argument;
                ArrayList enabledApps = callback.manager.loadStaticConfig(packageName);
                // An empty result sends no notification at all.
                if (!enabledApps.isEmpty()) {
                    Logger2.e("AppStaticConfigManager: ", "config not null");
                    callback.manager.callbacks.stream()
                            .filter(new NonNullConfigFilter())
                            .forEach(new AppEnabledListConsumer(enabledApps));
                }
                break;
            default:
                RemoteAppServer.WifiStateListener listener = (RemoteAppServer.WifiStateListener) target;
                P2pConfig config = (P2pConfig) argument;
                // await is bounded to 5 seconds and its boolean result is ignored, so a timeout
                // continues exactly like a countdown; an interruption is only logged.
                if (listener.remoteServer.connectLatch != null) {
                    try {
                        listener.remoteServer.connectLatch.await(5L, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        Logger2.d("RemoteAppServer", "connectP2P: " + e.toString());
                    }
                }
                EndPoint endPoint = listener.remoteServer.findP2pEndPoint();
                // Without an endpoint, the listener gets -128 with true, and setP2pConfig is never
                // reached.
                if (endPoint == null) {
                    Logger2.d("RemoteAppServer", "connectP2P: can not find a governor from p2p");
                    listener.onConnectResult(-128, true);
                    return;
                }
                AppSettingRecord record = listener.remoteServer.getCurrSetting(endPoint, false);
                // Storing needs a non-null config, setting record and subTypeValues map; if any is
                // missing, the code goes straight to setP2pConfig and still reports success.
                if (config != null && record != null && null != record.subTypeValues) {
                    Object o = record.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_EFFECTIVE_PERIOD);
                    // 超时时间，如果没有协商过期，设置为一周后过期
                    long date = System.currentTimeMillis() + 604800000L;
                    if (null != o) {
                        // A negotiated value is cast to long, so it must be a Long. Like the
                        // default, it is an absolute epoch-millisecond time, since it is formatted
                        // as a date and stored as lastActiveTime.
                        date = (long) o;
                    }
                    Logger2.i("RemoteAppServer",
                            "connectP2P: P2P_GO_EFFECTIVE_PERIOD date: " + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(date));
                    RemoteAppServer remote = listener.remoteServer;
                    // The store uses the currently connected endpoint, not the one returned by
                    // findP2pEndPoint, which only gates the flow.
                    EndPoint point = remote.connectedEndPoint.get();
                    if (point == null) {
                        Logger2.d("RemoteAppServer", "-" + "storeP2PInfo- endPoint is null");
                    } else {
                        Logger2.i("RemoteAppServer", "storeP2PInfo: WifiP2pConfig: " + config.toString());
                        // state and lastActiveTime are set before the builder runs, so they stay
                        // set even if building fails.
                        remote.state = 4;
                        remote.lastActiveTime = date;
                        try {
                            // Copies the incoming config into a new one with a fixed 5-second
                            // connect timeout; if build throws IllegalArgumentException,
                            // remote.connection keeps its previous value.
                            P2pConfig.ConfigBuilder builder = new P2pConfig.ConfigBuilder();
                            builder.macAddress = config.macAddress;
                            builder.setFrequency(config.frequency);
                            builder.setSsid(config.ssid);
                            builder.setPassword(config.password);
                            builder.use5GBand = config.use5GBand;
                            builder.setConnectTimeout(TimeUnit.SECONDS.toMillis(5L));
                            remote.connection = builder.build();
                        } catch (IllegalArgumentException e) {
                            Logger2.exception("RemoteAppServer", e.getMessage(), e);
                        }
                        // Set before storing and cleared only after storeEndPointWithData runs, so
                        // it stays true when endPointFlag is false or p2pConfigToString returns
                        // null.
                        remote.isNameChanged = true;
                        if (remote.endPointFlag) {
                            String p2pConfig = remote.p2pConfigToString();
                            if (null != p2pConfig) {
                                EndPointStore.InstanceHolder.instance.storeEndPointWithData(
                                        MyApplication.getContext(),
                                        point,
                                        4,
                                        p2pConfig,
                                        remote.getLtk(),
                                        remote.commonInfo == null ? null : remote.commonInfo.name
                                );
                                remote.isNameChanged = false;
                            }
                        }
                    }
                }
                // Every path that found an endpoint ends here with code 0, whether or not the
                // config was stored.
                listener.remoteServer.setP2pConfig(config);
                Logger2.d("RemoteAppServer", "connectP2P success, serverId: " + listener.remoteServer.requestId);
                listener.onConnectResult(0, false);
                break;
        }
    }
}
