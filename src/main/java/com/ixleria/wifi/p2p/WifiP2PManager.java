package com.ixleria.wifi.p2p;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixleria.wifi.p2p.P2pConstant.P2pMode;
import com.ixleria.wifi.p2p.P2pConstant.P2pType;
import com.ixleria.wifi.util.LogHelper;
import com.ixleria.wifi.util.WifiNetHelper;
import com.ixleria.wifi.util.WifiStateManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import app.ble3.StateMachine2;
import statemachine.State2;

/**
 * Drives one P2P session (GO or GC) in one P2pMode through P2pStateMachine, on top of
 * WifiP2pConnManager, and reports the outcome through P2pEventWrapper. One mode is held by at most
 * one manager at a time, from init to deinit.
 */
final class WifiP2PManager {
    private static final Map<P2pMode, WifiP2PManager> sModeOwners = new EnumMap<>(P2pMode.class);

    private final Context mContext;
    private final P2pEventWrapper mP2pEventWrapper;
    private P2pMode mP2pMode = P2pMode.unKnown;
    private volatile P2pStateMachine mStateMachine;
    private volatile WifiP2pConfig mConfig;

    public WifiP2PManager(@NonNull Context context, @NonNull P2pEventWrapper eventWrapper) {
        mContext = context;
        mP2pEventWrapper = eventWrapper;
    }

    public boolean isP2pInUsed(P2pMode mode) {
        synchronized (sModeOwners) {
            return sModeOwners.containsKey(mode);
        }
    }

    /**
     * True when the manager holding the mode runs a config with the same role (GO or GC).
     */
    public boolean isSameP2pType(boolean isGo, P2pMode mode) {
        WifiP2PManager owner;
        synchronized (sModeOwners) {
            owner = sModeOwners.get(mode);
        }
        WifiP2pConfig config = owner == null ? null : owner.mConfig;
        return config != null && config.isGo() == isGo;
    }

    @Nullable
    public WifiP2pConfig getWifiP2pConfig() {
        return mConfig;
    }

    public synchronized void init(P2pMode mode) {
        LogHelper.i("init enter, mode = %s", mode);
        if (mStateMachine != null) {
            LogHelper.w("already inited");
            return;
        }
        synchronized (sModeOwners) {
            sModeOwners.put(mode, this);
        }
        mP2pMode = mode;
        mStateMachine = new P2pStateMachine();
        mStateMachine.start();
    }

    /**
     * @return 0 when the request is queued; 1 without init
     */
    public synchronized int performConnect(@NonNull WifiP2pConfig config) {
        LogHelper.i("perform connect: %s", config);
        if (mStateMachine == null) {
            LogHelper.e("p2p manager is not inited");
            return 1;
        }
        if (mStateMachine.mConnected) {
            LogHelper.w("p2p session is running, request dropped");
            return 0;
        }
        mConfig = config;
        mStateMachine.sendMessage(config.isGo() ? P2pStateMachine.MSG_CREATE_GROUP : P2pStateMachine.MSG_CONNECT, config);
        return 0;
    }

    public boolean isP2pConnected() {
        P2pStateMachine sm = mStateMachine;
        return sm != null && sm.mConnected;
    }

    public synchronized int performDisconnect() {
        LogHelper.i("perform disconnect");
        if (mStateMachine != null) {
            mStateMachine.sendMessage(P2pStateMachine.MSG_DISCONNECT);
        }
        return 0;
    }

    /**
     * Quits the machine (its exit tears the channel down) and frees the mode. A link still up is
     * reported as deinited.
     */
    public synchronized int deinit() {
        LogHelper.i("deinit enter");
        P2pStateMachine sm = mStateMachine;
        if (sm == null) {
            return 0;
        }
        if (sm.mConnected) {
            mP2pEventWrapper.trackOnP2pManagerDeinited(mConfig);
        }
        sm.quit();
        mStateMachine = null;
        synchronized (sModeOwners) {
            if (sModeOwners.get(mP2pMode) == this) {
                sModeOwners.remove(mP2pMode);
            }
        }
        setConnectRole(P2pType.UNKNOWN);
        mConfig = null;
        return 0;
    }

