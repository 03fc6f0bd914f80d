/*
 * Coordinates two connection levels to one peer, a basic level (1) and an advanced level (2), each
 * backed by a channel and an integer state machine. Accept calls from the local and remote sides
 * move a level's state to 8. From there the advanced level connects its channel, while the basic
 * level goes straight to created. Each state setter calls the matching update handler, which
 * reports initiated, result and disconnect callbacks through the transport's ConnectionCallback
 * and tears a channel down when its level reaches its closed state. Channel listener callbacks
 * post their work to one Handler looper, where state changes, close sequences and a 20 s advanced
 * connect timeout run. A synchronous close blocks its caller on a per-level AtomicBoolean monitor
 * until the posted close notifies it or 5 s pass, and once both levels are closed destroy2 drops
 * the handler so later callbacks are ignored.
 */
package app.channel;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.xiaomi.continuity.proxy.ProxyServiceStopTask;
import com.xiaomi.continuity.proxy.ProxyStopTask;
import com.xiaomi.mi_connect_service.AppCommSubTypeEnum;
import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.annotation.ToBeRefactor;
import com.xiaomi.mi_connect_service.app_interceptor.level_connection.AdvancedConnServerState;
import com.xiaomi.mi_connect_service.app_interceptor.level_connection.BasicConnServerState;
import com.xiaomi.mi_connect_service.app_interceptor.level_connection.BasicMode;
import com.xiaomi.mi_connect_service.app_interceptor.level_connection.ConnLevel;
import com.xiaomi.mi_connect_service.constant.AppConnInfo;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.constant.AppLinkRole;
import com.xiaomi.mi_connect_service.wifi.WifiEventDispatcher;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon;
import com.xiaomi.wearable.core.server.ConnectionMessageHandler;
import com.xiaomi.wearable.core.server.DispatchRunnable;
import app.tasks.TaskRunnable;
import app.callback2.ConnectionCallback;
import app.callback3.Link;
import app.callback3.StateInfo;
import app.callback3.Transport;
import app.ble3.DeviceConstants;
import app.ble3.EndPointVersionUtils;
import app.ble3.Logger2;
import app.invite.SoftApNotifierListener;
import devicestore.AppDiscTypeHelper;
import transport2.ChannelFactory;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * The object listens to its own channels, since createChannel wires it in as listener and
 * authenticator. It handles Handler messages 1 (advanced connect timeout) and 2 (basic connect
 * failure). Both levels start closed: basic at state 4 and advanced at state 3.
 */
@ToBeRefactor({"too long", "advanced and basic has many duplicated logic"})
public final class LevelAppBypassWorkflow implements Link, Channel.ChannelListener, Handler.Callback, ConnectState {
    // Delay of message 1, armed when the advanced level reaches state 8. If the channel has not
    // reported ready or failed by then, handleMessage fails the advanced level with reason -4.
    public static final long CHANNEL_CONNECT_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(20);
    public static final long SHORT_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(5);
    // Longest time syncCloseInner blocks while waiting for a posted close to notify it.
    public static final long CLOSE_WAIT_MS = TimeUnit.SECONDS.toMillis(5);

    // Set to null by destroy2. After that isLooperAlive returns false, so every listener callback
    // and dispatch becomes a no-op.
    public volatile Handler handler;
    // When 1, reaching basic state 2 skips the callConnectionInitiated(1) call and reports only
    // the success result.
    @BasicMode.BasicModeValue
    public int basicMode = 0;

    public volatile boolean destroyed;
    public final Transport context;
    public volatile AbstractChannel advancedChannel;
    public volatile AbstractChannel basicChannel;

    // advancedClosing and basicClosing are read only in the "both closed" checks of the two state
    // update handlers. While either is true, those checks keep the object alive.
    public final AtomicBoolean advancedClosing = new AtomicBoolean(false);
    public final AtomicBoolean basicClosing = new AtomicBoolean(false);
    public final AtomicBoolean basicStarting = new AtomicBoolean(false);
    public final AtomicBoolean advancedStarting = new AtomicBoolean(false);

    // For the basic level, 4 counts as closed and 3 as closing everywhere below. The advanced
    // level uses 3 for closed and 7 for closing, so the two numberings differ.
    public volatile int basicState = 4;
    public volatile int advancedState = 3;
    // Set while a caller is blocked in syncCloseInner for that level. The matching doClose method
    // notifies on the same object only when it is set, and a second syncCloseInner call at that
    // level returns at once while it is true.
    public final AtomicBoolean basicSyncClose = new AtomicBoolean(false);
    public final AtomicBoolean advancedSyncClose = new AtomicBoolean(false);

    // Listeners receive LinkEvents from notifyEvent, and adding, removing and iterating all hold
    // callbackLock.
    @GuardedBy("callbackLock")
    public final ArrayList<SoftApNotifierListener> notifiers = new ArrayList<>();
    public final Object callbackLock = new Object();

    // A null looper falls back to the main looper, so all posted work then runs on the main
    // thread.
    public LevelAppBypassWorkflow(Looper looper, Transport context) {
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        this.context = context;
        handler = new Handler(looper, this);
    }

    // Returns false only when the looper thread is gone, including after destroy2. Otherwise it
    // wraps info in a ConnectionMessageHandler posted to the looper and returns true.
    @Override
    public boolean dispatch(StateInfo info) {
        if (!isLooperAlive()) {
            return false;
        }
        if (handler != null) {
            handler.post(new ConnectionMessageHandler(this, info, 1));
        }
        return true;
    }

    // Failures from any channel other than the current advanced one are ignored. The pending
    // message 1 is removed first so the 20 s timeout does not also fail the level.
    @Override
    public void onError(Channel channel, int reason) {
        Logger2.info("LevelAppBypassWorkflow", "channelConnectFail");
        if (!isLooperAlive() || channel != advancedChannel) {
            return;
        }
        Logger2.info("LevelAppBypassWorkflow", "!USER_FAST_CONNECT:channelConnectFail");
        handler.removeMessages(1);
        // Only a channel still in state 1 (creating) takes the in-class failure path, and any
        // other state goes to ConnectFailTask. ADVANCED_CONNECT_FAILED below is sent from the
        // calling thread in both cases, before the posted work runs.
        if (advancedState != 1) {
            Logger2.warn("LevelAppBypassWorkflow", "advanced state is not creating");
            handler.post(new ConnectFailTask(this, reason));
        } else {
            handler.post(() -> handleAdvancedChannelConnectFailed(reason));
        }
        notifyEvent(new LinkEvent("ADVANCED_CONNECT_FAILED"));
    }

