/*
 * Runs one link between two devices as a state machine with two levels: a basic channel and an
 * advanced channel, backed by a cache of numbered WorkflowState objects. setParams and setMode
 * turn into executeCommand calls, and dispatch turns events into runnables, both posted to one
 * Handler so that most state work runs on that handler's looper. The channel listener callbacks
 * react to errors and readiness of the two channels. Every state change goes through updateState,
 * which applies it only while the caller's state is still current. Results go back through the
 * ExtendedTransport callback, and close tears down the channels and the state cache on the handler
 * thread.
 */
package app.channel;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import app.ble3.Logger2;
import app.callback3.AbstractLink;
import app.callback3.ExtendedTransport;
import app.callback3.StateInfo;
import app.discovery.BackgroundTask;
import com.xiaomi.continuity.DeferredRunnable;
import com.xiaomi.continuity.netbus.LevelAcceptRunnable;
import com.xiaomi.continuity.proxy.ScanTask;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.app_interceptor.level_connection.ConnLevel;
import com.xiaomi.mi_connect_service.bt.KindedTaskRunnable;
import com.xiaomi.mi_connect_service.constant.AppConnInfo;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.constant.AppLinkRole;
import com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.UwbBleSendTask;
import com.xiaomi.mi_connect_service.wifi.WifiGovernor;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon;
import text.StringFormatter;
import wifi.governor.StationManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单条旁路链路工作流程
 */
public final class ConnectWorkflow extends AbstractLink implements Channel.ChannelListener, Handler.Callback {
    public static final String TAG = "LevelAppBypassWorkflow";

    /**
     * Command names that executeCommand accepts; setParams issues the start commands and setMode
     * issues the stop commands.
     */
    public static final String CMD_START_BASIC = "START_BASIC";
    public static final String CMD_STOP_BASIC = "STOP_BASIC";

    public static final String CMD_START_ADVANCED = "START_ADVANCED";
    public static final String CMD_STOP_ADVANCED = "STOP_ADVANCED";

    /**
     * Keys of the parameter map that setParams fills and executeCommand unboxes; BASIC_LINK_ROLE
     * holds an AppLinkRole, while ADVANCE_LINK_ROLE holds the raw int role.
     */
    public static final String SERVICE_SECURITY_TYPE = "SERVICE_SECURITY_TYPE";
    public static final String APP_COMM_TYPE = "APP_COMM_TYPE";
    public static final String APP_COMM_DATA_TYPE = "APP_COMM_DATA_TYPE";
    public static final String BASIC_LINK_ROLE = "BASIC_LINK_ROLE";
    public static final String MODE = "MODE";
    public static final String ADVANCE_LINK_ROLE = "ADVANCE_LINK_ROLE";

    /**
     * Five seconds expressed in milliseconds (5000).
     */
    private static final long MAX_CONN_TIME = TimeUnit.SECONDS.toMillis(5L);
    private final AtomicBoolean closed = new AtomicBoolean(false);

    /**
     * Replaced only through updateState; it starts as the type-1 state, a BasicClosedState.
     */
    public WorkflowState currentState;
    public volatile Handler handler;
    /**
     * Written only by advanced starts in setParams. Basic starts assign a local of the same name,
     * so getLinkRole reports MC_LINK_ROLE_NONE until an advanced start.
     */
    public AppLinkRole linkRole = AppLinkRole.MC_LINK_ROLE_NONE;

    /**
     * Set by bindChannel with flag 1; volatile because callbacks read it on threads other than the
     * handler's.
     */
    public volatile AbstractChannel basicChannel;

    /**
     * Set by bindChannel with flag 2; it must be a ConnectableChannel because of the cast there.
     */
    public volatile ConnectableChannel advancedChannel;

    /**
     * Maps a state type code to its reusable state object, so repeated transitions to the same
     * type reuse one instance; close empties it.
     */
    public final HashMap<Integer, WorkflowState> stateCache = new HashMap<>();

    public final ExtendedTransport callback;

    // ctor 构造器
    public ConnectWorkflow(Looper looper, ExtendedTransport cb) {
        super();
        // A null looper falls back to the main looper, so posted state work then runs on the UI
        // thread.
        Looper looperInner = looper == null ? Looper.getMainLooper() : looper;
        this.callback = cb;
        handler = new Handler(looperInner, this);
        // Type 1 goes through the switch fallthrough and yields a BasicClosedState.
        currentState = getOrCreateState(1);
    }