    /**
     * Takes the first channel of the list as the remote WLAN channel and lets the GO move to the
     * recommended frequency. False when no GO is up or the list holds no channel.
     */
    public boolean maySwitchGoChannel(@Nullable String channelList) {
        WifiP2pConfig config = mConfig;
        P2pStateMachine sm = mStateMachine;
        if (sm == null || config == null || !config.isGo() || !sm.mConnected || TextUtils.isEmpty(channelList)) {
            LogHelper.w("no go to switch channel");
            return false;
        }
        try {
            config.setRemoteWlanChannel(Integer.parseInt(channelList.split("[,;]")[0].trim()));
        } catch (NumberFormatException e) {
            LogHelper.e("bad channel list: %s", channelList);
            return false;
        }
        sm.sendMessage(P2pStateMachine.MSG_SWITCH_GO_CHANNEL);
        return true;
    }

    private void setConnectRole(P2pType type) {
        if (mP2pMode == P2pMode.slaveP2p) {
            WifiStateManager.setLyraSlaveP2pConnectRole(type.getValue());
        } else {
            WifiStateManager.setLyraP2pConnectRole(type.getValue());
        }
    }

    private static int lastOctet(@Nullable String ip) {
        if (TextUtils.isEmpty(ip)) {
            return 0;
        }
        try {
            return Integer.parseInt(ip.substring(ip.lastIndexOf('.') + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Idle until a connect or create request; then creating/connecting until the connection
     * manager reports, with retries and a timeout; then connected until the group or link goes.
     * WifiP2pConnManager lives from enter to exit of DefaultState; its callbacks become messages.
     */
    public final class P2pStateMachine extends StateMachine2 implements IWifiP2pConnListener {
        static final int MSG_CONNECT = 1;
        static final int MSG_CREATE_GROUP = 2;
        static final int MSG_DISCONNECT = 3;
        static final int MSG_CONNECT_SUCCESS = 4;
        static final int MSG_CONNECT_FAILURE = 5;
        static final int MSG_CONNECT_TIMEOUT = 6;
        static final int MSG_CONNECTION_LOST = 7;
        static final int MSG_CREATE_GROUP_SUCCESS = 8;
        static final int MSG_CREATE_GROUP_FAILURE = 9;
        static final int MSG_CREATE_GROUP_TIMEOUT = 10;
        static final int MSG_GO_NO_CONNECT_TIMEOUT = 11;
        static final int MSG_REMOVE_GROUP_SUCCESS = 12;
        static final int MSG_P2P_DISABLED = 13;
        static final int MSG_P2P_INFO_CHANGED = 14;
        static final int MSG_SWITCH_GO_CHANNEL = 15;

        private final DefaultState mDefaultState = new DefaultState();
        private final IdleState mIdleState = new IdleState();
        private final GoCreatingState mGoCreatingState = new GoCreatingState();
        private final GoCreatedState mGoCreatedState = new GoCreatedState();
        private final GcConnectingState mGcConnectingState = new GcConnectingState();
        private final GcConnectedState mGcConnectedState = new GcConnectedState();
        private WifiP2pConnManager mConnManager;
        /** Config of the session this machine runs; taken from the request accepted in idle. */
        private volatile WifiP2pConfig mConfig;
        private volatile boolean mConnected;
        private int mRetryCount;

        P2pStateMachine() {
            super("P2pStateMachine");
            addState(mDefaultState);
            addState(mIdleState, mDefaultState);
            addState(mGoCreatingState, mDefaultState);
            addState(mGoCreatedState, mDefaultState);
            addState(mGcConnectingState, mDefaultState);
            addState(mGcConnectedState, mDefaultState);
            setInitialState(mIdleState);
        }

        /**
         * Reports one client that left the group (or every client with force, as the group goes)
         * and frees its static IP.
         */
        public static void notifyRemoteGcDisconnect(P2pStateMachine sm, boolean force, int errCode, WifiP2pDevice device) {
            WifiP2pConfig config = sm.config();
            WifiP2pGroup group = sm.mConnManager == null ? null : sm.mConnManager.getMyWifiP2pGroup();
            if (device == null || config == null
                    || (!force && group != null && group.getClientList().contains(device))) {
                return;
            }
            sm.outer().mP2pEventWrapper.trackOnRemoteGcDisconnect(config, errCode, device);
            P2pStaticIpManager.getInstance().releaseIp(lastOctet(config.getRemoteGcInfo().remove(device)));
        }

        private WifiP2PManager outer() {
            return WifiP2PManager.this;
        }

        private WifiP2pConfig config() {
            return mConfig;
        }

        private void reportGcLeft(boolean force, int errCode) {
            WifiP2pConfig config = mConfig;
            if (config == null || config.getRemoteGcInfo() == null) {
                return;
            }
            new ArrayList<>(config.getRemoteGcInfo().keySet()).forEach(new ConnectLostConsumer(errCode, this, force));
        }

        /**
         * Takes this end's MAC, IP and channel from the connection manager into the config.
         */
        private void fillLocalInfo(WifiP2pConfig config) {
            WifiP2pDevice me = mConnManager.getMyWifiP2pDevice();
            if (me != null) {
                config.setMacAddr(me.deviceAddress);
            }
            int freq = mConnManager.getGroupFrequency();
            if (freq > 0) {
                config.setChannel(WifiNetHelper.getChannelOfFrequency(freq));
            }
            WifiP2pGroup group = mConnManager.getMyWifiP2pGroup();
            WifiP2pInfo info = mConnManager.getMyWifiP2pInfo();
            if (config.isGo()) {
                if (info != null && info.groupOwnerAddress != null) {
                    config.setLocalIp(info.groupOwnerAddress.getHostAddress());
                }
            } else {
                if (info != null && info.groupOwnerAddress != null) {
                    config.setRemoteIp(info.groupOwnerAddress.getHostAddress());
                }
                if (TextUtils.isEmpty(config.getLocalIp()) && group != null) {
                    config.setLocalIp(WifiNetHelper.getIpByInterfaceNameWithRetry(group.getInterface()));
                }
            }
        }

        @Override
        public void onConnectFailure(@Nullable String address, int errCode) {
            sendMessage(MSG_CONNECT_FAILURE, errCode);
        }

        @Override
        public void onConnectSuccess(@Nullable String address) {
            sendMessage(MSG_CONNECT_SUCCESS, address);
        }

        @Override
        public void onConnectionLost() {
            sendMessage(MSG_CONNECTION_LOST);
        }

        @Override
        public void onCreateGroupFailure(int errCode) {
            sendMessage(MSG_CREATE_GROUP_FAILURE, errCode);
        }

        @Override
        public void onCreateGroupSuccess() {
            sendMessage(MSG_CREATE_GROUP_SUCCESS);
        }

        @Override
        public void onP2pDisabled() {
            sendMessage(MSG_P2P_DISABLED);
        }

        @Override
        public void onP2pInfoChanged() {
            sendMessage(MSG_P2P_INFO_CHANGED);
        }

        @Override
        public void onRemoveGroupSuccess() {
            sendMessage(MSG_REMOVE_GROUP_SUCCESS);
        }

        /** Holds the connection manager; tears everything down on exit (quit). */
        class DefaultState extends State2 {
            @Override
            public void enter() {
                mConnManager = new WifiP2pConnManager(mContext, P2pStateMachine.this, mP2pMode);
            }

            @Override
            public void exit() {
                mConnManager.stopPeerDiscovery();
                mConnManager.cancelConnect();
                mConnManager.removeGroup();
                mConnManager.cleanUp();
                mConnected = false;
            }

            @Override
            public boolean processMessage(Message msg) {
                LogHelper.d("%s drops msg %d", getCurrentState().getName(), msg.what);
                return HANDLED;
            }
        }

        class IdleState extends State2 {
            @Override
            public void enter() {
                mConnected = false;
                mRetryCount = 0;
                mConnManager.setP2pConnected(false);
                setConnectRole(P2pType.UNKNOWN);
            }

            @Override
            public boolean processMessage(Message msg) {
                switch (msg.what) {
                    case MSG_CREATE_GROUP:
                        mConfig = (WifiP2pConfig) msg.obj;
                        transitionTo(mGoCreatingState);
                        return HANDLED;
                    case MSG_CONNECT:
                        mConfig = (WifiP2pConfig) msg.obj;
                        transitionTo(mGcConnectingState);
                        return HANDLED;
                    default:
                        return NOT_HANDLED;
                }
            }
        }

        /** A failed or timed-out attempt is retried up to the limit, then reported. */
        class GoCreatingState extends State2 {
            @Override
            public void enter() {
                sendMessage(MSG_CREATE_GROUP);
            }

            @Override
            public void exit() {
                removeMessages(MSG_CREATE_GROUP);
                removeMessages(MSG_CREATE_GROUP_TIMEOUT);
            }

            @Override
            public boolean processMessage(Message msg) {
                switch (msg.what) {
                    case MSG_CREATE_GROUP:
                        if (mConnManager.createGroup(mConfig)) {
                            sendMessageDelayed(MSG_CREATE_GROUP_TIMEOUT, P2pConstant.WIFI_P2P_CREATE_GROUP_TIMEOUT_MILLIS);
                        } else {
                            mP2pEventWrapper.trackOnGoCreateFail(mConfig, 5);
                            transitionTo(mIdleState);
                        }
                        return HANDLED;
                    case MSG_CREATE_GROUP_TIMEOUT:
                    case MSG_CREATE_GROUP_FAILURE:
                        removeMessages(MSG_CREATE_GROUP_TIMEOUT);
                        if (mRetryCount++ < P2pConstant.WIFI_P2P_CREATE_GROUP_RETRY_LIMIT) {
                            LogHelper.w("create group failed, retry %d", mRetryCount);
                            sendMessageDelayed(MSG_CREATE_GROUP, P2pConstant.RETRY_WIFI_P2P_CREATE_GROUP_MILLIS);
                        } else {
                            mP2pEventWrapper.trackOnGoCreateFail(mConfig, P2pConstant.convertSystemP2pErrorCode(msg.arg1));
                            transitionTo(mIdleState);
                        }
                        return HANDLED;
                    case MSG_DISCONNECT:
                    case MSG_P2P_DISABLED:
                        mConnManager.removeGroup();
                        mP2pEventWrapper.trackOnGoCreateFail(mConfig, msg.what == MSG_P2P_DISABLED ? 1 : 5);
                        transitionTo(mIdleState);
                        return HANDLED;
                    case MSG_CREATE_GROUP_SUCCESS:
                        WifiP2pConfig config = mConfig;
                        fillLocalInfo(config);
                        config.setRemoteGcInfo(new ArrayMap<>());
                        P2pStaticIpManager.getInstance().init(lastOctet(config.getLocalIp()));
                        transitionTo(mGoCreatedState);
                        mP2pEventWrapper.trackOnGoCreateSuccess(config);
                        return HANDLED;
                    default:
                        return NOT_HANDLED;
                }
            }
        }

        /** Tracks the clients; without any client for the no-connect time the group is removed. */
        class GoCreatedState extends State2 {
            @Override
            public void enter() {
                mConnected = true;
                setConnectRole(P2pType.GO);
                startNoConnectTimer();
            }

            @Override
            public void exit() {
                removeMessages(MSG_GO_NO_CONNECT_TIMEOUT);
                P2pStaticIpManager.getInstance().deinit();
            }

            private void startNoConnectTimer() {
                if (!mConfig.getGoAlwaysOn() && mConfig.getRemoteGcInfo().isEmpty()) {
                    sendMessageDelayed(MSG_GO_NO_CONNECT_TIMEOUT, P2pConstant.WIFI_P2P_GO_NO_CONNECT_TIMEOUT_MILLIS);
                }
            }

            @Override
            public boolean processMessage(Message msg) {
                WifiP2pConfig config = mConfig;
                switch (msg.what) {
                    case MSG_CONNECT_SUCCESS:
                        WifiP2pDevice device = mConnManager.getConnectedClientDevice((String) msg.obj);
                        if (device == null) {
                            return HANDLED;
                        }
                        int staticIp = P2pStaticIpManager.getInstance().checkAssignedIp(device.deviceAddress);
                        String localIp = config.getLocalIp();
                        String ip = staticIp > 0 && localIp != null
                                ? localIp.substring(0, localIp.lastIndexOf('.') + 1) + staticIp
                                : WifiNetHelper.getIpAddressWithRetry(device.deviceAddress, mConnManager.getMyWifiP2pGroup() == null
                                        ? null : mConnManager.getMyWifiP2pGroup().getInterface());
                        config.getRemoteGcInfo().put(device, ip);
                        removeMessages(MSG_GO_NO_CONNECT_TIMEOUT);
                        mP2pEventWrapper.trackOnRemoteGcConnectSuccess(config, device);
                        return HANDLED;
                    case MSG_CONNECTION_LOST:
                        reportGcLeft(false, 0);
                        startNoConnectTimer();
                        return HANDLED;
                    case MSG_P2P_INFO_CHANGED:
                        mP2pEventWrapper.trackOnP2pInfoUpdated(config);
                        return HANDLED;
                    case MSG_SWITCH_GO_CHANNEL:
                        mConnManager.maySwitchGoChannel(config);
                        return HANDLED;
                    case MSG_GO_NO_CONNECT_TIMEOUT:
                    case MSG_DISCONNECT:
                        mConnManager.removeGroup();
                        return HANDLED;
                    case MSG_REMOVE_GROUP_SUCCESS:
                    case MSG_P2P_DISABLED:
                        int errCode = msg.what == MSG_P2P_DISABLED ? 1 : 0;
                        reportGcLeft(true, errCode);
                        transitionTo(mIdleState);
                        mP2pEventWrapper.trackOnGoRemoved(config, errCode);
                        return HANDLED;
                    default:
                        return NOT_HANDLED;
                }
            }
        }

        /** Retries a failed connect every short while until the connect timeout. */
        class GcConnectingState extends State2 {
            @Override
            public void enter() {
                sendMessage(MSG_CONNECT);
                int timeout = mConfig.getConnectTimeout();
                sendMessageDelayed(MSG_CONNECT_TIMEOUT, timeout > 0 ? timeout : P2pConstant.WIFI_P2P_CONNECT_TIMEOUT_MILLIS);
            }

            @Override
            public void exit() {
                removeMessages(MSG_CONNECT);
                removeMessages(MSG_CONNECT_TIMEOUT);
            }

            @Override
            public boolean processMessage(Message msg) {
                switch (msg.what) {
                    case MSG_CONNECT:
                        if (!mConnManager.connect(mConfig)) {
                            mP2pEventWrapper.trackOnGcConnectFail(mConfig, 5);
                            transitionTo(mIdleState);
                        }
                        return HANDLED;
                    case MSG_CONNECT_FAILURE:
                        LogHelper.w("connect failed (%d), retry", msg.arg1);
                        mConnManager.cancelConnect();
                        sendMessageDelayed(MSG_CONNECT, P2pConstant.RETRY_WIFI_P2P_CONNECT_MILLIS);
                        return HANDLED;
                    case MSG_CONNECT_TIMEOUT:
                    case MSG_DISCONNECT:
                    case MSG_P2P_DISABLED:
                        mConnManager.cancelConnect();
                        mConnManager.removeGroup();
                        mP2pEventWrapper.trackOnGcConnectFail(mConfig, msg.what == MSG_P2P_DISABLED ? 1 : 5);
                        transitionTo(mIdleState);
                        return HANDLED;
                    case MSG_CONNECT_SUCCESS:
                        WifiP2pConfig config = mConfig;
                        fillLocalInfo(config);
                        mConnManager.setP2pConnected(true);
                        transitionTo(mGcConnectedState);
                        mP2pEventWrapper.trackOnGcConnectSuccess(config);
                        return HANDLED;
                    default:
                        return NOT_HANDLED;
                }
            }
        }

        class GcConnectedState extends State2 {
            @Override
            public void enter() {
                mConnected = true;
                setConnectRole(P2pType.GC);
            }

            @Override
            public boolean processMessage(Message msg) {
                switch (msg.what) {
                    case MSG_DISCONNECT:
                        mConnManager.removeGroup();
                        return HANDLED;
                    case MSG_P2P_INFO_CHANGED:
                        fillLocalInfo(mConfig);
                        mP2pEventWrapper.trackOnP2pInfoUpdated(mConfig);
                        return HANDLED;
                    case MSG_CONNECTION_LOST:
                    case MSG_P2P_DISABLED:
                        transitionTo(mIdleState);
                        mP2pEventWrapper.trackOnGcDisconnect(mConfig, msg.what == MSG_P2P_DISABLED ? 1 : 0);
                        return HANDLED;
                    default:
                        return NOT_HANDLED;
                }
            }
        }
    }
}
