/*
 * Runs one Wi-Fi P2P link, as group owner or as client, through a single-state message loop.
 * Callers and connectCallback post message codes to P2pStateMachine. Its DefaultState turns each
 * code into calls on a WifiP2pConnectionManager, updates the numeric status, and reports results
 * through eventDispatcher and WifiGovernorTrack. Timeouts and retries are delayed messages the
 * machine sends to itself, so any teardown must remove them first. wifiP2pConfig must be set
 * before a create-group or connect code is sent, because those handlers read it directly. As
 * owner, client IPs come from P2pStaticIpManager leases and are recorded in clientIpMap; as
 * client, the local IP is polled from the group interface.
 */
package wifi.p2p.governor;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.ArrayMap;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;
import app.ble3.Reflect;
import app.ble3.StateMachine2;

import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;
import com.xiaomi.mi_connect_service.wifi.Wifi5GChannelEnum;
import com.xiaomi.mi_connect_service.wifi.WifiEventDispatcher;
import com.xiaomi.mi_connect_service.wifi.WifiEventTask;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorConstant;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorTrack;
import com.xiaomi.miconnect.report.reporter.impl.WifiConnectInfoReporter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import statemachine.State2;

/**
 * 模块功能：p2p连接管理师。
 * 主要负责disconnect，p2p连接创建与退出。
 */
public final class P2pManager {

    public final Context context;
    /**
     * Taken from WifiEventDispatcher.getInstance() in the constructor. Failures, losses and joins
     * are reported through it, and some are posted to its handler.
     */
    public final WifiEventDispatcher eventDispatcher;
    /**
     * Null until a caller assigns it. While it is null, sendMessageToSm and connectCallback drop
     * every message without any error.
     */
    public P2pStateMachine stateMachine;
    /**
     * Settings for the current operation: role, timeouts, goAlwaysOn and tracking fields. The
     * handlers also write results back into it: frequency, MAC, local and remote IP, and
     * remoteGcInfo.
     */
    public P2pConfig wifiP2pConfig;
    /**
     * Replaced on each connect success that gets past the IP checks, with whatever
     * getMyWifiP2pDevice returns at that moment.
     */
    public WifiP2pDevice connectedPeer;
    public volatile boolean initiated = false;

    /**
     * enableRetries counts group-creation retries. connectRetries counts connect failures across
     * attempts.
     */
    public int enableRetries = 0;
    public int connectRetries = 0;
    /**
     * While true, a fast enough first connection is torn down on purpose, and
     * WIFI_P2P_CONNECTION_LOST starts a second CONNECT instead of reporting a loss.
     * resetDoubleConnection is the only code shown that clears it.
     */
    public boolean useDoubleConnection = false;
    /**
     * Set by CANCEL_CONNECT when it schedules a retry, so the retried CONNECT skips phy mode 19.
     * Each CONNECT clears it again.
     */
    public boolean connectRetried = false;
    /**
     * Group-owner record that maps each joined peer device to the IP string handed to it. Every
     * access synchronizes on the map itself. The same instance is exposed as
     * wifiP2pConfig.remoteGcInfo, so changes here show through there.
     */
    public final ArrayMap<WifiP2pDevice, String> clientIpMap = new ArrayMap<>();
    /**
     * Status codes are the ones named in statusToString. -1 means not initialised.
     */
    public volatile int status = -1;
    /**
     * Used only as a monitor for the 20 ms timed waits in the two IP polling loops.
     */
    public final Object lock = new Object();
    /**
     * Set when a group is created and re-initialised each time one is created. It stays null until
     * then, and every user checks for that.
     */
    public P2pStaticIpManager staticIpManager = null;
    /**
     * Turns WifiP2pConnectionManager events into state machine messages. onConnectFailed packs the
     * peer MAC and the error reason under the Bundle keys that the WIFI_P2P_CONNECT_FAILURE case
     * reads back.
     */
    public final WifiP2pConnectionManager.P2pCallback connectCallback = new WifiP2pConnectionManager.P2pCallback() {
        @Override
        public final void onConnectFailed(int errorReason, String peerMac) {
            Bundle bundle = new Bundle();
            bundle.putString("p2p_mac_ad", peerMac);
            bundle.putInt("p2p_connect_error_reason", errorReason);
            P2pManager.this.sendMessageToSm(1048585, bundle);
        }

        /** Receiver events carry a Bundle (or nothing); a create-group failure carries whether to retry. */
        @Override
        public final void sendMessage(int what, Object obj) {
            // A Boolean payload has to travel as msg.obj, because WIFI_P2P_CREATE_GROUP_FAILURE
            // unboxes msg.obj. Any other payload is cast to Bundle, so it must be a Bundle or
            // null.
            if (obj instanceof Boolean) {
                P2pStateMachine machine = P2pManager.this.stateMachine;
                if (machine != null) {
                    machine.sendMessage(what, obj);
                }
            } else {
                P2pManager.this.sendMessageToSm(what, (Bundle) obj);
            }
        }
    };

    /**
     * Holds only DefaultState, so every message code is handled there, and the fixed status field
     * takes the place of separate states.
     */
    public final class P2pStateMachine extends StateMachine2 {
        /**
         * Created in DefaultState.enter and set back to null in exit. Message handlers use it
         * without a null check.
         */
        public WifiP2pConnectionManager p2pHelper = null;

        /**
         * Makes DefaultState the initial state directly on the handler, then starts the machine
         * inside the constructor.
         */
        public P2pStateMachine() {
            super("P2pStateMachine");
            DefaultState defaultState = new DefaultState();
            addState(defaultState);
            handler.initialState = defaultState;
            start();
        }

        public final class DefaultState extends State2 {

