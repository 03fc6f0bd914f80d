/*
 * Connects the device's Wifi station to a requested access point and reports the outcome.
 * performConnect adds the network, starts a StaStateMachine and sends it CONNECT_AP; a broadcast
 * receiver and a network callback turn Wifi on/off and network gain/loss into further state
 * machine messages. While connecting, the machine repeats scan-then-connect attempts until the
 * target network is joined or a timeout fires. The state machine reference is shared with scan
 * callbacks and executor threads under the WifiStaManager class lock, and onDestroy quits the
 * machine and unregisters every receiver.
 */
package com.ixleria.wifi.ap;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixleria.wifi.util.Build;
import com.ixleria.wifi.util.LogHelper;
import statemachine.State2;
import app.ble3.StateMachine2;
import com.ixleria.wifi.util.WifiNetHelper;
import com.xiaomi.continuity.netbus.utils.ExecutorHelper;

import text.StringFormatter;

import java.util.List;
import java.util.Objects;

final class WifiStaManager {

  /**
   * Values passed to updateWifiStateChanged; only CONNECTED and DISCONNECTED have effects there.
   */
  public static final int STATE_DISCONNECTED = 0;
  public static final int STATE_CONNECTING = 1;
  public static final int STATE_CONNECTED = 2;

  /**
   * Settings.System key written as 1 on connect and 0 on disconnect.
   */
  public static final String WIFI_CONNECT_STATE_KEY = "wifi_connect_state";

  /**
   * Delay between scan-and-connect attempts while in ConnectingState, repeated until the per-AP
   * timeout message arrives.
   */
  public static final long WIFI_RETRY_DELAY_MILLIS = 10000L;

  private final Context mContext;
  private final WifiManager mWifiManager;
  private final ConnectivityManager mConnectivityManager;
  private final ApEventWrapper mApEventWrapper;

  /**
   * Created lazily by performConnect and set to null by onDestroy; writes to null happen under the
   * WifiStaManager class lock so background threads can check it before posting.
   */
  private StaStateMachine mStateMachine;
  private WifiApConfig mConnectingAp;
  private WifiApConfig mConnectedAp;
  private Network mActiveNetwork;
  /**
   * Id returned by addNetwork for the target AP, or -1 when none; clearConnectingNetwork removes
   * it from the saved networks before resetting.
   */
  private int mConnectingNetworkId = -1;
  /**
   * Network the device was on before our connect began; updateWifiStateChanged(STATE_DISCONNECTED)
   * reconnects to it once and resets it to -1.
   */
  private int mRestoredNetworkId = -1;
  private final ScanListener mScanListener = new ScanListener();
  private BroadcastReceiver mScanBroadcastReceiverM;
  private final MyBroadcastReceiver mReceiver = new MyBroadcastReceiver();
  /**
   * Only Wifi networks reach this callback because of the NetworkRequest built in
   * registerWifiStatusReceiver; both events go through updateActiveNetwork with fetch false so
   * they do post messages.
   */
  private final ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {
    @Override
    public void onAvailable(Network network) {
      LogHelper.i("on available: %s", network);
      updateActiveNetwork(false, network);
    }

    @Override
    public void onLost(Network network) {
      LogHelper.i("on lost: %s", network);
      updateActiveNetwork(false);
    }
  };
  /**
   * False when the device was already on the target before we connected; disconnect then leaves
   * the link alone and onConnected reports a different code.
   */
  private boolean mConnectedByUs = true;
  private boolean mRegisterReceiver = false;
  private boolean mIsScanReceiverRegistered = false;

  private void updateActiveNetwork(boolean fetch) {
    updateActiveNetwork(fetch, null);
  }