    // 从缓存获取状态并重置，不存在则新建并缓存
    public final WorkflowState getOrCreateState(int type) {
        // On a cache hit the stored state is reset and whatever reset returns is handed out; a key
        // mapped to null is treated as a miss and gets a fresh object.
        if (stateCache.containsKey(type)) {
            WorkflowState state = stateCache.get(type);
            if (state != null) {
                return state.reset();
            }
        }
        WorkflowState state;
        switch (type) {
            // Case 1 only logs and then falls into default, so type 1 and any unknown code such as
            // 42 both build a BasicClosedState, each cached under its own key.
            case 1:
                Logger2.debug(TAG, "use default value");
            default:
                state = new BasicClosedState(this);
                break;
            case 2:
                state = new ClientBasicInitiatedState(this);
                break;
            case 3:
                state = new BypassLocalAcceptedState(this);
                break;
            case 4:
                state = new BypassRemoteAcceptedState(this);
                break;
            case 5:
                state = new BasicConnectedState(this);
                break;
            case 6:
                state = new AdvancedInitiatedState(this);
                break;
            case 7:
                state = new AdvancedLocalAcceptState(this);
                break;
            case 8:
                state = new AdvancedRemoteAcceptState(this);
                break;
            case 9:
                state = new AdvancedConnectedState(this);
                break;
        }
        // Overwrites any null entry for the same key, so the next lookup for that type takes the
        // reset path.
        stateCache.put(type, state);
        return state;
    }

    @Override
    public final boolean handleMessage(@NonNull Message msg) {
        // The handler only runs posted Runnables, so it handles no messages of its own and returns
        // false for every message.
        return false;
    }

    @Override
    public final boolean dispatch(final StateInfo info) {
        // Posting to a looper whose thread is gone or missing would be lost, so the event is
        // refused with false before any work is queued.
        if (handler == null || handler.getLooper() == null || handler.getLooper().getThread() == null ? true : !handler.getLooper().getThread().isAlive()) {
            Logger2.warn("LevelAppBypassWorkflow", "intercept looper dead already");
            return false;
        }
        // Each known state code posts its work and returns true at once; the result says only
        // whether the event was queued, not whether it succeeded. Unknown codes return false.
        switch (info.state) {
            case 7:
                this.handler.post(new LevelAcceptRunnable(this, info, 1));
                return true;
            case 12:
                // REMOTE_ACCEPT: level 1 is the basic link, any other the advanced one.
                this.handler.post(() -> {
                    if (((Integer) info.getExtra(2, "connLevel")) == 1) {
                        currentState.retry();
                    } else {
                        currentState.stopAll();
                    }
                });
                return true;
            case 13:
                this.handler.post(new DeferredRunnable(this, info, 1));
                return true;
            case 8:
                // LOCAL_REJECT: level 1 rejects the basic link, any other the advanced one.
                this.handler.post(() -> {
                    if (((Integer) info.getExtra(2, "connLevel")) == 1) {
                        currentState.onFinish();
                    } else {
                        currentState.onDisconnected();
                    }
                });
                return true;
            case 14:
                // REMOTE_DISCONNECT_BASIC: a serial number that does not match the basic channel's is dropped.
                this.handler.post(() -> {
                    Logger2.info("LevelAppBypassWorkflow", "handleRemoteDisconnectBasic SerialNumber is " + info.subState);
                    // A zero serial number on either side skips the match; for example a basic
                    // serial of 5 with subState 7 is dropped, but subState 0 goes ahead.
                    if (basicChannel != null && basicChannel.serialNumber != 0 && info.subState != 0 && basicChannel.serialNumber != info.subState) {
                        Logger2.warn("LevelAppBypassWorkflow", "SerialNumber not match,abroat remotedisconnect");
                        return;
                    }
                    currentState.onConnected();
                });
                return true;
            case 15:
                // REMOTE_DISCONNECT_ADVANCED: a serial number that does not match the advanced channel's is dropped.
                this.handler.post(() -> {
                    if (advancedChannel != null && advancedChannel.serialNumber != 0 && info.subState != 0 && advancedChannel.serialNumber != info.subState) {
                        Logger2.warn("LevelAppBypassWorkflow", "SerialNumber not match,abroat remotedisconnect");
                        return;
                    }
                    currentState.onMessage(null);
                });
                return true;
            case 16:
                this.handler.post(new BackgroundTask(this, info));
                return true;
            case 11:
                this.handler.post(new KindedTaskRunnable(this, info, 2));
                return true;
            default:
                return false;
        }
    }

    /**
     * Registers this workflow as the channel's listener for every flag, but only flag 1 or 2
     * stores the channel; any other flag leaves both channel fields unchanged.
     */
    public final void bindChannel(AbstractChannel channel, int flag) {
        channel.listener = this;
        if (flag == 1) {
            basicChannel = channel;
        }
        if (flag == 2) {
            advancedChannel = (ConnectableChannel) channel;
        }
    }