            @Override
            public final void enter() {
                // Taken under the map's own lock because the connect-success path and
                // handleConnectLost also synchronize on clientIpMap.
                synchronized (clientIpMap) {
                    clientIpMap.clear();
                }
                // Each entry gets a new connection manager wired to connectCallback, so its events
                // come back into this machine.
                p2pHelper = new WifiP2pConnectionManager(
                        context,
                        connectCallback);
                Logger2.debug("WifiGovernor: P2PMgr", "DefaultState enter");
            }

            @Override
            public final void exit() {
                Logger2.debug("WifiGovernor: P2PMgr", "DefaultState exit");
                if (p2pHelper != null) {
                    p2pHelper.stopPeerDiscovery();
                    p2pHelper.cancelConnect();
                    p2pHelper.removeGroup();
                    WifiP2pConnectionManager helper = p2pHelper;
                    Logger2.debug("WifiGovernor: P2PMgr", "cleanUp");
                    synchronized (helper.lock) {
                        WifiP2pManager.Channel channel = helper.channel;
                        if (channel != null) {
                            channel.close();
                            helper.channel = null;
                        } else {
                            Logger2.warn("WifiGovernor: P2PMgr", "cleanUp: P2P AsyncChannel is null");
                        }
                    }
                    P2pReceiver receiver = helper.receiver;
                    // Unregisters only while the receiver's running flag is set. Android throws
                    // IllegalArgumentException when a receiver is unregistered that is not
                    // registered.
                    if (receiver.running.get()) {
                        helper.context.unregisterReceiver(receiver);
                        receiver.running.set(false);
                    }
                    p2pHelper.setWlanDisconnect(false);
                    p2pHelper = null;
                }
                // Leaves the status at -1 (P2P_NOT_INIT) after teardown.
                setP2pStatus(-1);
            }