  @SuppressLint("MissingPermission")
  private void updateActiveNetwork(boolean fetch, @Nullable Network newActiveNetwork) {
    LogHelper.d("silent: %s, %s", String.valueOf(fetch), newActiveNetwork);

    // Only the fetch path asks the system; getActiveNetwork needs API 23, so older devices leave
    // the tracked network empty.
    if (newActiveNetwork == null && fetch) {
      if (!Build.greaterOrEqual(Build.SDK_23_M)) {
        LogHelper.e("Current sdk version is lower than 23(Android M)");
        return;
      }
      newActiveNetwork = mConnectivityManager.getActiveNetwork();
      LogHelper.d("getActiveNetwork %s", newActiveNetwork);
    }

    if (mActiveNetwork != null) {
      if (Objects.equals(mActiveNetwork, newActiveNetwork)) {
        LogHelper.d("New network is the same with active network: %s, %s", mActiveNetwork,
            newActiveNetwork);
        return;
      }

      // The system still reports our tracked network as active, so a different newcomer does not
      // replace it.
      if (Objects.equals(mConnectivityManager.getActiveNetwork(), mActiveNetwork)) {
        LogHelper.i("our network still exists: %s", mActiveNetwork);
        return;
      }

      // The current active network is gone
      mActiveNetwork = null;
      if (!fetch) {
        sendMessageToSM(StaStateMachine.STATE_MACHINE_MSG_WIFI_DISCONNECTED);
      }
    }

    if (newActiveNetwork != null && isValidNetwork(newActiveNetwork)) {
      mActiveNetwork = newActiveNetwork;
      if (!fetch) {
        sendMessageToSM(StaStateMachine.STATE_MACHINE_MSG_WIFI_CONNECTED);
      }
    } else {
      LogHelper.e("Invalid new network");
    }
  }

  @SuppressLint("MissingPermission")
  private boolean isValidNetwork(@NonNull Network newActiveNetwork) {
    // A network is accepted only when its capabilities are readable and include the Wifi
    // transport.
    NetworkCapabilities networkCapabilities =
        mConnectivityManager.getNetworkCapabilities(newActiveNetwork);
    if (networkCapabilities == null) {
      LogHelper.e("New network capability is null");
      return false;
    }

    if (!networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
      LogHelper.e("New network is not Wifi network");
      return false;
    }
    return true;
  }

  /**
   * Forwards Wifi enabled/disabled changes to the state machine; intermediate states are only
   * logged.
   */
  public class MyBroadcastReceiver extends BroadcastReceiver {

