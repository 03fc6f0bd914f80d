/*
 * Decides whether a Wi-Fi P2P upgrade is possible, builds the P2P configuration for it, and starts
 * or stops P2P on the service's WifiGovernor. The constructor's cast-screen flag goes to
 * CastScreenSupportConsumer, which may set upgradeSupported. createUpgradedP2p then needs that
 * flag, a governor, and either a supplied config or targetSetting to build one from.
 * P2pRoleConsumer starts P2P and sets p2pInited, which deInitUpgrade clears. P2pStateListener
 * turns governor callbacks into numbered messages for the state machine and tracks p2pConnected.
 */
package app.remote2;

import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Message;

import com.xiaomi.mi_connect_service.AppCommSubTypeEnum;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.wifi.WifiEventListener;
import com.xiaomi.mi_connect_service.wifi.WifiGovernor;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorConstant;

import java.util.EnumMap;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import wifi.p2p.governor.P2pConfig;
import app.ble3.Logger2;
import app.ble3.StateMachine2;

public final class P2pUpgradeManager {

  public static final String TAG = "RemoteApp-" + P2pUpgradeManager.class.getSimpleName();
  public final StateMachine2 stateMachine;
  public final P2pStateListener listener;
  /**
   * Stays false unless CastScreenSupportConsumer sets it, and createUpgradedP2p returns early
   * while it is false.
   */
  public boolean upgradeSupported = false;
  /**
   * Supplies SSID, password, band, GO MAC and frequency when createUpgradedP2p receives no config.
   */
  public AppSettingRecord targetSetting = null;
  public boolean p2pInited;
  public boolean p2pConnected;
  /**
   * Frequency override, applied only when it is positive and this side is GO. The value -1 means
   * no override.
   */
  public int channel = -1;

  public P2pUpgradeManager(final Optional<Boolean> castScreenSupport, final StateMachine2 stateMachine) {
    p2pInited = false;
    p2pConnected = false;
    listener = new P2pStateListener();
    this.stateMachine = stateMachine;
    // An empty Optional leaves upgradeSupported false.
    castScreenSupport.ifPresent(new CastScreenSupportConsumer(this));
  }