    @Override
    public final void onError(Channel channel, int errorCode) {
        // Only the two station-type advanced channels are handled; errors from other channels are
        // ignored.
        if ((channel instanceof HotspotWifiApSta) || (channel instanceof P2pGoClientChannel)) {
            Logger2.error("LevelHotspot", "channel connect fail");
            EndPoint endPoint = advancedChannel.endPoint;
            if (endPoint != null) {
                callback.removeEndPoint(endPoint);
            }
            EndPoint basicEndPoint = basicChannel != null ? basicChannel.endPoint : null;
            // For a basic peer with device type 5, the peer is sent a level-2 payload such as
            // {"connLevel":…,"serialNumber":7}; the serial number is 0 when no advanced channel is
            // bound.
            if (basicEndPoint != null && basicEndPoint.deviceType == 5) {
                String msgName = EndPointGovernor.getMessageName(7);
                JSONObject jsonObject = new JSONObject();
                int serialNumber;
                if (advancedChannel != null) {
                    serialNumber = advancedChannel.serialNumber;
                } else {
                    serialNumber = 0;
                }
                Logger2.debug("LevelAppBypassWorkflow", StringFormatter.concat(serialNumber, "generateConnLevelPayload serialNumber:"));
                try {
                    jsonObject.put("connLevel", ConnLevel.toName(2));
                    jsonObject.put("serialNumber", serialNumber);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String payload = jsonObject.toString();
                AbstractChannel channelBasic = basicChannel;
                // connectState 2 is the connected value this class checks, so the message goes out
                // over the basic endpoint only while that channel is connected.
                if (channelBasic == null || channelBasic.connectState.get() != 2) {
                    Logger2.error("LevelAppBypassWorkflow", "sendConnectMsg fail > basicChannel is null or disconnected");
                } else {
                    callback.sendMessage(channelBasic.endPoint, msgName, payload == null ? new byte[0] : payload.getBytes());
                }
            }

            // Falls back to the basic level before reporting COMMUNICATION_ERROR, so the caller
            // gets the result after the state has changed.
            handleBasicChannelRecover();
            reportResult(ResultCode.COMMUNICATION_ERROR.getCode());
        }
    }

    @Override
    public final void onConnected(Channel channel) {
        Logger2.info("LevelAppBypassWorkflow", "channelDisconnected");
        // Identity comparisons pick the follow-up task; a channel that is neither bound channel
        // posts nothing.
        if (channel == basicChannel) {
            handler.post(new UwbBleSendTask(this, 2));
        }
        if (channel == advancedChannel) {
            handler.post(new ScanTask(this, 2));
        }
    }

    @Override
    public final void onEndPointReady(final Channel channel, EndPoint endPoint, boolean arg3, boolean arg4, boolean arg5) {
        if (endPoint != null) {
            Logger2.info("LevelAppBypassWorkflow", "channelConnected,discType is " + AppDiscTypeEnum.valueOf(endPoint.discType.getId()));
        } else {
            Logger2.warn("LevelAppBypassWorkflow", "channelConnected,endPoint is null");
        }
        if ((channel instanceof HotspotWifiApSta) || (channel instanceof P2pGoClientChannel)) {
            Logger2.info("LevelHotspot", "Advance connect success by Station.");
            // Identity is verified again only when there is no basic channel, or when the advanced
            // channel's verifyType ranks above the basic one; otherwise the earlier verification
            // covers it.
            if (basicChannel == null || ((ConnectableChannel) channel).verifyType.compareTo(basicChannel.verifyType) > 0) {
                ResultCode code = callback.verifyIdentity(endPoint, ((AbstractChannel) channel).verifyType);
                if (code != ResultCode.GENERAL_SUCCESS) {
                    Logger2.info("LevelAppBypassWorkflow", "WifiSoftStationClientChannel channelConnected, pairAndAuth fail");
                    // A failed verification drops back to the basic level and reports the
                    // verification's own code instead of a generic error.
                    handleBasicChannelRecover();
                    reportResult(code.getCode());
                    return;
                }
            }
            // On success the channel's info JSON becomes the request data, reported as level 2
            // with GENERAL_SUCCESS and the channel's connection info.
            String data = callback.buildRequest(channel.getInfoJson(), null);
            if (callback.getSecurityInfo() != null) {
                callback.getSecurityInfo().onResult(callback.getMode(), callback.getRetryCount(), data, 2, channel.complementConnInfo(new AppConnInfo()), ResultCode.GENERAL_SUCCESS.getCode());
            }
            if (endPoint != null) {
                endPoint.connected = true;
            }
            callback.disconnect(endPoint);
            // The endpoint is stored on the advanced channel before the move to type 9,
            // AdvancedConnectedState, so that state's enter sees it.
            advancedChannel.endPoint = endPoint;
            updateState(currentState, getOrCreateState(9));
        }
    }

    @Override
    public final void setMode(int mode) {
        // Mode 1 stops the basic level and mode 2 the advanced level; other values do nothing.
        if (mode == 1) {
            executeCommand(CMD_STOP_BASIC, Collections.emptyMap());
        }
        if (mode == 2) {
            executeCommand(CMD_STOP_ADVANCED, Collections.emptyMap());
        }
    }

    @Override
    public final void setParams(int securityType, int linkType, int appCommType, int appCommDataType, int role, int mode) {
        String cmd;
        Map<String, Object> map;
        // Link type 1 starts the basic level and 2 the advanced level; any other link type issues
        // no command.
        if (linkType == 1) {
            // This local hides the linkRole field, so a basic start leaves the field unchanged.
            AppLinkRole linkRole = AppLinkRole.fromInt(role);
            Logger2.info("LevelAppBypassWorkflow", "startBasicWorkflow");

            cmd = CMD_START_BASIC;
            map = new HashMap<>();
            map.put(APP_COMM_TYPE, appCommType);
            map.put(APP_COMM_DATA_TYPE, appCommDataType);
            map.put(SERVICE_SECURITY_TYPE, securityType);
            map.put(BASIC_LINK_ROLE, linkRole);
            map.put(MODE, mode);
            executeCommand(cmd, map);
        }
        if (linkType == 2) {
            Logger2.info("LevelAppBypassWorkflow", "startAdvanceWorkflow");

            cmd = CMD_START_ADVANCED;
            map = new HashMap<>();
            map.put(APP_COMM_TYPE, appCommType);
            map.put(APP_COMM_DATA_TYPE, appCommDataType);
            map.put(SERVICE_SECURITY_TYPE, securityType);
            map.put(ADVANCE_LINK_ROLE, role);
            map.put(MODE, mode);

            linkRole = AppLinkRole.fromInt(role);
            executeCommand(cmd, map);
        }

    }

    @Override
    public final void close() {
        Logger2.info("LevelAppBypassWorkflow", "close");
        // Posted, so close runs after any queued state work; the state is stopped and released
        // before its channels are destroyed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger2.info("LevelAppBypassWorkflow", "close start");
                currentState.stop();
                currentState.release();
                AbstractChannel basic = basicChannel;
                if (basic != null) {
                    basic.destroy();
                }
                AbstractChannel advanced = advancedChannel;
                if (advanced != null) {
                    advanced.destroy();
                }
                if (stateCache.size() > 0) {
                    stateCache.clear();
                }
            }
        });
    }

    @Override
    public final int getLinkRole() {
        return linkRole.getValue();
    }

    /**
     * Entering BasicConnectedState always clears its advance callback, so a station callback set
     * by an earlier advanced start does not carry over.
     */
    public final void updateState(WorkflowState cur, final WorkflowState next) {
        Logger2.info("LevelAppBypassWorkflow", "onStateUpdate cur:" + cur + ",next:" + next);
        if (next instanceof BasicConnectedState) {
            Logger2.info("LevelHotspot", "remove register advance support ability.");
            ((BasicConnectedState) next).advanceCallback = null;
        }
        // A transition applies only if cur is still current; a stale caller is logged and ignored.
        // enter runs after the assignment so the new state is already current.
        if (cur == currentState) {
            currentState = next;
            next.enter();
        } else {
            Logger2.error("LevelAppBypassWorkflow", "illegal state update!");
        }
    }

    /**
     * 基本链路仍连接时回退到基本链路已连接状态，并断开高级链路
     */
    public final void handleBasicChannelRecover() {
        // Returns to type 5, BasicConnectedState, only while the basic channel reports connected;
        // in either case the advanced channel is then disconnected if bound.
        if (basicChannel != null && basicChannel.connectState.get() == 2) {

            final WorkflowState target = getOrCreateState(5);
            updateState(currentState, target);
        } else {
            Logger2.error("LevelHotspot", "getBasicChannel error, check it.");
        }

        if (advancedChannel != null) {
            advancedChannel.disconnect();
        } else {
            Logger2.error("LevelHotspot", "getAdvancedChannel error.");
        }
    }

    /**
     * 根据当前状态以及传入命令执行对应子动作
     * <p>
     * 该方法实现单条链路的流程编排
     *
     * @param cmd 命令
     */
    public final boolean executeCommand(@NonNull String cmd, @NonNull Map<String, Object> params) {
        Logger2.debug(TAG, "executeCommand ".concat(cmd));
        // The state is captured now, so posted work runs on this object even if currentState
        // changes before it executes.
        final WorkflowState state = currentState;
        if (cmd.equals(CMD_START_BASIC)) {
            final int service = (int) params.get(SERVICE_SECURITY_TYPE);
            final int type = (int) params.get(APP_COMM_TYPE);
            final int appCommDataType = (int) params.get(APP_COMM_DATA_TYPE);
            final AppLinkRole role = (AppLinkRole) params.get(BASIC_LINK_ROLE);
            // The other keys must be present, because unboxing a missing value fails, but MODE is
            // optional and defaults to 0.
            final int mode = params.containsKey(MODE) ? (int) params.get(MODE) : 0; // 默认值
            handler.post(() -> state.
                    startBasic(service, type, appCommDataType, role, mode));
            return true;
        } else if (cmd.equals(CMD_STOP_BASIC)) {
            handler.post(state::release);
            return true;
        } else if (cmd.equals(CMD_START_ADVANCED)) {

            // The advanced level needs Wi-Fi; with it off, the error is reported at once and
            // nothing is posted.
            if (!WifiGovernorCommon.isWifiEnabled()) {
                reportResult(ResultCode.COMMUNICATION_ERROR.getCode());
                return false;

            }
            final int serviceType = (int) params.get(SERVICE_SECURITY_TYPE);
            final int commType = (int) params.get(APP_COMM_TYPE);
            final int appCommDataType = (int) params.get(APP_COMM_DATA_TYPE);
            int advanceLinkRole = (int) params.get(ADVANCE_LINK_ROLE);

            // 通过STA建立高级链路时，先检查STA是否已被占用
            if (advanceLinkRole == ChannelConstants.initiatorRole && state instanceof BasicConnectedState && commType == 8) {
                WifiGovernor governor = MiConnectService.instance.wifiGovernor;
                if (governor != null) {
                    StationManager manager = governor.stationManager;
                    // A non-null station state machine counts as the STA being in use, so the link
                    // is rejected with WLAN_CHANNEL_OCCUPIED.
                    if (manager != null && manager.stateMachine != null) {
                        Logger2.info(TAG, "Sta is in used, ingore this link.");
                        reportResult(ResultCode.WLAN_CHANNEL_OCCUPIED.getCode());
                        return false;
                    }
                }
                Logger2.info("LevelHotspot", "client advance role by station");
                ((BasicConnectedState) state).advanceCallback = new StaAdvanceSupport();
            } else if (state instanceof BasicConnectedState) {
                // For any other advanced start from BasicConnectedState, the callback is cleared
                // on the handler thread, before the posted startAdvanced runs.
                handler.post(() -> ((BasicConnectedState) state).advanceCallback = null);
            }
            final AppLinkRole role = AppLinkRole.fromInt(advanceLinkRole);
            handler.post(() -> state.startAdvanced(serviceType, commType, appCommDataType, role));
            return true;
        } else if (cmd.equals(CMD_STOP_ADVANCED)) {
            handler.post(state::stop);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends an empty JSON object "{}" and a new AppConnInfo as a level-2 result carrying the given
     * code; with no security info the result is only logged.
     */
    public final void reportResult(int code) {
        if (callback.getSecurityInfo() != null) {
            JSONObject jsonObject = new JSONObject();
            callback.getSecurityInfo().onResult(callback.getMode(), callback.getRetryCount(), jsonObject.toString(), 2, new AppConnInfo(), code);
        } else {
            Logger2.error(TAG, "getCallback error.");
        }
    }

    /**
     * Implemented by the numbered states from getOrCreateState; the workflow calls these methods
     * from commands, dispatch events and channel callbacks.
     */
    public interface WorkflowState {
        boolean startBasic(int service, int type, int appCommDataType, AppLinkRole role, int mode);

        boolean startAdvanced(int service, int type, int appCommDataType, AppLinkRole role);

        void enter();

        void onReady();

        void onTimeout();

        void onPairing();

        void onError();

        void onStart();

        void onConnected();

        void onDisconnected();

        void onMessage(String dataString);

        void retry();

        void stop();

        void release();

        /**
         * Returns the object that getOrCreateState hands out on a cache hit.
         */
        WorkflowState reset();

        void onFinish();

        void stopAll();

        void onPaired();

        void onPairingFailed();
    }
}