    private String wifiStateToString(int state) {
      switch (state) {
        case WifiManager.WIFI_STATE_DISABLED:
          return "WIFI_STATE_DISABLED";
        case WifiManager.WIFI_STATE_ENABLED:
          return "WIFI_STATE_ENABLED";
        default:
          return StringFormatter.format(state, "Unknown state: ");
      }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      if (!TextUtils.equals(intent.getAction(), WifiManager.WIFI_STATE_CHANGED_ACTION)) {
        return;
      }

      // Skips the sticky broadcast delivered at registration so the current state is not replayed
      // as a change.
      if (isInitialStickyBroadcast()) {
        return;
      }

      int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
      LogHelper.i("onReceive, wifi state = %s", wifiStateToString(wifiState));

      switch (wifiState) {
        case WifiManager.WIFI_STATE_ENABLED:
          sendMessageToSM(StaStateMachine.STATE_MACHINE_MSG_WIFI_ENABLED);
          break;
        case WifiManager.WIFI_STATE_DISABLED:
          sendMessageToSM(StaStateMachine.STATE_MACHINE_MSG_WIFI_DISABLED);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Re-runs single channel scans until the target SSID is seen, then wakes the thread waiting in
   * AsyncWaitForScan. Rescans stop once stop() is called or the state machine is gone.
   */
  public class ScanListener extends WifiApNetHelper.SingleChannelScanListener {
    private boolean mIsStop;

    @Override
    public void onFailure() {
      // The listener lock guards mIsStop against the waiting thread; the class lock is taken
      // inside it so mStateMachine cannot become null between the check and getHandler.
      synchronized (this) {
        if (mIsStop) {
          return;
        }

        synchronized (WifiStaManager.class) {
          if (mStateMachine == null) {
            return;
          }

          LogHelper.e("Failed to start single channel scan, try again");
          WifiApNetHelper.startSingleChannelScan(mContext, mWifiManager, mChannel,
              mStateMachine.getHandler().getLooper(), this);
        }
      }
    }

    @Override
    public void onSsidFound(boolean found) {
      synchronized (this) {
        if (!found) {
          if (mIsStop) {
            return;
          }
          synchronized (WifiStaManager.class) {
            if (mStateMachine == null) {
              return;
            }

            LogHelper.d("ssid not found, scan again");
            WifiApNetHelper.startSingleChannelScan(mContext, mWifiManager, mChannel,
                mStateMachine.getHandler().getLooper(), this);
          }
        } else {
          LogHelper.i("ssid found");
          // Releases the wait(1000) in AsyncWaitForScan early so the connect happens without
          // waiting out the full second.
          notifyAll();
        }
      }
    }

    /**
     * Must be called before a scan starts; it also clears the stop flag left by the previous wait.
     */
    public void setTarget(String ssid, int channel) {
      mSsid = ssid;
      mChannel = channel;
      mIsStop = false;
    }

    public void stop() {
      mIsStop = true;
    }
  }

  /**
   * Runs on its own handler thread. Enter, Connecting and Connected have DefaultState as parent,
   * while Stopping has no parent. Child states return false for messages they do not handle,
   * leaving them to DefaultState.
   */
  public class StaStateMachine extends StateMachine2 {

    public static final int STATE_MACHINE_MSG_WIFI_ENABLED = 1;
    public static final int STATE_MACHINE_MSG_WIFI_DISABLED = 2;
    public static final int STATE_MACHINE_MSG_CONNECT_AP = 3;
    public static final int STATE_MACHINE_MSG_DISCONNECT_AP = 4;
    public static final int STATE_MACHINE_MSG_CONNECT_AP_RETRY = 5;
    public static final int STATE_MACHINE_MSG_WIFI_CONNECTED = 6;
    public static final int STATE_MACHINE_MSG_WIFI_DISCONNECTED = 7;
    public static final int STATE_MACHINE_MSG_CONNECT_TIMEOUT = 8;
    public static final int STATE_MACHINE_MSG_WIFI_AP_STATE_DISABLED = 11;

    private final DefaultState mDefaultState = new DefaultState();
    private final EnterState mEnterState = new EnterState();
    private final ConnectingState mConnectingState = new ConnectingState();
    private final ConnectedState mConnectedState = new ConnectedState();
    private final StoppingState mStoppingState = new StoppingState();

    public StaStateMachine() {
      super("StaStateMachine");

      addState(mDefaultState);
      addState(mEnterState, mDefaultState);
      addState(mConnectingState, mDefaultState);
      addState(mConnectedState, mDefaultState);
      addState(mStoppingState);

      // Starts in EnterState, which waits for the first CONNECT_AP.
      setInitialState(mEnterState);
    }

    public class DefaultState extends State2 {

      @Override
      public void enter() {
        LogHelper.i("default state enter");
        super.enter();
      }

      @Override
      public boolean processMessage(Message msg) {
        LogHelper.i(messageToString(msg.what));

        // Any message no child handles counts as a connect failure, which also tears the manager
        // down; only DISCONNECT_AP is treated as a normal stop.
        switch (msg.what) {
          case STATE_MACHINE_MSG_DISCONNECT_AP:
            disconnect();
            onDisconnected();
            onDestroy();
            break;
          default:
            onConnectFail(false);
            break;
        }

        return true;
      }
    }

    public class EnterState extends State2 {

      @Override
      public void enter() {
        LogHelper.i("enter state enter");
      }

      @Override
      public boolean processMessage(Message msg) {
        LogHelper.i(messageToString(msg.what));

        switch (msg.what) {
          case STATE_MACHINE_MSG_CONNECT_AP:
            // Deferring keeps CONNECT_AP queued so ConnectingState processes it again after the
            // transition.
            deferMessage(msg);
            transitionTo(mConnectingState);
            return true;
          default:
            return false;
        }
      }
    }

    public class ConnectingState extends State2 {

      @Override
      public void enter() {
        LogHelper.i("connecting state enter");
      }

      /**
       * Check whether Wifi is connected to the network we are connecting to.
       *
       * @return true if the current network ID of Wifi equals the target one.
       */
      private synchronized boolean isConnectedToTargetAP() {
        boolean isConnectedToTarget = false;
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

        if (wifiInfo != null) {
          LogHelper.v("Target network id = %d, Connected network = %s", mConnectingNetworkId,
              wifiInfo);
          if (wifiInfo.getNetworkId() == mConnectingNetworkId) {
            isConnectedToTarget = true;
          }
        }

        return isConnectedToTarget;
      }

      /**
       * Leaving this state cancels pending retries and the timeout, and turns autojoin back on
       * after performConnect turned it off.
       */
      @Override
      public void exit() {
        removeMessages(STATE_MACHINE_MSG_CONNECT_AP_RETRY);
        removeMessages(STATE_MACHINE_MSG_CONNECT_TIMEOUT);

        WifiApNetHelper.setAllowAutojoinEnabled(mWifiManager, true);
      }

      @Override
      public boolean processMessage(Message msg) {
        LogHelper.i(messageToString(msg.what));

        switch (msg.what) {
          case STATE_MACHINE_MSG_CONNECT_AP:
            // When the device is already on the target no scan is made and mConnectedByUs is
            // false, so a later disconnect will not drop that link.
            if (isAlreadyConnectedToTarget()) {
              transitionTo(mConnectedState);
              mConnectedByUs = false;
              return true;
            }
            mConnectedByUs = true;

            // The timeout is armed once per CONNECT_AP; retries below reuse it, so total connect
            // time is bounded by mTimeout.
            sendMessageDelayed(STATE_MACHINE_MSG_CONNECT_TIMEOUT, mConnectingAp.mTimeout);
            // fall through to start scanning and connecting
          case STATE_MACHINE_MSG_CONNECT_AP_RETRY:
            // remove any CONNECT_AP_RETRY msg
            removeMessages(STATE_MACHINE_MSG_CONNECT_AP_RETRY);
            // tryScanAndConnect returns false only when the network id or AP config is missing,
            // which ends the attempt in StoppingState.
            if (tryScanAndConnect()) {
              sendMessageDelayed(STATE_MACHINE_MSG_CONNECT_AP_RETRY, WIFI_RETRY_DELAY_MILLIS);
            } else {
              transitionTo(mStoppingState);
            }
            return true;
          case STATE_MACHINE_MSG_WIFI_DISABLED:
            transitionTo(mStoppingState);
            return true;
          case STATE_MACHINE_MSG_WIFI_CONNECTED:
            if (isConnectedToTargetAP()) {
              transitionTo(mConnectedState);
            } else {
              LogHelper.e("Connected to other ap, so retry");
              // Joined a different network, so another scan-and-connect attempt is queued at once.
              sendMessage(STATE_MACHINE_MSG_CONNECT_AP_RETRY);
            }
            return true;
          case STATE_MACHINE_MSG_WIFI_ENABLED:
          // Ignored while connecting; progress is judged only by WIFI_CONNECTED and the timeout.
          case STATE_MACHINE_MSG_WIFI_DISCONNECTED:
            return true;
          case STATE_MACHINE_MSG_CONNECT_TIMEOUT:
            // A retry queued just before the timeout must not run after onConnectFail tears things
            // down.
            removeMessages(STATE_MACHINE_MSG_CONNECT_AP_RETRY);
            onConnectFail(true);
            return true;
          default:
            return false;
        }
      }
    }

    public class ConnectedState extends State2 {

      @Override
      public void enter() {
        LogHelper.i("connected state enter");
        onConnected();
      }

      @Override
      public boolean processMessage(Message msg) {
        LogHelper.i(messageToString(msg.what));

        switch (msg.what) {
          case STATE_MACHINE_MSG_DISCONNECT_AP:
            // disconnect only drops the link when we made it; StoppingState then reports and
            // destroys.
            disconnect();
            transitionTo(mStoppingState);
            return true;
          case STATE_MACHINE_MSG_WIFI_DISABLED:
          case STATE_MACHINE_MSG_WIFI_DISCONNECTED:
            transitionTo(mStoppingState);
            return true;
          default:
            return false;
        }
      }
    }

    /**
     * Entering reports the disconnect, resets the Wifi state setting and quits the machine.
     */
    public class StoppingState extends State2 {

      @Override
      public void enter() {
        LogHelper.i("stopping state enter");
        onDisconnected();
        onDestroy();
      }

      @Override
      public boolean processMessage(Message msg) {
        LogHelper.i(messageToString(msg.what));

        switch (msg.what) {
          case STATE_MACHINE_MSG_DISCONNECT_AP:
            // A late disconnect request after stopping is still reported, using the connected AP
            // or else the one being connected.
            mApEventWrapper.trackOnStaDisconnect(
                mConnectedAp != null ? mConnectedAp : mConnectingAp, 7);
            return true;
          default:
            return super.processMessage(msg);
        }
      }
    }

    private String messageToString(int msgWhat) {
      switch (msgWhat) {
        case STATE_MACHINE_MSG_WIFI_ENABLED:
          return "WIFI_ENABLED";
        case STATE_MACHINE_MSG_WIFI_DISABLED:
          return "WIFI_DISABLED";
        case STATE_MACHINE_MSG_CONNECT_AP:
          return "CONNECT_AP";
        case STATE_MACHINE_MSG_DISCONNECT_AP:
          return "DISCONNECT_AP";
        case STATE_MACHINE_MSG_CONNECT_AP_RETRY:
          return "CONNECT_AP_RETRY";
        case STATE_MACHINE_MSG_WIFI_CONNECTED:
          return "WIFI_CONNECTED";
        case STATE_MACHINE_MSG_CONNECT_TIMEOUT:
          return "CONNECT_TIMEOUT";
        case STATE_MACHINE_MSG_WIFI_DISCONNECTED:
          return "WIFI_DISCONNECTED";
        case STATE_MACHINE_MSG_WIFI_AP_STATE_DISABLED:
          return "WIFI_AP_STATE_DISABLED";
        default:
          return StringFormatter.format(msgWhat, "Unknown message: ");
      }
    }
  }

  /**
   * Used only on API 23 and below, where scans are driven by broadcasts. A scan result whose SSID
   * and frequency match the target triggers the connect; otherwise another scan on the same
   * channel is started.
   */
  public class ScanBroadcastReceiver extends BroadcastReceiver {

    private final WifiApConfig mApConfig;

    public ScanBroadcastReceiver(WifiApConfig apConfig) {
      mApConfig = apConfig;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      LogHelper.v("onReceive action = %s", intent.getAction());
      switch (intent.getAction()) {
        case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
          LogHelper.v("Scan results received");
          List<ScanResult> scanResults = mWifiManager.getScanResults();
          // Matching needs both SSID and the channel's frequency, so the same SSID on another
          // channel is skipped.
          for (ScanResult scan : scanResults) {
            if (scan.SSID.equals(mApConfig.mSsid)
                && scan.frequency == WifiNetHelper.getFrequencyOfChannel(mApConfig.mChannel)) {
              LogHelper.v("Target softap found, start connect: %s", scan);
              // On success the receiver unregisters itself, ending the rescan loop.
              if (connectToNetworkId(mConnectingNetworkId)) {
                updateWifiStateChanged(STATE_CONNECTING);
                unregisterScanBroadcastReceiver();
                return;
              }
            }
          }
          LogHelper.i("Target softap not found, try again.");
          WifiApNetHelper.startSingleChannelScan(mContext, mWifiManager, mApConfig.mChannel,
              null, null);
          break;
        case WifiManager.NETWORK_STATE_CHANGED_ACTION:
          NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(
              WifiManager.EXTRA_NETWORK_INFO);
          LogHelper.v("NETWORK_STATE_CHANGED_ACTION received: %s", info);
          // Network info reports the SSID in quotes, so the target is wrapped the same way, for
          // example MyAp becomes "MyAp".
          if ((info != null) && info.isConnectedOrConnecting() && (info.getExtraInfo().equals(
              "\"" + mApConfig.mSsid + "\""))) {
            LogHelper.i("Connected/connecting to target ap, unregister receiver");
            unregisterScanBroadcastReceiver();
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Starts a scan on the state machine thread, waits up to one second on an executor thread for
   * onSsidFound(true), then posts the connect back to the machine thread. The connect is posted
   * whether or not the SSID was found within the second.
   */
  private void AsyncWaitForScan(String ssid, int channel) {
    ExecutorHelper.post(() -> {
      synchronized (WifiStaManager.class) {
        if (mStateMachine == null) {
          return;
        }
        // scan on state machine thread, fetch result on normal thread
        mStateMachine.getHandler().post(() -> {
          synchronized (WifiStaManager.class) {
            if (mStateMachine == null) {
              return;
            }
            mScanListener.setTarget(ssid, channel);
            WifiApNetHelper.startSingleChannelScan(mContext, mWifiManager, channel,
                mStateMachine.getHandler().getLooper(), mScanListener);
          }
        });
      }

      synchronized (mScanListener) {
        try {
          // Woken by notifyAll in onSsidFound, or gives up after 1000 ms.
          mScanListener.wait(1000);
        } catch (InterruptedException e) {
          LogHelper.e(e);
          Thread.currentThread().interrupt();
        }
        // Stops the listener from rescanning after the wait, whatever the scan result.
        mScanListener.stop();
      }

      synchronized (WifiStaManager.class) {
        if (mStateMachine == null) {
          return;
        }

        mStateMachine.getHandler().post(() -> {
          if (mStateMachine == null) {
            return;
          }

          if (connectToNetworkId(mConnectingNetworkId)) {
            updateWifiStateChanged(1);
          }
        });
      }
    });
  }

  /**
   * Returns true when an attempt was started or made. Example: channel 0 connects directly to the
   * saved id; channel 6 scans channel 6 first, using the broadcast path on API 23 and below and
   * the listener path above it.
   */
  private synchronized boolean tryScanAndConnect() {
    LogHelper.i("enter: netId = %d, apConfig = %s", mConnectingNetworkId, mConnectingAp);

    // -1 means performConnect's network was cleared, for example after an earlier failure.
    if (mConnectingNetworkId == -1) {
      LogHelper.e("exit: Invalid networkId to connect");
      return false;
    }

    if (mConnectingAp == null) {
      LogHelper.e("exit: ap config can't be null");
      return false;
    }

    if (mConnectingAp.mChannel <= 0) {
      // No channel known, so connect without scanning
      if (connectToNetworkId(mConnectingNetworkId)) {
        updateWifiStateChanged(STATE_CONNECTING);
      }

      LogHelper.i("try scan and connect exit");
      return true;
    }

    if (Build.lessOrEqual(Build.SDK_23_M)) {
      WifiApNetHelper.startSingleChannelScan(mContext, mWifiManager, mConnectingAp.mChannel, null,
          null);
      registerScanBroadcastReceiver(mConnectingAp);
    } else {
      AsyncWaitForScan(mConnectingAp.getSsid(), mConnectingAp.getChannel());
    }

    LogHelper.i("try scan and connect exit");

    return true;
  }

  private void disconnect() {
    // A link we did not make is left up; on success the added network is also removed.
    if (mConnectedAp == null || !mConnectedByUs) {
      LogHelper.d("No connection called by us");
      return;
    }

    boolean disconnect = mWifiManager.disconnect();
    LogHelper.i("result: " + (disconnect ? "succeeded" : "failed"));

    clearConnectingNetwork();
  }

  private synchronized boolean connectToNetworkId(int networkId) {
    return WifiApNetHelper.connectToNetworkId(mWifiManager, networkId);
  }

  /**
   * Fails fast if either the Wifi or connectivity service is unavailable.
   */
  public WifiStaManager(@NonNull Context context, @NonNull ApEventWrapper apEventWrapper) {
    mContext = context;
    mApEventWrapper = apEventWrapper;

    mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    Objects.requireNonNull(mWifiManager);
    mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    Objects.requireNonNull(mConnectivityManager);
  }

  /**
   * Each call replaces the previous target: the old added network is removed before the new one is
   * added. Autojoin is turned off so the system does not switch networks during the attempt;
   * ConnectingState.exit turns it back on.
   */
  public void performConnect(@NonNull WifiApConfig apConfig) {
    LogHelper.i("perform connect enter, WifiApConfig: %s", apConfig);

    synchronized (this) {
      WifiConfiguration conf = WifiApNetHelper.fillConnectApConfiguration(apConfig);
      clearConnectingNetwork();
      mConnectingNetworkId = mWifiManager.addNetwork(conf);
      LogHelper.v("addNetwork: %d, conf = %s", mConnectingNetworkId, conf);

      if (mStateMachine == null) {
        // The machine is created only on the first connect after construction or after onDestroy.
        mStateMachine = new StaStateMachine();
        mStateMachine.start();
      }
      // Registration runs once per manager lifetime until onDestroy unregisters it.
      registerWifiStatusReceiver();

      mConnectingAp = apConfig;
      mConnectedAp = null;
      WifiApNetHelper.setAllowAutojoinEnabled(mWifiManager, false);
      sendMessageToSM(StaStateMachine.STATE_MACHINE_MSG_CONNECT_AP);
    }

    LogHelper.i("perform connect exit");
  }

  public void performDisconnect() {
    LogHelper.i("perform disconnect enter");

    synchronized (this) {
      // Dropped when no machine exists, as sendMessageToSM ignores a null machine.
      sendMessageToSM(StaStateMachine.STATE_MACHINE_MSG_DISCONNECT_AP);
    }

    LogHelper.i("perform disconnect exit");
  }

  public void cleanup() {
    LogHelper.i("cleanup");

    // Sets the setting to 0 and reconnects any saved previous network before tearing down.
    updateWifiStateChanged(STATE_DISCONNECTED);
    mApEventWrapper.trackOnStaManagerDeinited(
        mConnectedAp == null ? mConnectingAp : mConnectedAp);
    onDestroy();
  }

  public int getWlanChannel() {
    WifiInfo info = mWifiManager.getConnectionInfo();
    // Returns 0 when no connection info is available.
    return info == null ? 0 : WifiNetHelper.getChannelOfFrequency(info.getFrequency());
  }

  /**
   * True from performConnect until onDestroy clears the machine.
   */
  public boolean isInUsed() {
    return mStateMachine != null;
  }

  private String stateToString(int state) {
    switch (state) {
      case STATE_DISCONNECTED:
        return "STATE_DISCONNECTED";
      case STATE_CONNECTING:
        return "STATE_CONNECTING";
      case STATE_CONNECTED:
        return "STATE_CONNECTED";
      default:
        return StringFormatter.format(state, "Unknown state: ");
    }
  }

  /**
   * Moves the target from connecting to connected before reporting success with the gateway IP.
   */
  private void onConnected() {
    LogHelper.i("sta connected");
    mConnectedAp = mConnectingAp;
    updateWifiStateChanged(STATE_CONNECTED);
    mConnectingAp = null;

    // The code reported depends on whether we made the connection or the device was already on the
    // target.
    int connectByYourself = mConnectedByUs ? 0 : 304;
    mApEventWrapper.trackOnStaConnectSuccess(mConnectedAp, connectByYourself,
        WifiApNetHelper.getGatewayIP(mWifiManager), null);
  }

  private void onDisconnected() {
    LogHelper.i("sta disconnected");
    // Reports whichever AP is known: the connected one, or else the one being connected.
    mApEventWrapper.trackOnStaDisconnect(mConnectedAp == null ? mConnectingAp : mConnectedAp,
        7);
    clearConnectingNetwork();
    updateWifiStateChanged(0);
  }

  /**
   * isTimeout true comes from the timeout message and false from DefaultState; the two cases
   * report different codes.
   */
  private void onConnectFail(boolean isTimeout) {
    LogHelper.e("timeout = %s", String.valueOf(isTimeout));

    mApEventWrapper.trackOnStaConnectFail(mConnectingAp,
        isTimeout ? 5 : -128);

    mConnectingAp = null;
    clearConnectingNetwork();

    if (isTimeout) {
      // Ends the broadcast rescan loop that would otherwise keep scanning.
      unregisterScanBroadcastReceiver();
    }

    updateWifiStateChanged(0);
    onDestroy();
  }

  /**
   * Safe to call repeatedly; after the first call the id is -1 and nothing is removed.
   */
  private synchronized void clearConnectingNetwork() {
    if (mConnectingNetworkId != -1) {
      mWifiManager.removeNetwork(mConnectingNetworkId);
      mConnectingNetworkId = -1;
    }
  }

  private synchronized void registerScanBroadcastReceiver(@NonNull WifiApConfig config) {
    if (mIsScanReceiverRegistered) {
      LogHelper.d("scan broadcast receiver already registered.");
      return;
    }

    IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    mScanBroadcastReceiverM = new ScanBroadcastReceiver(config);
    // On Android versions above 13 the exported flag is passed explicitly with the receiver.
    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.TIRAMISU) {
      mContext.registerReceiver(mScanBroadcastReceiverM, intentFilter, Context.RECEIVER_EXPORTED);
    } else {
      mContext.registerReceiver(mScanBroadcastReceiverM, intentFilter);
    }

    mIsScanReceiverRegistered = true;
    LogHelper.d("scan broadcast receiver registered.");
  }

  private synchronized void unregisterScanBroadcastReceiver() {
    // Only the API 23 and below path registers this receiver, so other versions skip the
    // unregister.
    if (mIsScanReceiverRegistered && Build.lessOrEqual(Build.SDK_23_M)) {
      mContext.unregisterReceiver(mScanBroadcastReceiverM);
      mIsScanReceiverRegistered = false;
      LogHelper.d("scan broadcast receiver unregistered.");
    }
  }

  @SuppressLint("MissingPermission")
  private void registerWifiStatusReceiver() {
    LogHelper.d("register wifi status receiver");
    if (mRegisterReceiver) {
      return;
    }

    mRegisterReceiver = true;
    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.TIRAMISU) {
      mContext.registerReceiver(mReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION), Context.RECEIVER_EXPORTED);
    } else {
      mContext.registerReceiver(mReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    NetworkRequest networkRequest = new NetworkRequest.Builder().addTransportType(
        NetworkCapabilities.TRANSPORT_WIFI).build();
    //fetch first
    updateActiveNetwork(true);
    mConnectivityManager.registerNetworkCallback(networkRequest, mNetworkCallback);
  }

  private void unregisterWifiStatusReceiver() {
    LogHelper.d("unregister wifi status receiver");
    if (!mRegisterReceiver) {
      return;
    }

    mRegisterReceiver = false;
    mContext.unregisterReceiver(mReceiver);
    mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
    // Cleared so a later registration starts tracking from the fetched network again.
    mActiveNetwork = null;
  }

  /**
   * Quits the machine before clearing the reference; background tasks check the reference under
   * the class lock and stop when it is null.
   */
  private synchronized void onDestroy() {
    LogHelper.i("sta destroy");

    if (mStateMachine != null) {
      mStateMachine.quit();
    }
    unregisterWifiStatusReceiver();
    unregisterScanBroadcastReceiver();
    synchronized (WifiStaManager.class) {
      mStateMachine = null;
    }
    mConnectedAp = null;
    mConnectingAp = null;
  }

  private void sendMessageToSM(int what) {
    LogHelper.i("what=0x%s", Integer.toHexString(what));

    synchronized (WifiStaManager.class) {
      // A local copy read under the class lock means a concurrent onDestroy cannot null it between
      // the check and the send.
      StateMachine2 stateMachine = mStateMachine;
      if (stateMachine != null) {
        stateMachine.obtainMessage(what).sendToTarget();
      }
    }
  }

  private void updateWifiStateChanged(int state) {
    LogHelper.i("state = %s", stateToString(state));

    switch (state) {
      case STATE_CONNECTED:
        Settings.System.putInt(mContext.getContentResolver(), WIFI_CONNECT_STATE_KEY, 1);
        break;
      case STATE_DISCONNECTED:
        LogHelper.i("restore network = %d", mRestoredNetworkId);
        // The network saved by isAlreadyConnectedToTarget is rejoined only once, then forgotten.
        if (mRestoredNetworkId != -1) {
          connectToNetworkId(mRestoredNetworkId);
          mRestoredNetworkId = -1;
        }
        Settings.System.putInt(mContext.getContentResolver(), WIFI_CONNECT_STATE_KEY, 0);
        break;
      case STATE_CONNECTING:
      default:
        break;
    }
  }

  /**
   * Records the current network id for later restore when it is not the target. Returns true when
   * the device is already on the added network, or the machine is in ConnectedState and the
   * requested AP matches the connected one.
   */
  private boolean isAlreadyConnectedToTarget() {
    WifiInfo info = mWifiManager.getConnectionInfo();

    if (info != null) {
      if (mConnectingNetworkId == info.getNetworkId()) {
        LogHelper.i("Already connected to target network");
        // The id is cleared so the already-joined network is not removed by later cleanup.
        mConnectingNetworkId = -1;
        return true;
      }

      mRestoredNetworkId = info.getNetworkId();
      LogHelper.i("Save network ID = %d", mRestoredNetworkId);
    }

    synchronized (WifiStaManager.class) {
      if (mStateMachine != null && mStateMachine.getCurrentState() == mStateMachine.mConnectedState
          && WifiApConfig.isSameAp(mConnectingAp, mConnectedAp)) {
        return true;
      }
    }

    return false;
  }
}