    // Channels this object no longer holds are ignored. For the advanced channel it posts
    // TaskRunnable(this, 2) unless the level is closed (3) or closing (7), and it always emits
    // ADVANCED_CONNECT_LOST. For the basic channel it posts ProxyStopTask(this, 3) unless the
    // state is 4 or 3.
    @Override
    public void onConnected(Channel channel) {
        Logger2.info("LevelAppBypassWorkflow", "channelDisconnected with state = "
                + AdvancedConnServerState.toName(advancedState));
        if (!isLooperAlive()) {
            Logger2.error("LevelAppBypassWorkflow", "!isLooperAlive");
            return;
        }
        if (channel != advancedChannel && channel != basicChannel) {
            return;
        }
        Logger2.info("LevelAppBypassWorkflow", "channelDisconnected run");
        if (channel == advancedChannel) {
            if (advancedState != 3 && advancedState != 7) {
                handler.post(new TaskRunnable(this, 2));
            }
            notifyEvent(new LinkEvent("ADVANCED_CONNECT_LOST"));
        } else if (basicState != 4 && basicState != 3) {
            handler.post(new ProxyStopTask(this, 3));
        }
    }

    // Handles only the current advanced channel: it cancels the connect timeout, posts the move
    // from 1 to 2 and emits ADVANCED_CONNECTED. When refreshConnInfo is set, it first parses
    // endPoint.alias through buildAppConnInfo to record the peer's Wi-Fi settings on the
    // transport, and it asks the transport to deliver the target setting when deliverTargetSetting
    // still holds.
    @Override
    public void onEndPointReady(Channel channel, EndPoint endPoint, boolean refreshConnInfo, boolean deliverTargetSetting, boolean firstConnected) {

        Logger2.info("LevelAppBypassWorkflow", "channelConnected");
        if (!isLooperAlive()) {
            return;
        }
        if (channel != advancedChannel) {
            return;
        }
        Logger2.debug("LevelAppBypassWorkflow", "!USER_FAST_CONNECT: channelConnected");
        handler.removeMessages(1);
        Handler currentHandler = handler;
        // A channel still creating (1) is now created (2), which reports the advanced success.
        currentHandler.post(() -> setAdvancedState(2, 1));
        // isAp starts true and is cleared only when the built info's link role is not the
        // responder value.
        boolean isAp = true;
        if (refreshConnInfo) {
            String wifiConnInfo = endPoint.alias;
            Logger2.debug("LevelAppBypassWorkflow", "update cur setting");
            AppConnInfo appConnInfo = buildAppConnInfo(channel, wifiConnInfo);
            if (appConnInfo.wifiConfig != null) {
                // Role 1 with disc type id 32 records a soft AP setting, and id 16 records a P2P
                // setting; other combinations leave the transport's channel setting untouched. The
                // active channel record is reused when present, otherwise a fresh record with an
                // empty EnumMap is made, and a null sub-type map is replaced likewise.
                if (channel.getRole() == 1 && channel.getDiscType().getId() == 32) {
                    AppSettingRecord softApRecord = context.getActiveChannel();
                    if (softApRecord == null) {
                        softApRecord = new AppSettingRecord(null, AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP, new EnumMap<AppCommSubTypeEnum, Object>(AppCommSubTypeEnum.class));
                    }
                    EnumMap<AppCommSubTypeEnum, Object> enumMap = softApRecord.subTypeValues;
                    if (enumMap == null) {
                        enumMap = new EnumMap<>(AppCommSubTypeEnum.class);
                        softApRecord.subTypeValues = enumMap;
                    }
                    enumMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL, Integer.valueOf(appConnInfo.wifiConfig.wifiChannel));
                    enumMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G, Boolean.valueOf(appConnInfo.wifiConfig.use5GBand));
                    enumMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID, appConnInfo.wifiConfig.wifiSsid);
                    // DBS is always written as false. The WLAN channel comes from the device's
                    // current channel rather than from the peer's frequency.
                    enumMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_DBS, Boolean.FALSE);
                    enumMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV4_ADDR, appConnInfo.wifiConfig.localIp);
                    AppCommSubTypeEnum appCommSubTypeEnum = AppCommSubTypeEnum.TYPE_WIFI_IS_AP;
                    if (appConnInfo.getLinkRole() != AppLinkRole.MC_LINK_ROLE_RESPONDER.getValue()) {
                        isAp = false;
                    }
                    enumMap.put(appCommSubTypeEnum, Boolean.valueOf(isAp));
                    enumMap.put(AppCommSubTypeEnum.TYPE_WLAN_CHANNEL, Integer.valueOf(WifiGovernorCommon.getCurrentChannel()));
                    softApRecord.commType = AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP;
                    context.setChannel(softApRecord);
                } else if (channel.getRole() == 1 && channel.getDiscType().getId() == 16) {
                    AppSettingRecord p2pRecord = context.getActiveChannel();
                    if (p2pRecord == null) {
                        p2pRecord = new AppSettingRecord(null, AppCommTypeEnum.COMM_TYPE_WIFI_P2P, new EnumMap<AppCommSubTypeEnum, Object>(AppCommSubTypeEnum.class));
                    }
                    EnumMap<AppCommSubTypeEnum, Object> p2pSubTypes = p2pRecord.subTypeValues;
                    if (p2pSubTypes == null) {
                        p2pSubTypes = new EnumMap<>(AppCommSubTypeEnum.class);
                        p2pRecord.subTypeValues = p2pSubTypes;
                    }
                    p2pSubTypes.put(AppCommSubTypeEnum.TYPE_WLAN_CHANNEL, Integer.valueOf(WifiGovernorCommon.getCurrentChannel()));
                    p2pRecord.commType = AppCommTypeEnum.COMM_TYPE_WIFI_P2P;
                    context.setChannel(p2pRecord);
                }
            }
            // If the advanced level is already closed (3) when this runs, the target setting is
            // not delivered even though the caller asked for it.
            if (advancedState == 3) {
                deliverTargetSetting = false;
            }
        }
        if (deliverTargetSetting) {
            Logger2.info("LevelHotspot", "channelConnected deliverTargetSettingMsg");
            context.getStatus();
        }
        // Soft AP workflow channels return without ADVANCED_CONNECTED, because onSoftApConnected
        // sends that event for them.
        if (channel instanceof WifiSoftApChannelWorkflow) {
            return;
        }
        notifyEvent(new LinkEvent("ADVANCED_CONNECTED"));
    }

    // Goes straight to destroy2 without the per-level close sequences. No disconnect message is
    // sent to the peer, and no state update handler runs.
    @Override
    public void close() {
        Logger2.info("LevelAppBypassWorkflow", "level connections service bypass workflow close");
        destroy2();
    }

    // Null listeners are ignored. Adding the same listener twice keeps it twice, so it gets each
    // event twice.
    public void addNotifier(SoftApNotifierListener notifierListener) {
        Logger2.info("LevelAppBypassWorkflow", "addNotifier");
        if (notifierListener == null) {
            return;
        }
        synchronized (callbackLock) {
            notifiers.add(notifierListener);
        }
    }

    // Removes one occurrence only, so a listener added twice needs two removals.
    public void removeNotifier(SoftApNotifierListener notifierListener) {
        Logger2.info("LevelAppBypassWorkflow", "removeNotifier");
        if (notifierListener == null) {
            return;
        }
        synchronized (callbackLock) {
            notifiers.remove(notifierListener);
        }
    }

    // The role follows the advanced channel only: none without one, responder when it is the soft
    // AP workflow, and initiator for any other channel type.
    @Override
    public int getLinkRole() {
        if (advancedChannel == null) {
            return AppLinkRole.MC_LINK_ROLE_NONE.getValue();
        }
        if (advancedChannel instanceof WifiSoftApChannelWorkflow) {
            return AppLinkRole.MC_LINK_ROLE_RESPONDER.getValue();
        }
        return AppLinkRole.MC_LINK_ROLE_INITIATOR.getValue();
    }

    // Sends onConnInfo for the level through the transport's ConnectionCallback, and returns after
    // logging when there is none. Missing pieces become empty values: no current setting gives an
    // empty private-setting array, and no channel gives an empty name for buildRequest.
    public void callConnectionInitiated(int level) {
        Logger2.info("LevelAppBypassWorkflow", "callConnectionInitiated with "
                + level + ", useOld:" + false);
        Transport transport = context;
        ConnectionCallback callback = transport.getSecurityInfo();
        if (callback == null) {
            Logger2.error("LevelAppBypassWorkflow", "callConnectionInitiated, callback is null");
            return;
        }
        Logger2.verbose("LevelAppBypassWorkflow", "endpoint is:" + transport.getLocalEndPoint());
        AppSettingRecord currSetting = transport.fetchCurrSetting();
        byte[] appPrivSetting = currSetting == null ? new byte[0] : currSetting.appPrivSetting;
        Channel channelByLevel = getChannelByLevel(level);
        String e = channelByLevel != null ? channelByLevel.getName() : "";
        // getConnInfo receives getConnType(level), which is -1 when the level has no channel.
        callback.onConnInfo(transport.getMode(), transport.getPort(), transport.buildRequest(e, null), level, getConnInfo(getConnType(level), level), transport.getDeviceId().getBytes(), appPrivSetting);

    }

    // Message 1 is the 20 s advanced timeout and is mapped to reason -4. Message 2 reports
    // PHYSICAL_LINK_ERROR for the basic level and moves it to 4, but only if the state is still 1.
    // Other codes return false, so the Handler treats them as unhandled.
    @Override
    public boolean handleMessage(@NonNull Message message) {
        int i = message.what;
        Logger2.debug("LevelAppBypassWorkflow", "handleMessage:" + (i != 1 ? i != 2 ? "NONE" : "MSG_WHAT_BASIC_CONNECT_FAIL" : "MSG_WHAT_ADVANCED_CONNECT_FAIL"));
        if (i == 1) {
            handleAdvancedChannelConnectFailed(-4);
        } else {
            if (i != 2) {
                return false;
            }
            Logger2.info("LevelAppBypassWorkflow", "handleBasicChannelConnectFailed");
            callConnectionResult(ResultCode.PHYSICAL_LINK_ERROR.getCode(), 1);
            setBasicState(4, 1);
        }
        return true;
    }

    // Reports the result for a level through onResult, with the request and conn info built the
    // same way as in callConnectionInitiated. Nothing happens when the transport has no callback.
    public void callConnectionResult(int result, int level) {
        Logger2.info("LevelAppBypassWorkflow", "callConnectionResultCallback:" + result + ", for level:" + level + ", useOld:" + false);
        Transport transport = context;
        ConnectionCallback securityInfo = transport.getSecurityInfo();
        if (securityInfo != null) {
            Logger2.info("LevelAppBypassWorkflow", "callConnectionResultCallback: level:" + level + ", for " + result);
            Channel channelByLevel = getChannelByLevel(level);
            String e = "";
            if (channelByLevel != null) {
                e = channelByLevel.getName();
            }
            securityInfo.onResult(transport.getMode(), transport.getPort(), transport.buildRequest(e, null), level, getConnInfo(getConnType(level), level), result);
        }
    }

    // Reports the level as disconnected through onProgress, and does nothing without a callback.
    public void callDisconnected(int level) {
        Logger2.debug("LevelAppBypassWorkflow", "callDisconnected");
        Transport transport = context;
        ConnectionCallback securityInfo = transport.getSecurityInfo();
        if (securityInfo == null) {
            return;
        }
        Logger2.debug("LevelAppBypassWorkflow", "callDisconnected call callback");
        securityInfo.onProgress(transport.getMode(), transport.getPort(), level);
    }

    // Runs after every basic state change inside setBasicState. Only states 2, 4, 5, 8 and 9 have
    // actions; any other value, including 3 (closing), does nothing.
    private void onBasicStateUpdate(int state) {
        Logger2.info("LevelAppBypassWorkflow", "onBasicStateUpdate:" + BasicConnServerState.toName(state));
        // State 2 (created) first sets up an IpChannel. It sets connectState to 2, tells the
        // transport to disconnect the endpoint and registers the channel's Wi-Fi listener, and
        // when the endpoint has no Wi-Fi MAC it starts a pairing request as the IP heartbeat.
        // Success is then reported, preceded by the initiated callback unless basicMode is 1.
        if (state == 2) {
            if (basicChannel instanceof IpChannel) {
                IpChannel iPChannel = (IpChannel) basicChannel;
                iPChannel.connectState.set(2);
                iPChannel.transport.disconnect(iPChannel.endPoint);
                WifiEventDispatcher.getInstance().registerWifiEventCallback(iPChannel.wifiEventListener);

                if (TextUtils.isEmpty(iPChannel.endPoint.wifiMac)) {
                    Logger2.debug("LevelAppBypassWorkflow:IPChannel", "start basic ip heartbeat");
                    Transport ipTransport = iPChannel.transport;
                    ipTransport.requestPairing(ipTransport.getLocalEndPoint());
                }
            }
            context.reset();
            if (basicMode != 1) {
                callConnectionInitiated(1);
            }
            callConnectionResult(ResultCode.GENERAL_SUCCESS.getCode(), 1);
        } else if (state == 4) {
            if (basicChannel != null) {
                if (basicChannel.connectState.get() == 2) {
                    basicChannel.disconnect();
                }
                context.setDiscoveryType(basicChannel.getDiscType());
                basicChannel.destroy();
                basicChannel = null;
                if (advancedState == 3 && !advancedClosing.get() && !basicClosing.get()) {
                    Logger2.debug("LevelAppBypassWorkflow", "both closed clear self");
                    destroy2();
                    context.setLinkListener(this);
                } else {
                    Logger2.debug("LevelAppBypassWorkflow", "advanced is not closed");
                }
            }
        } else if (state == 5) {
            callConnectionInitiated(1);
        } else if (state == 8) {
            setBasicState(2, 8);
        } else if (state == 9) {
            callConnectionResult(ResultCode.REJECTED.getCode(), 1);
            setBasicState(4, 0);
        }
    }

    // Posts the close for one level to the looper and returns false. It returns true without
    // posting when the level has no channel, is closed or closing, or is neither 1 nor 2.
    // syncCloseInner waits only on false, and disconnectReason is passed on as the first argument
    // of doCloseAdvanced or doCloseBasic.
    public boolean closeInternal(int level, int disconnectReason, boolean useOld) {
        Logger2.info("LevelAppBypassWorkflow", "closeInternal for:" + ConnLevel.toName(level) + ", send msg:" + useOld);
        boolean ret = false;
        if (level == 2) {
            if (advancedChannel == null
                    || ((advancedState == 3 || advancedState == 7)
                    && (advancedChannel.connectState.get() != 2 || advancedChannel.connectState.get() != 1))) {
                Logger2.info("LevelAppBypassWorkflow", "advanced connection has closed or closing, return");
                return true;
            }
            handler.post(() -> doCloseAdvanced(disconnectReason, useOld));
        } else if (level == 1) {
            if (basicChannel == null
                    || basicState == 4
                    || basicState == 3) {
                Logger2.info("LevelAppBypassWorkflow", "basic connection has closed, or closing, return");
                return true;
            }
            handler.post(() -> doCloseBasic(disconnectReason, useOld));
        } else {
            Logger2.info("LevelAppBypassWorkflow", "illegal close type");
            ret = true;
        }
        return ret;
    }

    // Picks the level whose channel has this disc type id, checking basic before advanced, and
    // closes it synchronously. Only the advanced level sends the disconnect message to the peer,
    // because useOld is level == 2. Returns false only when no channel matches; a matching level
    // that is already closed or closing returns true without waiting.
    public boolean closeWithDiscType(int discType, int err) {
        Logger2.info("LevelAppBypassWorkflow", "closeWithDiscType:" + discType);
        int level = -1;
        if (basicChannel != null && basicChannel.getDiscType().getId() == discType) {
            level = 1;
        } else if (advancedChannel != null && advancedChannel.getDiscType().getId() == discType) {
            level = 2;
        }
        if (level == -1) {
            Logger2.warn("LevelAppBypassWorkflow", "both channel have closed");
            return false;
        }
        boolean useOld = level == 2;
        Logger2.info("LevelAppBypassWorkflow", "syncCloseWithType:" + ConnLevel.toName(level));
        // Calling this from the handler's looper thread holds up the posted close until the 5 s
        // wait ends, since the close runs on that same thread.
        if (level == 1) {
            if (basicChannel != null
                    && basicState != 4
                    && basicState != 3) {
                syncCloseInner(level, err, useOld);
            }
        } else if (level == 2) {
            if (advancedChannel != null
                    && advancedState != 3
                    && advancedState != 7) {
                syncCloseInner(level, err, useOld);
            }
        } else {
            return false;
        }
        return true;
    }

    // ChannelFactory builds the channel for i. This method then wires the workflow in as listener
    // and authenticator and gives the channel the application context and this workflow's
    // transport.
    public AbstractChannel createChannel(int i) {
        Logger2.info("LevelAppBypassWorkflow", "create channel");
        AbstractChannel channel = ChannelFactory.create(i, this);
        channel.listener = this;
        channel.context = MyApplication.getContext();
        channel.transport = context;
        channel.authenticator = this;
        return channel;
    }

    // Tears down without running the state update handlers. Pending messages 1 and 2 are removed.
    // Each level not already closed or closing gets a stop task posted, its channel destroyed and
    // dropped, and its state forced to closed. The tasks are posted before handler is cleared, so
    // they still reach the looper.
    public void destroy2() {
        Logger2.info("LevelAppBypassWorkflow", "destroy");
        Logger2.info("LevelAppBypassWorkflow", "removeAllMessagesIfExists");
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(2);
        }
        if (basicChannel != null
                && basicState != 3
                && basicState != 4) {
            Logger2.info("LevelAppBypassWorkflow", "basicChannel exists, destroy it");
            handler.post(new ProxyServiceStopTask(this, 2));
            basicChannel.destroy();
            basicChannel = null;
            basicState = 4;
        }
        if (advancedChannel != null
                && advancedState != 7
                && advancedState != 3) {
            Logger2.info("LevelAppBypassWorkflow", "advanced exists, destroy it");
            handler.post(new DispatchRunnable(this, 1));
            advancedChannel.destroy();
            advancedChannel = null;
            advancedState = 3;
        }
        handler = null;
    }

    // Level 1 fills the account type and full-basic flag from the transport, then lets the basic
    // channel add its own fields. Any other level is treated as advanced: the local endpoint's
    // alias, or the advanced channel's description when the alias is empty, is parsed by
    // buildAppConnInfo. That call replaces the object, and it sets connType from the channel
    // instead of from the argument. An exception is logged, and the object held at that point is
    // returned.
    public AppConnInfo getConnInfo(int connType, int level) {
        AppConnInfo appConnInfo = new AppConnInfo();
        try {
            appConnInfo.connType = connType;
            if (level == 1) {
                Logger2.info("LevelAppBypassWorkflow", "getBasicConnInfo");
                appConnInfo.setAccountType(context.getState());
                appConnInfo.setFullBasic(context.isConnected());
                if (basicChannel != null) {
                    basicChannel.complementConnInfo(appConnInfo);
                }
            } else {
                if (advancedChannel == null) {
                    Logger2.warn("LevelAppBypassWorkflow", "getAppConnInfo, but advanced channel is null");
                }
                String infoJson = context.getLocalEndPoint().alias;
                if (TextUtils.isEmpty(infoJson)) {
                    infoJson = advancedChannel.getDescription();
                }
                if (!TextUtils.isEmpty(infoJson)) {
                    appConnInfo = buildAppConnInfo(advancedChannel, infoJson);
                } else {
                    Logger2.warn("LevelAppBypassWorkflow", "can not get wifi governor connect info");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("LevelAppBypassWorkflow", e.getMessage());
        }
        return appConnInfo;
    }

    // Runs on the looper and moves the level to 7 (closing). If the basic level is created (2),
    // the transport is told its endpoint is lost. The method then optionally sends the disconnect
    // message, sleeps 200 ms, retries disconnect, reports the disconnect and forces state 3. The
    // parameter named level becomes the mode of buildInfoJson, so 1 sends "Active", 2 "Passive"
    // and anything else "None".
    public void doCloseAdvanced(int level, boolean useOld) {
        Logger2.info("LevelAppBypassWorkflow", "doCloseAdvanced: enter");

        if (advancedState == 3 || advancedState == 7) {
            Logger2.info("LevelAppBypassWorkflow", "doCloseAdvanced: double check state, closing or closed, return");
            return;
        }
        setAdvancedState(7, 0);
        if (basicChannel != null && basicState == 2) {
            Logger2.debug("LevelAppBypassWorkflow", "basicChannel not null, selectEndPoint discType " + basicChannel.getDiscType());
            context.onEndPointLost(new EndPoint(basicChannel.getDiscType()));
        }
        if (useOld) {
            Logger2.debug("LevelAppBypassWorkflow", "send remote disconnect msg to client");
            context.registerService(EndPointGovernor.getMessageName(7), buildInfoJson(2, level));
        }
        // The sleep runs on the looper thread, so nothing else posted there runs for those 200 ms.
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            Logger2.error("LevelAppBypassWorkflow", e.getMessage());
            e.printStackTrace();
        }
        // i starts at 5 and drops by one after each failed disconnect. A failure with i already at
        // 0 ends the loop, so at most six disconnect calls are made. A successful disconnect moves
        // the state from 7 to 3, and that update handler destroys the channel and sets it to null.
        int i = 5;
        while (true) {
            Logger2.info("LevelAppBypassWorkflow", "doCloseAdvancedSync: current advanced state is :" + advancedState);
            // On failure, the state seen before this pass is restored with 7 as the expected
            // state, and the next pass sets 7 again.
            int lastAdvancedState = advancedState;
            if (advancedState != 7) {
                setAdvancedState(7, 0);
            }
            if (advancedChannel == null) {
                break;
            }
            if (advancedChannel.disconnect()) {
                Logger2.info("LevelAppBypassWorkflow", "doCloseAdvancedSync, ret success");
                setAdvancedState(3, 7);
                notifyEvent(new LinkEvent("ADVANCED_CONNECT_LOST"));
                break;
            } else {
                Logger2.info("LevelAppBypassWorkflow", "doCloseAdvancedSync, ret failed");
                setAdvancedState(lastAdvancedState, 7);
                int triesLeft = i - 1;
                if (i > 0) {
                    i = triesLeft;
                } else {
                    break;
                }
            }
        }
        // i is 0 only after five failed disconnects.
        if (i == 0) {
            Logger2.info("LevelAppBypassWorkflow", "close failed in 5 times, force to close");
        }
        // callDisconnected runs whether or not the disconnect succeeded. State 3 is then forced
        // with no expected state, so the cleanup in onAdvancedStateUpdate runs even if the loop
        // never reached it.
        callDisconnected(2);
        if (advancedState != 3) {
            setAdvancedState(3, 0);
        }
        // Wakes a caller blocked in syncCloseInner; notify needs the same monitor that the caller
        // released in wait.
        if (advancedSyncClose.get()) {
            synchronized (advancedSyncClose) {
                advancedSyncClose.notify();
            }
        }
    }

    // Runs on the looper, capturing the prior state before the move to 3 (closing). For any device
    // type other than 5, when useOld is set, a created advanced endpoint (state 2) is reported
    // lost and the peer gets the disconnect message, followed by a 200 ms pause. Then one
    // disconnect call is made with no retries. State 4 runs the channel cleanup, and the
    // disconnect callback goes out.
    public void doCloseBasic(int level, boolean useOld) {
        Logger2.info("LevelAppBypassWorkflow", "doCloseBasic: enter");
        if (basicChannel == null || basicState == 4 || basicState == 3) {
            Logger2.info("LevelAppBypassWorkflow", "doCloseBasic: double check state, closing or closed, return");
            return;
        }
        int state = basicState;
        setBasicState(3, 0);
        if (state != 4) {
            Logger2.info("LevelAppBypassWorkflow", "doCloseBasic: from no closed state");
            if (5 != DeviceConstants.deviceType) {
                int result = 0;
                if (useOld) {
                    Logger2.info("LevelAppBypassWorkflow", "doCloseBasic: send disconnect basic msg");
                    if (advancedChannel != null && advancedState == 2) {
                        context.onEndPointLost(new EndPoint(advancedChannel.getDiscType()));
                    }
                    result = context.registerService(EndPointGovernor.getMessageName(7), buildInfoJson(1, level));
                }
                // result stays 0 when no message was sent, so the success log also covers that
                // case.
                if (result == 0) {
                    Logger2.info("LevelAppBypassWorkflow", "doCloseBasic: send disconnect payload success");
                } else {
                    Logger2.info("LevelAppBypassWorkflow", "doCloseBasic: send disconnect payload fail");
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Logger2.error("LevelAppBypassWorkflow", e.getMessage());
                    e.printStackTrace();
                }
            }
            basicChannel.disconnect();
            setBasicState(4, 0);
            callDisconnected(1);
        }
        // The same wake-up as in doCloseAdvanced, on the basic monitor.
        if (basicSyncClose.get()) {
            synchronized (basicSyncClose) {
                basicSyncClose.notify();
            }
        }
    }

    // Any level other than 1 or 2 logs a warning and falls back to the basic channel, so callbacks
    // built for a bad level carry the basic channel's name.
    public Channel getChannelByLevel(int level) {
        if (level == 1) {
            return basicChannel;
        }
        if (level == 2) {
            return advancedChannel;
        }
        Logger2.warn("LevelAppBypassWorkflow", "getChannelByLevel Illegal level:" + level);
        return basicChannel;
    }

    // Returns -1 when the level's channel is absent or the level is neither 1 nor 2.
    public int getConnType(int level) {
        Logger2.info("LevelAppBypassWorkflow", "getConnType");
        if (level == 1) {
            if (basicChannel != null) {
                return basicChannel.getConnType();
            }
            Logger2.warn("LevelAppBypassWorkflow", "get basic conn type, but basic channel is null");
        } else if (level == 2) {
            if (advancedChannel != null) {
                return advancedChannel.getConnType();
            }
            Logger2.warn("LevelAppBypassWorkflow", "get advanced conn type, but advanced channel is null");
        }
        return -1;
    }


    // Records one side's acceptance. With sendMsg, the accept message goes to the peer first, and
    // a non-zero send result returns before any state change. From 4, a local accept gives 5 and a
    // remote one gives 6; the other side's accept then gives 8, which starts the channel connect.
    // For example, a local accept in 4 gives 5, and a remote one then gives 8. A repeat from the
    // same side, or any other state, only logs.
    public void handleAdvancedAccept(boolean sendMsg, boolean remote) {
        Logger2.info("LevelAppBypassWorkflow", "handleAdvancedAccept enter, sendMsg:" + sendMsg + ", isRemote:" + remote);

        if (sendMsg) {
            Logger2.info("LevelAppBypassWorkflow", "send accept connection msg to remote");
            int errCode = context.registerService(EndPointGovernor.getMessageName(4), buildInfoJson(2, -1));
            if (errCode != 0) {
                Logger2.error("LevelAppBypassWorkflow", "sendRemoteAcceptMsg value : " + errCode);
                return;
            }
        }

        if (advancedState == 4) {
            Logger2.info("LevelAppBypassWorkflow", "advancedState == AdvancedConnServerState.INITIATED");

            boolean isLocal = !remote;

            if (isLocal) {
                setAdvancedState(5, 4);
            } else {
                setAdvancedState(6, 4);
            }

        } else if (advancedState == 5 && remote) {
            Logger2.info("LevelAppBypassWorkflow", "advancedState == AdvancedConnServerState.LOCAL_ACCEPTED && isRemote");

            setAdvancedState(8, 5);

        } else if (advancedState == 6 && !remote) {
            Logger2.info("LevelAppBypassWorkflow", "advancedState == AdvancedConnServerState.REMOTE_ACCEPTED && !isRemote");

            setAdvancedState(8, 6);

        } else {
            Logger2.info("LevelAppBypassWorkflow", "unaccepted advanced state");
        }
    }


    // Disconnects the channel, maps the reason to a result code, reports it for level 2, and
    // closes the level with state 3. Reason -5 maps to DISCONNECT_FROM_END_POINT_SUCCESS, -1 to
    // WLAN_CHANNEL_OCCUPIED and -6 to LOCAL_ONLY_HOTSPOT_NOT_READY. Anything else, such as the
    // timeout's -4, maps to PHYSICAL_LINK_ERROR.
    public void handleAdvancedChannelConnectFailed(int i) {
        Logger2.info("LevelAppBypassWorkflow", "handleAdvancedChannelConnectFailed reason = " + i);
        if (advancedChannel != null) {
            advancedChannel.disconnect();
        }
        int success = ResultCode.PHYSICAL_LINK_ERROR.getCode();
        if (i == -5) {
            success = ResultCode.DISCONNECT_FROM_END_POINT_SUCCESS.getCode();
        } else if (i == -1) {
            success = ResultCode.WLAN_CHANNEL_OCCUPIED.getCode();
        } else if (i == -6) {
            success = ResultCode.LOCAL_ONLY_HOTSPOT_NOT_READY.getCode();
        }
        callConnectionResult(success, 2);
        // Reasons -1, -2 and -6 also notify the peer with mode 2 ("Passive") and the reason in the
        // JSON. For example, -2 reports PHYSICAL_LINK_ERROR and sends reason "-2".
        if (i == -1 || i == -2 || i == -6) {
            Logger2.debug("LevelAppBypassWorkflow", "send disconnect to remote when busy, result:" + context.registerService(EndPointGovernor.getMessageName(7), buildReasonJson(2, 2, i)));
        }
        // The state is set to 3 from any state, so the cleanup in onAdvancedStateUpdate always
        // runs.
        setAdvancedState(3, 0);
    }

    // Unlike the advanced version, the state moves first. The accept message is sent afterwards,
    // only when a transition happened, and its send result is ignored. From 5, an accept gives 6
    // (local) or 7 (remote). The other side's accept then gives 8, which onBasicStateUpdate turns
    // into 2 and a success result before the message goes out.
    public void handleBasicAccept(boolean sendMsg, boolean isRemote) {
        Logger2.info("LevelAppBypassWorkflow", "handleBasicAccept enter, sendMsg:" + sendMsg + ", isRemote:" + isRemote);

        boolean shouldSendAcceptMessage = true;

        if (basicState == 5) {
            Logger2.info("LevelAppBypassWorkflow", "basicState == BasicConnServerState.INITIATED");
            setBasicState(isRemote ? 7 : 6, 5);
        } else if (basicState == 6 && isRemote) {
            Logger2.info("LevelAppBypassWorkflow", "basicState == BasicConnServerState.LOCAL_ACCEPTED && isRemote");
            setBasicState(8, 6);
        } else if (basicState == 7 && !isRemote) {
            Logger2.info("LevelAppBypassWorkflow", "basicState == BasicConnServerState.REMOTE_ACCEPTED && !isRemote");
            setBasicState(8, 7);
        } else {
            Logger2.info("LevelAppBypassWorkflow", "unaccepted basic state");
            shouldSendAcceptMessage = false;
        }

        if (sendMsg && shouldSendAcceptMessage) {
            Logger2.info("LevelAppBypassWorkflow", "send accept connection msg to remote");
            context.registerService(EndPointGovernor.getMessageName(4), buildInfoJson(1, -1));
        }
    }

    // Reads handler once, so a concurrent destroy2 cannot null it between the checks. Returns
    // false when any link is missing or the looper thread has ended.
    public boolean isLooperAlive() {
        Handler currentHandler = handler;
        if (currentHandler == null || currentHandler.getLooper() == null || currentHandler.getLooper().getThread() == null) {
            return false;
        }
        return currentHandler.getLooper().getThread().isAlive();
    }

    // Listeners run on the caller's thread while callbackLock is held. A listener that adds or
    // removes a notifier inside onEvent changes the list during the loop, which makes the
    // iteration throw ConcurrentModificationException.
    public void notifyEvent(LinkEvent linkEvent) {
        Logger2.info("LevelAppBypassWorkflow", "notifyEvent:" + linkEvent.payload);
        synchronized (callbackLock) {
            for (SoftApNotifierListener listener : notifiers) {
                listener.onEvent(linkEvent);
            }
        }
    }

    // Runs inside setAdvancedState, still under its monitor, and may call setAdvancedState again.
    // Only states 8, 2, 4, 9 and 3 have actions; others, including 1 and 7, do nothing here.
    public void onAdvancedStateUpdate(int state) {
        Logger2.info("LevelAppBypassWorkflow", "onAdvancedStateUpdate:" + AdvancedConnServerState.toName(state));
        // State 8 needs advancedChannel to be set. A connected channel (connectState 2) moves on
        // to 2, and a connecting one (1) only arms the 20 s timeout. Otherwise the timeout is
        // armed before the state goes to 1 and connect() is called, so a channel that never
        // reports back still fails after 20 s. A soft AP workflow gets a fresh OverrideConfig
        // before connecting.
        if (state == 8) {
            Logger2.debug("LevelAppBypassWorkflow", "!USER_FAST_CONNECT:onAdvUpdate");
            if (advancedChannel.connectState.get() == 2) {
                Logger2.info("LevelAppBypassWorkflow", "channel is connected, go to created");
                setAdvancedState(2, 8);
            } else if (advancedChannel.connectState.get() == 1) {
                Logger2.info("LevelAppBypassWorkflow", "channel is connecting,wait a moment");
                handler.sendEmptyMessageDelayed(1, CHANNEL_CONNECT_TIMEOUT_MS);
            } else {
                Logger2.info("LevelAppBypassWorkflow", "start channel connect");
                handler.sendEmptyMessageDelayed(1, CHANNEL_CONNECT_TIMEOUT_MS);
                Logger2.info("LevelAppBypassWorkflow", "connectAdvancedChannel");
                setAdvancedState(1, 8);
                if (advancedChannel instanceof WifiSoftApChannelWorkflow) {
                    Logger2.info("LevelHotspot", "create advance of soft role");
                    ((WifiSoftApChannelWorkflow) advancedChannel).overrideConfig = new hotspot.OverrideConfig();
                }
                advancedChannel.connect();
            }
        } else if (state == 2) {
            context.reset();
            callConnectionResult(ResultCode.GENERAL_SUCCESS.getCode(), 2);
        } else if (state == 4) {
            callConnectionInitiated(2);
        } else if (state == 9) {
            callConnectionResult(ResultCode.REJECTED.getCode(), 2);
            setAdvancedState(3, 0);
        } else if (state == 3) {
            AppDiscTypeHelper.setAppDiscType(AppDiscTypeEnum.NONE);
            if (advancedChannel == null) {
                return;
            }
            if (advancedChannel.connectState.get() == 2) {
                advancedChannel.disconnect();
            }
            context.setDiscoveryType(advancedChannel.getDiscType());
            advancedChannel.destroy();
            advancedChannel = null;
            if (basicState == 4
                    && !advancedClosing.get()
                    && !basicClosing.get()) {
                Logger2.debug("LevelAppBypassWorkflow", "both closed, clear self");
                destroy2();
                context.setLinkListener(this);
                return;
            }
            Logger2.debug("LevelAppBypassWorkflow", "basic is not closed");
        }
    }

    // Blocks the caller until the posted close notifies or CLOSE_WAIT_MS passes. It returns at
    // once when a sync close at this level is already under way, and it does not wait when
    // closeInternal reports nothing to close. Any level other than 2 uses the basic flag.
    public void syncCloseInner(int level, int error, boolean useOld) {
        AtomicBoolean atomicBoolean;
        Logger2.debug("LevelAppBypassWorkflow", "syncCloseInner for %s", ConnLevel.toName(level) + ", sendMsg:" + useOld);
        if (level == 2) {
            atomicBoolean = advancedSyncClose;
        } else {
            atomicBoolean = basicSyncClose;
        }
        if (atomicBoolean.get()) {
            return;
        }
        atomicBoolean.set(true);
        // closeInternal posts inside the monitor, so the close on the looper reaches its notify
        // only after this thread has released the monitor in wait. The notify therefore cannot
        // come before the wait starts.
        synchronized (atomicBoolean) {
            if (!closeInternal(level, error, useOld)) {
                try {
                    atomicBoolean.wait(CLOSE_WAIT_MS);
                } catch (InterruptedException e) {
                    Logger2.log(4, "LevelAppBypassWorkflow", e.getMessage(), e);
                }
            }
        }
        // The flag is also cleared after a timeout, so a later close at this level can block
        // again.
        atomicBoolean.set(false);
    }

    // Maps mode 1 to "Active", 2 to "Passive" and anything else to "None", and serialises three
    // string values with Gson, so the reason is written as a string. For example, (2, 2, -1) gives
    // connLevel ConnLevel.toName(2), mode "Passive" and reason "-1". Key order in the output is
    // not fixed, since the map is a HashMap.
    public static String buildReasonJson(int conn, int mode, int reason) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("connLevel", ConnLevel.toName(conn));
        String modeName = "None";
        if (mode == 1) {
            modeName = "Active";
        } else if (mode == 2) {
            modeName = "Passive";
        }
        hashMap.put("mode", modeName);
        hashMap.put("reason", String.valueOf(reason));
        return new Gson().toJson(hashMap);
    }

    // Reads the optional byte arrays "client_setting" and "target_setting" from info, and returns
    // false when both are missing. Each present one is decoded with AppSettingRecord.fromBytes,
    // using the local endpoint's version flag (false without an endpoint). The current one is
    // stored through updateCurrSetting and the target one through setChannel. Returns false if
    // afterwards the transport has neither setting.
    public boolean applySettings(StateInfo info) {
        byte[] currSetting = (byte[]) info.getExtra(null, "client_setting");
        byte[] targetSetting = (byte[]) info.getExtra(null, "target_setting");
        if (currSetting == null && targetSetting == null) {
            Logger2.info("LevelAppBypassWorkflow", "null value:" + (currSetting == null ? "currSetting " : " ") + (targetSetting == null ? "targetSetting" : ""));
            return false;
        }
        boolean isSupport = false;
        Transport transport = context;
        EndPoint ep = transport.getLocalEndPoint();
        if (ep != null) {
            isSupport = EndPointVersionUtils.isVersionAfter13(ep);
        }
        if (currSetting != null) {
            AppSettingRecord record = AppSettingRecord.fromBytes(currSetting, isSupport);
            transport.updateCurrSetting(record);
        }
        if (targetSetting != null) {
            AppSettingRecord record = AppSettingRecord.fromBytes(targetSetting, isSupport);
            transport.setChannel(record);
        }
        if (transport.getActiveChannel() == null && transport.fetchCurrSetting() == null) {
            Logger2.debug("LevelAppBypassWorkflow", "empty target setting or cur setting, return");
            return false;
        }
        return true;
    }

    // The result equals buildReasonJson(conn, mode, 0). For example buildInfoJson(2, -1) gives mode
    // "None" and reason "0".
    public static String buildInfoJson(int conn, int mode) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("connLevel", ConnLevel.toName(conn));
        hashMap.put("mode", mode == 1 ? "Active" : mode == 2 ? "Passive" : "None");
        return buildReasonJson(conn, mode, 0);
    }

    // infoJson is JSON with keys localIp, remoteIp, macAddr, ssid and freq. Missing keys give "" or 0
    // through the opt getters, and freq is converted to a channel number. Null channel or empty
    // infoJson returns an empty info. A parse error is logged, and the fields set before it are kept.
    public AppConnInfo buildAppConnInfo(Channel channel, String infoJson) {
        AppConnInfo appConnInfo = new AppConnInfo();
        if (channel == null || TextUtils.isEmpty(infoJson)) {
            Logger2.warn("LevelAppBypassWorkflow", "failed to get app conn info with channel null or info empty");
            return appConnInfo;
        }
        try {
            // Fields from the channel go in first. The setters below then write IP, MAC, SSID,
            // channel and role, so for those fields the JSON values are what remain.
            channel.complementConnInfo(appConnInfo);
            appConnInfo.connType = channel.getConnType();
            appConnInfo.commType = channel.getCommType();
            JSONObject jSONObject = new JSONObject(infoJson);
            String localIp = jSONObject.optString("localIp");
            String remoteIp = jSONObject.optString("remoteIp");
            String macAddr = jSONObject.optString("macAddr");
            String ssid = jSONObject.optString("ssid");
            int optInt = jSONObject.optInt("freq");
            // optInt gives 0 for a missing freq, and that 0 is still passed to
            // getChannelOfFrequency.
            int channelOfFrequency = WifiGovernorCommon.getChannelOfFrequency(optInt);
            // The role comes from the current advancedChannel, not from the channel argument.
            int linkRole = getLinkRole();
            Logger2.verbose("LevelAppBypassWorkflow",
                    "localIp: %s, remoteIp: %s, mac: %s, ssid: %s, channel: %d, role: %d",
                    new Object[]{localIp, remoteIp, macAddr, ssid,
                            Integer.valueOf(channelOfFrequency), Integer.valueOf(linkRole)});
            appConnInfo.setLocalIp(localIp).setWifiMac(macAddr).setRemoteIp(remoteIp);
            appConnInfo.setWifiSsid(ssid).setWifiChannel(channelOfFrequency).setLinkRole(linkRole);
            // The 5 GHz flag reflects the device's band support, not the peer's frequency.
            appConnInfo.setUse5G(WifiGovernorCommon.support5gBand());
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("LevelAppBypassWorkflow", e.getMessage());
        }
        return appConnInfo;
    }

    // The parameter already has the soft AP workflow type, so the first branch is taken only for
    // null. Any non-null channel emits ADVANCED_CONNECTED.
    public void onSoftApConnected(WifiSoftApChannelWorkflow wifiSoftApChannel) {
        if (!(wifiSoftApChannel instanceof WifiSoftApChannelWorkflow)) {
            Logger2.info("LevelAppBypassWorkflow", "other channel type not to imp at present");
        } else {
            Logger2.info("LevelAppBypassWorkflow", "softap connected succ for hotspot");
            notifyEvent(new LinkEvent("ADVANCED_CONNECTED"));
        }
    }

    // anotherState 0 means no expected state. Otherwise the change happens only if the current
    // state equals it, and is logged and dropped if not. The method is synchronized on this and
    // runs the update handler inside the lock, so nested calls from onAdvancedStateUpdate re-enter
    // it. For example, setAdvancedState(2, 1) while the state is 8 is ignored.
    public synchronized void setAdvancedState(int state, int anotherState) {
        if (anotherState != 0 && advancedState != anotherState) {
            Logger2.info("LevelAppBypassWorkflow", "advanced illegal expect state:" + AdvancedConnServerState.toName(anotherState) + ", but current is:" + AdvancedConnServerState.toName(advancedState));
            return;
        }
        Logger2.info("LevelAppBypassWorkflow", "advanced connection state change from: " + AdvancedConnServerState.toName(advancedState) + " to: " + AdvancedConnServerState.toName(state));
        advancedState = state;
        onAdvancedStateUpdate(advancedState);
    }

    // Uses the same guard as setAdvancedState, with three differences. Any otherState of 0 or
    // below skips the check, the method is not synchronized, and it returns false when the change
    // is refused. For example, setBasicState(4, 1) from state 3 returns false and leaves the state
    // at 3.
    public boolean setBasicState(int state, int otherState) {
        if (otherState > 0 && basicState != otherState) {
            Logger2.info("LevelAppBypassWorkflow", "basic illegal expect state:" + BasicConnServerState.toName(otherState) + ", but current is:" + BasicConnServerState.toName(basicState));
            return false;
        }
        Logger2.info("LevelAppBypassWorkflow", "basic connection state change from: " + BasicConnServerState.toName(basicState) + " to: " + BasicConnServerState.toName(state));
        basicState = state;
        onBasicStateUpdate(basicState);
        return true;
    }
}