            @Override
            public final boolean processMessage(Message msg) {
                String msgName;
                switch (msg.what) {
                    case 1:
                        msgName = "DISCONNECT";
                        break;
                    case 17:
                        msgName = "WIFI_P2P_DISABLED";
                        break;
                    case 1048577:
                        msgName = "WIFI_P2P_CREATE_GROUP";
                        break;
                    case 1048578:
                        msgName = "WIFI_P2P_CREATE_GROUP_SUCCESS";
                        break;
                    case 1048579:
                        msgName = "WIFI_P2P_CREATE_GROUP_FAILURE";
                        break;
                    case 1048580:
                        msgName = "WIFI_P2P_REMOVE_GROUP";
                        break;
                    case 1048581:
                        msgName = "WIFI_P2P_REMOVE_GROUP_SUCCESS";
                        break;
                    case 1048582:
                        msgName = "WIFI_P2P_REMOVE_GROUP_FAILURE";
                        break;
                    case 1048583:
                        msgName = "WIFI_P2P_CONNECT";
                        break;
                    case 1048584:
                        msgName = "WIFI_P2P_CONNECT_SUCCESS";
                        break;
                    case 1048585:
                        msgName = "WIFI_P2P_CONNECT_FAILURE";
                        break;
                    case 1048586:
                        msgName = "WIFI_P2P_CONNECT_TIMEOUT";
                        break;
                    case 1048587:
                        msgName = "WIFI_P2P_CANCEL_CONNECT";
                        break;
                    case 1048588:
                        msgName = "WIFI_P2P_CONNECTION_LOST";
                        break;
                    case 1048589:
                        msgName = "WIFI_P2P_DISABLE_GO_GROUP";
                        break;
                    case 1048590:
                        msgName = "WIFI_P2P_GO_NO_CONNECT_TIMEOUT";
                        break;
                    case 1048591:
                        msgName = "WIFI_P2P_SWITCH_TVGO_FREQ";
                        break;
                    default:
                        msgName = "Unknown message: " + msg.what;
                        break;
                }
                Logger2.debug("WifiGovernor: P2PMgr", "DefaultState, processMessage: " + msgName);
                switch (msg.what) {
                    case 1:
                        // Cancels pending connect, timeout, create and idle timers before
                        // teardown, so a stale delayed message cannot restart or fail the link
                        // afterwards.
                        removeDelayedMessages();
                        P2pStateMachine.this.p2pHelper.stopPeerDiscovery();
                        P2pStateMachine.this.p2pHelper.cancelConnect();
                        P2pStateMachine.this.p2pHelper.removeGroup();
                        P2pStateMachine.this.p2pHelper.setWlanDisconnect(false);
                        WifiGovernorCommon.recoverLowLatency();
                        // While useDoubleConnection is set, the status is left unchanged.
                        if (!useDoubleConnection) {
                            // When the flag is set, the status stays as it was, so the
                            // double-connection sequence is not seen as idle.
                            setP2pStatus(1);
                            break;
                        }
                        break;
                    case 17:
                        // P2P being disabled matters only while connecting (2) or creating a group
                        // (4). It is reported with reason 1, as a group-create failure for an
                        // owner or as a connect failure otherwise, and then DISCONNECT tears down.
                        if (getP2pStatus() == 2 || getP2pStatus() == 4) {
                            if (wifiP2pConfig == null || !wifiP2pConfig.isGroupOwner()) {
                                eventDispatcher.trackOnP2PConnectFail(wifiP2pConfig, 1);
                            } else {
                                eventDispatcher.trackOnP2PGroupCreateFail(wifiP2pConfig, 1);
                            }
                            P2pStateMachine.this.sendMessage(1);
                            break;
                        }
                        break;
                    case 1048577:
                        // Status becomes 4 (P2P_GO_CREATING). If createGroup accepts, a retryable
                        // failure (TRUE) is armed to fire after connectTimeout and is removed on
                        // success. If createGroup refuses, a non-retryable failure (FALSE) is sent
                        // at once.
                        setP2pStatus(4);
                        if (P2pStateMachine.this.p2pHelper.createGroup(wifiP2pConfig)) {
                            long timeout = wifiP2pConfig.connectTimeout;
                            Handler handler = P2pStateMachine.this.handler;
                            if (handler != null) {
                                handler.sendMessageDelayed(Message.obtain(handler, 1048579, Boolean.TRUE), timeout);
                            }
                            break;
                        }
                        P2pStateMachine.this.sendMessage(1048579, Boolean.FALSE);
                        break;
                    case 1048578:
                        // Cancels the creation timeout armed by WIFI_P2P_CREATE_GROUP.
                        P2pStateMachine.this.removeMessages(1048579);
                        if (wifiP2pConfig == null) {
                            Logger2.warn("WifiGovernor: P2PMgr", "go create success, but mWifiP2pConfig is null");
                            eventDispatcher.trackOnP2PGroupCreateFail(wifiP2pConfig, 107);
                            P2pStateMachine.this.sendMessage(1);
                            break;
                        }
                        // Reads the group frequency, this device's P2P MAC and the owner IP. A
                        // null device or a null info object leaves MAC or IP null instead of
                        // failing.
                        int freq = P2pStateMachine.this.p2pHelper.getGroupFrequency();
                        String p2pMac = null;
                        if (P2pStateMachine.this.p2pHelper.getMyWifiP2pDevice() != null) {
                            p2pMac = P2pStateMachine.this.p2pHelper.getMyWifiP2pDevice().deviceAddress;
                        }
                        String localIp = null;
                        if (!(P2pStateMachine.this.p2pHelper.getMyWifiP2pInfo() == null || P2pStateMachine.this.p2pHelper.getMyWifiP2pInfo().groupOwnerAddress == null)) {
                            localIp = P2pStateMachine.this.p2pHelper.getMyWifiP2pInfo().groupOwnerAddress.getHostAddress();
                        }
                        Logger2.debug("WifiGovernor: P2PMgr", "WIFI_P2P_CREATE_GROUP_SUCCESS: freq="
                                + freq + ", mac=" + PrivacyUtils2.maskMacString(p2pMac)
                                + ", goIp=" + PrivacyUtils2.maskIpAddress(localIp));
                        staticIpManager = P2pStaticIpManager.getInstance();
                        staticIpManager.deinit();
                        staticIpManager.initPool(getIpLastOctet(localIp));
                        wifiP2pConfig.setFrequency(freq);
                        wifiP2pConfig.setMacAddress(p2pMac);
                        wifiP2pConfig.localIp = localIp;
                        eventDispatcher.trackOnP2PGroupCreateSucc(wifiP2pConfig);
                        // Unless goAlwaysOn is set, a 20 s no-client timer is armed. A connect
                        // success removes it. When it fires, it becomes WIFI_P2P_DISABLE_GO_GROUP
                        // with reason 5.
                        if (!wifiP2pConfig.goAlwaysOn) {
                            P2pStateMachine.this.sendMessageDelayed(1048590, 20000L);
                        }
                        setP2pStatus(5);
                        if (DeviceConstants.isDebugEnabled()) {
                            Logger2.warn("JalvaDexDataProcessor", "sendGoCreatedBroadcast context null.");
                            break;
                        }
                        break;
                    case 1048579:
                        P2pStateMachine.this.removeMessages(1048579);
                        // Gives up when the payload is FALSE (createGroup refused) or three
                        // retries have already run. For example, TRUE failures with enableRetries
                        // at 0, 1 and 2 retry and raise it to 3, and the fourth failure gives up
                        // with reason 5.
                        if (!((Boolean) msg.obj).booleanValue() || enableRetries >= 3) {
                            Logger2.warn("WifiGovernor: P2PMgr", "give up create group");
                            eventDispatcher.trackOnP2PGroupCreateFail(wifiP2pConfig, 5);
                            P2pStateMachine.this.sendMessage(1);
                            break;
                        }
                        Logger2.warn("WifiGovernor: P2PMgr", "create group failed, retry later");
                        int retry = ++enableRetries;
                        if (wifiP2pConfig != null) {
                            WifiConnectInfoReporter.WifiConnectInfoTracker retryEvent = WifiGovernorTrack.buildEvent(wifiP2pConfig.linkRole,
                                    WifiGovernorConstant.WifiConnectEvent.FAILED, wifiP2pConfig.remoteDeviceType, 5, wifiP2pConfig.frequency);
                            retryEvent.putMetadata(retry, "idm_wifi_retry");
                            retryEvent.report();
                        }
                        // Removes the half-built group, then re-sends WIFI_P2P_CREATE_GROUP after
                        // 200 ms.
                        P2pStateMachine.this.p2pHelper.removeGroup();
                        P2pStateMachine.this.sendMessageDelayed(1048577, 200L);
                        break;
                    case 1048580:
                        P2pStateMachine.this.p2pHelper.removeGroup();
                        break;
                    case 1048581:
                        Logger2.warn("WifiGovernor: P2PMgr", "P2P group was removed");
                        // A group removed while connected (status 3) counts as a lost connection
                        // with reason 109. In any other status it is a normal destroy, reported
                        // with reason 8 and followed by a dispatcher task with code 0.
                        if (getP2pStatus() == 3) {
                            handleConnectLost(109);
                        } else {
                            if (wifiP2pConfig == null) {
                                Logger2.warn("WifiGovernor: Common", "trackOnP2PGroupRemoved: config is null");
                            } else {
                                WifiGovernorTrack.reporter.finishWifiConnect(wifiP2pConfig.frequency, 8, wifiP2pConfig.tag,
                                        WifiGovernorConstant.WifiConnectEvent.DESTROYED.name());
                            }
                            eventDispatcher.handler.post(new WifiEventTask(eventDispatcher, 0));
                        }
                        if (staticIpManager != null) {
                            staticIpManager.deinit();
                        }
                        // Both branches release the owner's IP pool and end idle (1).
                        setP2pStatus(1);
                        break;
                    case 1048583:
                        // Drops any queued CONNECT, such as a pending 200 ms retry, so only this
                        // attempt runs.
                        P2pStateMachine.this.removeMessages(1048583);
                        // Status becomes 2 (P2P_GC_CONNECTING).
                        setP2pStatus(2);
                        // Phy mode 19 is set only on the first attempt of a double connection.
                        // resetDoubleConnection puts it back to 0.
                        if (useDoubleConnection && !connectRetried) {
                            Logger2.debug("WifiGovernor: P2PMgr", "Start first time of connection: " + wifiP2pConfig);
                            WifiGovernorCommon.setPhyMode(19);
                        }
                        connectRetried = false;
                        // The timeout is armed only if none is pending. A retry scheduled by
                        // CANCEL_CONNECT therefore keeps the first deadline, and connectTimeout
                        // bounds the whole sequence of attempts.
                        if (P2pStateMachine.this.p2pHelper.connect(wifiP2pConfig)) {
                            if (!P2pStateMachine.this.hasMessages(1048586)) {
                                P2pStateMachine.this.sendMessageDelayed(1048586, wifiP2pConfig.connectTimeout);
                                break;
                            }
                        } else {
                            // A refused connect goes straight to the timeout handler, which
                            // reports the failure and disconnects.
                            if (P2pStateMachine.this.hasMessages(1048586)) {
                                P2pStateMachine.this.removeMessages(1048586);
                            }
                            P2pStateMachine.this.sendMessage(1048586);
                            break;
                        }
                        break;
                    case 1048584:
                        // Once connected (status 3), a repeat success is ignored, except in
                        // isGroupOwner where more peers may join.
                        if (getP2pStatus() != 3 || isGroupOwner()) {
                            String p2pMac2;
                            WifiGovernorCommon.recoverLowLatency();
                            // Cancels the queued connect, the owner-idle timer and the connect
                            // timeout, because the link is now up.
                            P2pStateMachine.this.removeMessages(1048583);
                            P2pStateMachine.this.removeMessages(1048590);
                            P2pStateMachine.this.removeMessages(1048586);
                            if (wifiP2pConfig == null) {
                                Logger2.warn("WifiGovernor: P2PMgr", "p2p connect success, but mWifiP2pConfig is null");
                                eventDispatcher.trackOnP2PConnectFail(wifiP2pConfig, 107);
                                P2pStateMachine.this.sendMessage(1);
                                break;
                            }
                            freq = P2pStateMachine.this.p2pHelper.getGroupFrequency();
                            Logger2.verbose("WifiGovernor: P2PMgr", "WIFI_P2P_CONNECT_SUCCESS, freq=" + freq);
                            // Keeps the frequency already in the config unless the reported one is
                            // a recognised 2.4 GHz or 5 GHz channel.
                            if (WifiGovernorCommon.isWifi2Dot4GChannel(freq) || WifiGovernorCommon.isWifi5GChannel(freq)) {
                                wifiP2pConfig.setFrequency(freq);
                            }
                            // Despite its name, p2pMac2 holds the owner's IP address, which
                            // becomes goIp below.
                            if (P2pStateMachine.this.p2pHelper == null || P2pStateMachine.this.p2pHelper.getMyWifiP2pInfo() == null || P2pStateMachine.this.p2pHelper.getMyWifiP2pInfo().groupOwnerAddress == null) {
                                p2pMac2 = null;
                            } else {
                                p2pMac2 = P2pStateMachine.this.p2pHelper.getMyWifiP2pInfo().groupOwnerAddress.getHostAddress();
                                Logger2.info("WifiGovernor: P2PMgr", "P2P GO IP address=" + PrivacyUtils2.maskIpAddress(p2pMac2));
                            }
                            // When not in isGroupOwner mode and no GO address is known, a preset remoteIp
                            // is used, but only if it splits into four dot-separated parts.
                            if (!isGroupOwner() && TextUtils.isEmpty(p2pMac2)) {
                                if (!TextUtils.isEmpty(wifiP2pConfig.remoteIp) && wifiP2pConfig.remoteIp.split("\\.").length == 4) {
                                    p2pMac2 = wifiP2pConfig.remoteIp;
                                } else {
                                    Logger2.warn("WifiGovernor: P2PMgr", "GO didn't transmit ip.");
                                }
                            }
                            connectedPeer = P2pStateMachine.this.p2pHelper.getMyWifiP2pDevice();
                            // The peer MAC comes from the event Bundle. The owner path uses it as
                            // the lease key and to find the peer in the client list.
                            p2pMac = msg.getData().getString("p2p_mac_ad");
                            String goIp = p2pMac2;
                            String remoteIp;
                            // Without an owner IP the link cannot be used. Both IPs are cleared
                            // and the event is handled as WIFI_P2P_CONNECTION_LOST.
                            if (goIp == null) {
                                Logger2.warn("WifiGovernor: P2PMgr", "P2P GO IP address is null");
                                wifiP2pConfig.remoteIp = null;
                                wifiP2pConfig.localIp = null;
                                P2pStateMachine.this.sendMessage(1048588);
                                break;
                            }
                            if (isGroupOwner()) {
                                // Reuse the IP number already leased to this peer, if any.
                                int gcIpNum = 0;
                                P2pStaticIpManager ipManager = staticIpManager;
                                if (ipManager != null) {
                                    synchronized (ipManager) {
                                        if (ipManager.availableIps != null && ipManager.ipByMac != null) {
                                            Logger2.info("WifiGovernor: P2PMgrp2pStaticIpMgr: ",
                                                    "p2pMac=" + PrivacyUtils2.maskMacString(p2pMac));
                                            P2pStaticIpManager.Lease lease = ipManager.ipByMac.get(p2pMac);
                                            if (lease != null) {
                                                // An expireTime of 0 marks the lease as in use, so
                                                // the 30 s aging in releaseIp skips it.
                                                lease.expireTime = 0L;
                                                gcIpNum = lease.ip;
                                            }
                                        } else {
                                            Logger2.warn("WifiGovernor: P2PMgrp2pStaticIpMgr: ", "has not been init");
                                        }
                                    }
                                }
                                Logger2.info("WifiGovernor: P2PMgr", "gcIpNum: " + gcIpNum);
                                if (1 > gcIpNum || gcIpNum > 254) {
                                    remoteIp = getConnectedGcIp(p2pMac, goIp.substring(0, goIp.lastIndexOf(".") + 1));
                                    if (staticIpManager != null) {
                                        staticIpManager.reserve(p2pMac, getIpLastOctet(remoteIp));
                                    }
                                } else {
                                    remoteIp = goIp.substring(0, goIp.lastIndexOf(".") + 1) + gcIpNum;
                                }
                                wifiP2pConfig.localIp = goIp;
                                wifiP2pConfig.remoteIp = remoteIp;
                            } else {
                                // As client, the remote IP is the owner's IP. The local IP is
                                // polled on the group's interface and stays as it was when there
                                // is no group.
                                remoteIp = null;
                                if (!(P2pStateMachine.this.p2pHelper == null || P2pStateMachine.this.p2pHelper.getMyWifiP2pGroup() == null)) {
                                    String ifcName = P2pStateMachine.this.p2pHelper.getMyWifiP2pGroup().getInterface();
                                    Logger2.info("WifiGovernor: P2PMgr", "P2P InterfaceName=" + ifcName);
                                    wifiP2pConfig.localIp = getConnectedLocalIp(ifcName);
                                }
                                wifiP2pConfig.remoteIp = goIp;
                            }
                            // Either IP still missing after polling is handled as a lost
                            // connection, with both IPs cleared.
                            if (wifiP2pConfig.remoteIp == null || wifiP2pConfig.localIp == null) {
                                Logger2.warn("WifiGovernor: P2PMgr", "P2P GC IP address is null");
                                wifiP2pConfig.remoteIp = null;
                                wifiP2pConfig.localIp = null;
                                P2pStateMachine.this.sendMessage(1048588);
                                break;
                            }
                            // The first connection is kept if the link is already fast, or on 2.4
                            // GHz, or on channel 165, which supports only 20 MHz; in each case
                            // double connection is cancelled. Otherwise DISCONNECT drops this
                            // connection before status 3 is set.
                            if (useDoubleConnection) {
                                if (isLinkRateOk()) {
                                    Logger2.debug("WifiGovernor: P2PMgr", "link rate is OK, skip double connection");
                                    resetDoubleConnection();
                                } else if (WifiGovernorCommon.isWifi2Dot4GChannel(wifiP2pConfig.frequency)) {
                                    Logger2.debug("WifiGovernor: P2PMgr", "skip double connection, " + wifiP2pConfig.frequency);
                                    resetDoubleConnection();
                                } else if (wifiP2pConfig.frequency == Wifi5GChannelEnum.CHANNEL_165.getFreq()) {
                                    Logger2.debug("WifiGovernor: P2PMgr", "skip double connection, 5825 only support 20MHz");
                                    resetDoubleConnection();
                                } else {
                                    Logger2.debug("WifiGovernor: P2PMgr", "P2P connect successfully for the first time, disconnect now");
                                    P2pStateMachine.this.sendMessage(1);
                                    break;
                                }
                            }
                            // Status becomes 3 (P2P_CONNECTED). Only a client reports the connect
                            // to tracking and stores the returned tag. Both roles post
                            // onClientJoined to the dispatcher's handler and ping the remote IP.
                            setP2pStatus(3);
                            final WifiEventDispatcher dispatcher = eventDispatcher;
                            final P2pConfig connectedConfig = wifiP2pConfig;
                            if (connectedConfig == null) {
                                Logger2.warn("WifiGovernor: Common", "trackOnP2PConnectSucc: config is null");
                            } else if (!connectedConfig.isGroupOwner()) {
                                WifiGovernorTrack.trackConnected(connectedConfig, 0);
                                connectedConfig.tag = WifiGovernorTrack.reporter.storeRole(
                                        connectedConfig.linkRole.name(), connectedConfig.remoteDeviceType, 0L);
                            }
                            dispatcher.handler.post(() -> dispatcher.onClientJoined(connectedConfig));
                            WifiGovernorCommon.pingIp(wifiP2pConfig.remoteIp);
                            // Only the joining peer, matched by MAC, is recorded with its IP. The
                            // owner path always sets remoteIp before reaching here.
                            if (isGroupOwner()) {
                                WifiP2pGroup p2pGroup = P2pStateMachine.this.p2pHelper.getMyWifiP2pGroup();
                                if (p2pGroup != null) {
                                    synchronized (clientIpMap) {
                                        for (WifiP2pDevice device : p2pGroup.getClientList()) {
                                            if (p2pMac.equals(device.deviceAddress)) {
                                                clientIpMap.put(device, remoteIp);
                                                break;
                                            }
                                        }
                                        wifiP2pConfig.remoteGcInfo = clientIpMap;
                                    }
                                } else {
                                    Logger2.warn("WifiGovernor: P2PMgr", "Should not be here");
                                }
                            }
                            Logger2.debug("WifiGovernor: P2PMgr", "P2P connect successfully: " + wifiP2pConfig);
                            break;
                        }
                        Logger2.debug("WifiGovernor: P2PMgr", "received another CONNECTION_STATE_CHANGE in GC mode, ignored");
                        break;
                    case 1048585:
                        // Maps the error to a report code: 0 gives 110, 1 gives 111, 2 gives 112,
                        // and 113 stays 113. Any other value, or a missing key, stays -128.
                        int reason = -128;
                        int errorReason = msg.getData().getInt("p2p_connect_error_reason", -128);
                        // A failure as client, or with no config, is counted, reported and passed
                        // to CANCEL_CONNECT. As owner, it becomes a retryable group-creation
                        // failure.
                        if (wifiP2pConfig == null || !wifiP2pConfig.isGroupOwner()) {
                            if (errorReason == 0) {
                                reason = 110;
                            } else if (errorReason == 1) {
                                reason = 111;
                            } else if (errorReason == 2) {
                                reason = 112;
                            } else if (errorReason == 113) {
                                reason = 113;
                            }
                            // connectRetries is only incremented here. It is reported as the retry
                            // count of each failure.
                            int failures = ++connectRetries;
                            if (wifiP2pConfig != null) {
                                WifiConnectInfoReporter.WifiConnectInfoTracker failEvent = WifiGovernorTrack.buildEvent(wifiP2pConfig.linkRole,
                                        WifiGovernorConstant.WifiConnectEvent.FAILED, wifiP2pConfig.remoteDeviceType, reason, wifiP2pConfig.frequency);
                                failEvent.putMetadata(failures, "idm_wifi_retry");
                                failEvent.report();
                            }
                            P2pStateMachine.this.sendMessage(1048587);
                            break;
                        }
                        P2pStateMachine.this.sendMessage(1048579, Boolean.TRUE);
                        break;
                    case 1048586:
                        // resetDoubleConnection clears useDoubleConnection first, so the check
                        // below always passes and the status always becomes idle (1) before
                        // DISCONNECT.
                        resetDoubleConnection();
                        P2pStateMachine.this.removeMessages(1048583);
                        if (!useDoubleConnection) {
                            setP2pStatus(1);
                        }
                        eventDispatcher.trackOnP2PConnectFail(wifiP2pConfig, 5);
                        P2pStateMachine.this.sendMessage(1);
                        break;
                    case 1048587:
                        // A retry happens only while the connect timeout is still pending. It
                        // cancels, removes the group and re-sends CONNECT after 200 ms, marked as
                        // retried. With no deadline left, the machine disconnects instead.
                        if (P2pStateMachine.this.hasMessages(1048586)) {
                            P2pStateMachine.this.p2pHelper.cancelConnect();
                            P2pStateMachine.this.p2pHelper.removeGroup();
                            P2pStateMachine.this.removeMessages(1048583);
                            P2pStateMachine.this.sendMessageDelayed(1048583, 200L);
                            connectRetried = true;
                            break;
                        }
                        P2pStateMachine.this.sendMessage(1);
                        break;
                    case 1048588:
                        // On the double-connection path, a loss is the expected end of the first
                        // connection. The flag and phy mode are reset, and a second CONNECT
                        // starts.
                        if (useDoubleConnection) {
                            Logger2.debug("WifiGovernor: P2PMgr", "Start second time of connection: " + wifiP2pConfig);
                            resetDoubleConnection();
                            P2pStateMachine.this.sendMessage(1048583);
                            break;
                        }
                        // With goAlwaysOn set, the group stays and the status returns to 5
                        // (P2P_GO_CREATED). Otherwise the group is removed and the status becomes
                        // idle (1). Either way the loss is then reported.
                        if (wifiP2pConfig == null || !wifiP2pConfig.goAlwaysOn) {
                            P2pStateMachine.this.p2pHelper.removeGroup();
                            setP2pStatus(1);
                            P2pStateMachine.this.p2pHelper.setWlanDisconnect(false);
                        } else {
                            setP2pStatus(5);
                        }
                        handleConnectLost(0);
                        Logger2.debug("WifiGovernor: P2PMgr", "P2P connection lost: " + wifiP2pConfig);
                        break;
                    case 1048589:
                        // Cancels any creation still pending, so the group is not re-created after
                        // this removal. arg1 is the reason passed to finishWifiConnect.
                        if (P2pStateMachine.this.hasMessages(1048579)) {
                            P2pStateMachine.this.removeMessages(1048579);
                        }
                        if (P2pStateMachine.this.hasMessages(1048577)) {
                            P2pStateMachine.this.removeMessages(1048577);
                        }
                        P2pStateMachine.this.p2pHelper.removeGroup();
                        if (wifiP2pConfig == null) {
                            Logger2.warn("WifiGovernor: Common", "trackOnP2PGroupRemoved: config is null");
                        } else {
                            WifiGovernorTrack.reporter.finishWifiConnect(wifiP2pConfig.frequency, msg.arg1, wifiP2pConfig.tag,
                                    WifiGovernorConstant.WifiConnectEvent.DESTROYED.name());
                        }
                        eventDispatcher.handler.post(new WifiEventTask(eventDispatcher, 0));
                        setP2pStatus(1);
                        break;
                    case 1048590:
                        // Turns the owner-idle timeout into WIFI_P2P_DISABLE_GO_GROUP with arg1 5
                        // as the destroy reason.
                        if (P2pStateMachine.this.handler != null) {
                            P2pStateMachine.this.handler.sendMessage(P2pStateMachine.this.handler.obtainMessage(1048589, 5, 0));
                            break;
                        }
                        break;
                    case 1048591:
                        // The target frequency comes from the "p2p_freq" Bundle key and is 0 when
                        // the key is missing. switchGoChannel is looked up by reflection and
                        // called under the manager's lock with no listener. Any reflection failure
                        // is only printed.
                        int goFreq = msg.getData().getInt("p2p_freq");
                        WifiP2pConnectionManager connectionManager = P2pStateMachine.this.p2pHelper;
                        Logger2.debug("WifiGovernor: P2PMgr", "switchTVGoChannel: " + goFreq);
                        try {
                            Method method = WifiP2pManager.class.getMethod("switchGoChannel",
                                    WifiP2pManager.Channel.class, int.class, WifiP2pManager.ActionListener.class);
                            synchronized (connectionManager.lock) {
                                WifiP2pManager.Channel channel = connectionManager.channel;
                                if (channel != null) {
                                    method.invoke(connectionManager.p2pManager, channel, goFreq, null);
                                } else {
                                    Logger2.warn("WifiGovernor: P2PMgr", "switchTVGoChannel: P2P AsyncChannel is null");
                                }
                            }
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        Logger2.error("WifiGovernor: P2PMgr", "not handled msg leads to error what=0x" + Integer.toHexString(msg.what));
                        break;
                }
                return true;
            }

            /**
             * Outside isGroupOwner, one loss is reported. In isGroupOwner, every recorded peer missing
             * from the current client list is reported, and its IP is freed only when detailReason
             * is 0.
             */
            public final void handleConnectLost(int detailReason) {
                if (!isGroupOwner()) {
                    eventDispatcher.trackOnP2PConnectLost(wifiP2pConfig, detailReason);
                    return;
                }
                WifiP2pGroup p2pGroup = P2pStateMachine.this.p2pHelper.getMyWifiP2pGroup();
                if (p2pGroup != null) {
                    Collection<WifiP2pDevice> clients = p2pGroup.getClientList();
                    synchronized (clientIpMap) {
                        // Peers recorded here but no longer in the group's client list are the
                        // ones that left. Each one is reported separately.
                        for (WifiP2pDevice info : clientIpMap.keySet()) {
                            if (!clients.contains(info)) {
                                eventDispatcher.trackOnP2PConnectLost(wifiP2pConfig, detailReason);
                                if (detailReason == 0) {
                                    releaseIp(clientIpMap.get(info));
                                }
                            }
                        }
                        // Keeps only peers still present in the group.
                        clientIpMap.retainAll(clients);
                    }
                    return;
                }
                // With no group information, every recorded peer is treated as lost and the map is
                // emptied.
                synchronized (clientIpMap) {
                    for (WifiP2pDevice info : clientIpMap.keySet()) {
                        Logger2.warn("WifiGovernor: P2PMgr", "handleP2pConnectLostCallback: " + info.deviceAddress);
                        eventDispatcher.trackOnP2PConnectLost(wifiP2pConfig, detailReason);
                        if (detailReason == 0) {
                            releaseIp(clientIpMap.get(info));
                        }
                    }
                    clientIpMap.clear();
                }
            }

            /**
             * Asks for link info through a reflected requestLinkInfo call, with a dynamic proxy as
             * the listener that fills linkInfoRef. wait releases helper.lock for up to 120 ms
             * while the answer arrives. With no channel, an exception or no answer, the Bundle
             * stays empty, both getInt calls return 0, and the result is false.
             */
            public final boolean isLinkRateOk() {
                WifiP2pConnectionManager helper = P2pStateMachine.this.p2pHelper;
                Logger2.info("WifiGovernor: P2PMgr", "requestP2pLinkInfo enter");
                Bundle linkInfo;
                synchronized (helper.lock) {
                    AtomicReference<Bundle> linkInfoRef = new AtomicReference<>(new Bundle());
                    if (helper.channel != null) {
                        try {
                            Class<?> listenerClass = Class.forName("android.net.wifi.p2p.WifiP2pManager$LinkInfoListener");
                            ClassLoader classLoader = WifiP2pConnectionManager.class.getClassLoader();
                            Object listener = Proxy.newProxyInstance(classLoader, new Class[]{listenerClass},
                                    new LinkInfoHandler(helper, linkInfoRef));
                            Reflect.invokeMethod(helper.p2pManager, "requestLinkInfo",
                                    new Class[]{WifiP2pManager.Channel.class, listenerClass},
                                    new Object[]{helper.channel, listener});
                            // The listener fills the reference; wait briefly for its answer.
                            helper.lock.wait(120L);
                        } catch (Exception e) {
                            Logger2.warn("WifiGovernor: P2PMgr", "requestP2pLinkInfo: " + e);
                        }
                    }
                    Logger2.info("WifiGovernor: P2PMgr", "requestP2pLinkInfo exit");
                    linkInfo = linkInfoRef.get();
                }
                // A link counts as good enough at 866 Mbps or more of receive bitrate, or at 80
                // MHz or more of bandwidth.
                return linkInfo.getInt("rxBitrateMbps") >= 866 || linkInfo.getInt("bandwidthMHz") >= 80;
            }

            public final void removeDelayedMessages() {
                Logger2.debug("WifiGovernor: P2PMgr", "removeDelayedMessages");
                // The codes are CONNECT, CONNECT_TIMEOUT, CREATE_GROUP, CREATE_GROUP_FAILURE and
                // GO_NO_CONNECT_TIMEOUT, which are all the messages this machine posts to itself
                // with a delay.
                final int[] msgs = new int[]{1048583, 1048586, 1048577, 1048579, 1048590};
                int n = msgs.length;
                for (int i = 0; i < n; i++) {
                    if (P2pStateMachine.this.hasMessages(msgs[i])) {
                        P2pStateMachine.this.removeMessages(msgs[i]);
                    }
                }
            }
        }
    }