  public void createUpgradedP2p(
          final int nSessionType, final WifiGovernorConstant.WifiLinkRole linkRole,
          final Optional<P2pConfig> remoteP2pConfig) {
    Logger2.info(TAG, "createUpgradedP2p", new Object[0]);
    if (!upgradeSupported) {
      Logger2.warn(TAG, "Not support upgradeP2pProcess");
      return;
    }
    final WifiGovernor wifiGovernor = MiConnectService.instance.wifiGovernor;
    if (wifiGovernor == null) {
      return;
    }
    // A supplied config is used as is. Otherwise one is built from targetSetting, and any gap
    // leaves the result empty, so nothing starts.
    Optional<P2pConfig> remoteP2pConfig2 = remoteP2pConfig;
    if (!remoteP2pConfig2.isPresent()) {
      if (targetSetting == null) {
        Logger2.warn(TAG, "generateWifiP2pConfigBySetting mTargetSetting null");
        remoteP2pConfig2 = Optional.empty();
      } else {
        final EnumMap<AppCommSubTypeEnum, Object> targetCurrCommSetting = this.targetSetting.subTypeValues;
        if (targetCurrCommSetting == null) {
          Logger2.warn(TAG, "generateWifiP2pConfigBySetting targetCurrCommSetting null");
          remoteP2pConfig2 = Optional.empty();
        } else {
          try {
            final P2pConfig.ConfigBuilder configBuilder = new P2pConfig.ConfigBuilder();
            configBuilder.linkRole = linkRole;
            configBuilder.setSsid(targetCurrCommSetting.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID).toString());
            configBuilder.setPassword(targetCurrCommSetting.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD).toString());
            // The stored values are cast directly, so the map must hold a Boolean for the 5G flag
            // and an Integer for the channel.
            configBuilder.use5GBand = (Boolean) targetCurrCommSetting.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_5G);
            configBuilder.macAddress = targetCurrCommSetting.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_GO_MAC_ADDR).toString();
            configBuilder.setFrequency((Integer) targetCurrCommSetting.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL));
            // The connect timeout is 5 seconds, passed as 5000 ms.
            configBuilder.setConnectTimeout(TimeUnit.SECONDS.toMillis(5L));
            // Example: with channel 149 and role GO, the setting's frequency is replaced by 149.
            // As GC, or with channel -1, the setting's value stays.
            if (channel > 0 && linkRole == WifiGovernorConstant.WifiLinkRole.GO) {
              configBuilder.setFrequency(channel);
            }
            remoteP2pConfig2 = Optional.ofNullable(configBuilder.build());
          } catch (IllegalArgumentException ex) {
            Logger2.error(TAG, ex.getMessage(), ex);
            remoteP2pConfig2 = Optional.empty();
          }
        }
      }
    }
    // The role consumer runs only when a config exists, and it still skips initP2P if P2P is
    // already initialized.
    remoteP2pConfig2.ifPresent(new P2pRoleConsumer(this, linkRole, wifiGovernor, nSessionType));
  }

  public void deInitUpgrade() {
    // Teardown happens only when P2P is initialized and a governor exists. Without a governor,
    // p2pInited stays true.
    if (p2pInited) {
      final WifiGovernor wifiGovernor = MiConnectService.instance.wifiGovernor;
      if (wifiGovernor != null) {
        Logger2.info(TAG, "deInitUpgrade deinitP2P");
        wifiGovernor.deinitP2P(listener);
        p2pInited = false;
      }
    } else {
      Logger2.info(TAG, "Not need deInitUpgrade.");
    }
  }

  /**
   * Each callback updates p2pConnected and, when a state machine exists, posts a Message with a
   * fixed what code on its handler. Only onClientJoined sets the flag true, onScanResult leaves it
   * unchanged, and onScanStart posts nothing.
   */
  final class P2pStateListener implements WifiEventListener {

    @Override
    public void onScanStart() {
      p2pConnected = false;
      Logger2.info(TAG, "onP2PManagerDeinited enter");
    }

    @Override
    public void onScanResult(final P2pConfig p2pConfig) {
      if (stateMachine != null) {
        final Message message = Message.obtain(stateMachine.handler);
        message.what = 37;
        // The config travels as JSON under key wifi_p2p_config so the receiver can read it from
        // the message data.
        message.getData().putString("wifi_p2p_config", p2pConfig.toJson());
        stateMachine.sendMessage(message);
      } else {
        Logger2.warn(TAG, "onP2PGroupCreateSucc mStateMachine null");
      }
    }

    @Override
    public void onScanStop() {
      p2pConnected = false;
      if (stateMachine != null) {
        final Message message = Message.obtain(stateMachine.handler);
        message.what = 42;
        stateMachine.sendMessage(message);
      } else {
        Logger2.warn(TAG, "onP2PConnectFail mStateMachine null");
      }
    }

    @Override
    public void onClientJoined(final P2pConfig p2pConfig) {
      p2pConnected = true;
      if (stateMachine != null) {
        final Message message = Message.obtain(stateMachine.handler);
        // The peer's IP travels in the message data under key remoteIp.
        message.getData().putString("remoteIp", p2pConfig.remoteIp);
        message.what = 41;
        stateMachine.sendMessage(message);
      } else {
        Logger2.warn(TAG, "onP2PConnectSucc mStateMachine null");
      }
    }

    @Override
    public void onApStarted() {
      p2pConnected = false;
      if (stateMachine != null) {
        final Message message = Message.obtain(stateMachine.handler);
        message.what = 40;
        stateMachine.sendMessage(message);
      } else {
        Logger2.warn(TAG, "onP2PGroupRemoved mStateMachine null");
      }
    }

    @Override
    public void onDisconnected() {
      p2pConnected = false;
      if (stateMachine != null) {
        final Message message = Message.obtain(stateMachine.handler);
        message.what = 39;
        stateMachine.sendMessage(message);
      } else {
        Logger2.warn(TAG, "onP2PGroupCreateFail mStateMachine null");
      }
    }

    @Override
    public void onP2pDeviceChanged(final WifiP2pDevice wifiP2pDevice) {
      p2pConnected = false;
      if (stateMachine != null) {
        final Message message = Message.obtain(stateMachine.handler);
        message.what = 43;
        stateMachine.sendMessage(message);
      } else {
        Logger2.warn(TAG, "onP2PConnectLost mStateMachine null");
      }
    }
  }
}