    public static int getIpLastOctet(String ipStr) {
        int iNum = 0;
        if (TextUtils.isEmpty(ipStr)) {
            return 0;
        }
        String[] arr = ipStr.split("\\.");
        if (arr.length != 4) {
            return 0;
        }
        try {
            iNum = Integer.parseInt(arr[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iNum;
    }

    private String getConnectedLocalIp(String interfaceName) {
        String localIp;
        Logger2.info("WifiGovernor: P2PMgr", "getConnectedLocalIp enter");
        if (interfaceName == null) {
            localIp = "p2p-";
            if (DeviceConstants.interfaceType != 2) {
                localIp = "p2p0";
            }
        } else {
            localIp = interfaceName;
        }
        String connectedIp;
        int i = 0;
        while (true) {
            connectedIp = null;
            if (i >= 200) {
                break;
            }
            Logger2.info("WifiGovernor: P2PMgr", "getConnectedLocalIp (" + i + ") ...");
            try {
                connectedIp = WifiGovernorCommon.getIpByInterfaceName(localIp);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (connectedIp == null || connectedIp.equals("0.0.0.0")) {
                synchronized (lock) {
                    try {
                        lock.wait(20L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    i++;
                }
            } else {
                Logger2.info("WifiGovernor: P2PMgr", "getConnectedLocalIp: success!");
                break;
            }
        }
        Logger2.info("WifiGovernor: P2PMgr", "getConnectedLocalIp exit, local ip=" + PrivacyUtils2.maskIpAddress(connectedIp));
        return connectedIp;
    }

    /**
     * Polls for the peer's IP by MAC within the given prefix, up to 200 times, 20 ms apart. It
     * returns the first non-null result, or null once the tries run out.
     */
    private String getConnectedGcIp(String peerMac, String ipPrefix) {
        Logger2.info("WifiGovernor: P2PMgr", "getConnectedGcIp enter, mac=" + PrivacyUtils2.maskMacString(peerMac) + ", ip prefix=" + PrivacyUtils2.maskIpAddress(ipPrefix));
        String ip = null;
        int i = 0;
        while (true) {
            if (i >= 200) {
                break;
            }
            Logger2.info("WifiGovernor: P2PMgr", "getIpAddress (" + i + ") ...");
            try {
                ip = WifiGovernorCommon.getP2pPeerIp(peerMac, ipPrefix);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ip != null) {
                break;
            }
            // Here wait(20) works as a short sleep that gives up the monitor.
            synchronized (lock) {
                try {
                    lock.wait(20L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                i++;
            }
        }
        Logger2.info("WifiGovernor: P2PMgr", "getConnectedGcIp exit, remote ip=" + PrivacyUtils2.maskIpAddress(ip));
        return ip;
    }

    public static String statusToString(int msg) {
        switch (msg) {
            case -1:
                return "P2P_NOT_INIT";
            case 0:
                return "P2P_INIT";
            case 1:
                return "P2P_IDLE";
            case 2:
                return "P2P_GC_CONNECTING";
            case 3:
                return "P2P_CONNECTED";
            case 4:
                return "P2P_GO_CREATING";
            case 5:
                return "P2P_GO_CREATED";
            default:
                return "Unknown status: " + msg;
        }
    }

    public P2pManager(Context context) {
        this.context = context;
        this.eventDispatcher = WifiEventDispatcher.getInstance();
    }

    /**
     * Attaches the Bundle only when there is one, so handlers that call getData get an empty
     * Bundle otherwise. Nothing is sent while stateMachine is null.
     */
    public final void sendMessageToSm(int msg, Bundle data) {
        Logger2.info("WifiGovernor: P2PMgr", "sendMessageToSM what=0x" + Integer.toHexString(msg));
        if (this.stateMachine != null) {
            Message message = Message.obtain(this.stateMachine.handler, msg);
            if (data != null) {
                message.setData(data);
            }
            message.sendToTarget();
        }
    }

    /**
     * status is volatile, so getP2pStatus reads it without taking this lock.
     */
    public final synchronized void setP2pStatus(int status) {
        Logger2.debug("WifiGovernor: P2PMgr", "setP2PStatus: " + statusToString(status));
        this.status = status;
    }

    public final int getP2pStatus() {
        Logger2.verbose("WifiGovernor: P2PMgr", "getP2PStatus: " + statusToString(this.status));
        return this.status;
    }

    /**
     * Treats a missing config as not group owner.
     */
    public final boolean isGroupOwner() {
        return this.wifiP2pConfig != null && this.wifiP2pConfig.isGroupOwner();
    }

    /**
     * Does nothing unless double connection is active. Otherwise it puts phy mode back to 0 and
     * clears both double-connection flags.
     */
    public final void resetDoubleConnection() {
        if (this.useDoubleConnection) {
            Logger2.info("WifiGovernor: P2PMgr", "Cancel double connection");
            WifiGovernorCommon.setPhyMode(0);
            this.useDoubleConnection = false;
            this.connectRetried = false;
        }
    }

    private void releaseIp(String freeIpStr) {
        Logger2.info("WifiGovernor: P2PMgr", "releaseIp: ip: " + PrivacyUtils2.maskIpAddress(freeIpStr));
        P2pStaticIpManager mgr = this.staticIpManager;
        if (mgr != null) {
            int freeIpNum = getIpLastOctet(freeIpStr);
            synchronized (mgr) {
                long currentTime = 0;
                if (mgr.availableIps == null || mgr.ipByMac == null) {
                    Logger2.warn("WifiGovernor: P2PMgrp2pStaticIpMgr: ", "has not been init");
                } else {
                    Iterator<Map.Entry<String, P2pStaticIpManager.Lease>> it = mgr.ipByMac.entrySet().iterator();
                    while (it.hasNext()) {
                        P2pStaticIpManager.Lease lease = it.next().getValue();
                        currentTime = SystemClock.elapsedRealtime();
                        long reservedTime = lease.expireTime;
                        int reservedIpNum = lease.ip;
                        if (freeIpNum == reservedIpNum || (reservedTime > 0 && currentTime - reservedTime > 30000)) {
                            Logger2.warn("WifiGovernor: P2PMgrp2pStaticIpMgr: ", "release: " + PrivacyUtils2.maskIpAddress(String.valueOf(reservedIpNum)));
                            Iterator availableIter = mgr.availableIps.iterator();
                            while (true) {
                                if (!availableIter.hasNext()) {
                                    mgr.availableIps.add(Integer.valueOf(reservedIpNum));
                                    break;
                                } else if (((Integer) availableIter.next()).intValue() == reservedIpNum) {
                                    break;
                                }
                            }
                            // Removal goes through the entry iterator, so ipByMac can shrink
                            // during the loop without a ConcurrentModificationException.
                            it.remove();
                        }
                    }
                }
            }
        }
    }
}
