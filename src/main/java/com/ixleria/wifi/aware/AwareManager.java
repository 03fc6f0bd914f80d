/*
 * Coordinates Wi-Fi Aware attach, publish/subscribe discovery and data-path connections by sending
 * every request and every result through one Handler that runs on its own HandlerThread. Public
 * methods check state under the object's lock, create the AwareDiscoveryManager and
 * AwareConnManager instances they need on demand, and post a request message. The handler does the
 * work on its thread. MyWifiAwareListener turns callbacks from those managers into result messages
 * on the same queue, and outcomes reach the caller through AwareEventWrapper track calls, some
 * with numeric codes. initHandlerThread must run before any request. When a stop, loss or failure
 * leaves no discovery session, server or client connection, the handler detaches from Aware again.
 */
package com.ixleria.wifi.aware;

import android.content.Context;
import android.net.wifi.aware.PeerHandle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.NonNull;

import com.ixleria.wifi.util.LogHelper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds one attach manager for its whole lifetime. The publish, subscribe, server and client
 * managers are created on demand and dropped again when Aware is disabled.
 */
public class AwareManager {

    /**
     * Service and peer states are numbered in the order a session progresses, so connect() can
     * gate on them with < and >= comparisons. For example, a service at STATUS_AWARE_IDLE (1)
     * fails the "at least PUBLISHED (2)" check and gets 403.
     */
    public static final int STATUS_AWARE_UNKNOWN = 0x00;
    public static final int STATUS_AWARE_IDLE = 0x01;
    public static final int STATUS_AWARE_PUBLISHED = 0x02;
    public static final int STATUS_AWARE_SUBSCRIBED = 0x03;
    public static final int STATUS_AWARE_DISCOVERED = 0x04;
    public static final int STATUS_AWARE_DISCONNECT = 0x05;

    /**
     * connect() returns 407 for a server whose status is 6 or 7, but for a client only when the
     * peer status is exactly 7.
     */
    public static final int STATUS_AWARE_CONNECT = 0x06;
    public static final int STATUS_AWARE_CONNECTED = 0x07;


    /**
     * Message codes for the handler. Codes 0 to 11 are requests, posted by the public methods or
     * by the handler itself for detach and the attach retry. Codes 12 to 37 are results, posted by
     * MyWifiAwareListener or by the handler for early failures and delayed timeouts.
     */
    public static final int MESSAGE_AWARE_ATTACH = 0;
    public static final int MESSAGE_AWARE_DETACH = 1;
    public static final int MESSAGE_AWARE_PUBLISH = 2;
    public static final int MESSAGE_AWARE_UPDATE_PUBLISH = 3;
    public static final int MESSAGE_AWARE_STOP_PUBLISH = 4;
    public static final int MESSAGE_AWARE_SUBSCRIBE = 5;
    public static final int MESSAGE_AWARE_UPDATE_SUBSCRIBE = 6;
    public static final int MESSAGE_AWARE_STOP_SUBSCRIBE = 7;
    public static final int MESSAGE_AWARE_CREATE_SERVER = 8;
    public static final int MESSAGE_AWARE_CONNECT = 9;
    public static final int MESSAGE_AWARE_DESTROY_SERVER = 10;
    public static final int MESSAGE_AWARE_DISCONNECT = 11;
    public static final int MESSAGE_AWARE_ATTACH_SUCCESS = 12;
    public static final int MESSAGE_AWARE_ATTACH_FAILURE = 13;
    public static final int MESSAGE_AWARE_PUBLISH_SUCCESS = 14;
    public static final int MESSAGE_AWARE_PUBLISH_FAILED = 15;
    /**
     * Timeout codes are only ever scheduled with sendMessageDelayed and cancelled with
     * removeMessages. Handling one puts the handler into inactive mode.
     */
    public static final int MESSAGE_AWARE_PUBLISH_TIMEOUT = 16;
    public static final int MESSAGE_AWARE_PUBLISH_STOPPED = 17;
    public static final int MESSAGE_AWARE_SUBSCRIBE_SUCCESS = 18;
    public static final int MESSAGE_AWARE_SUBSCRIBE_FAILED = 19;
    public static final int MESSAGE_AWARE_SUBSCRIBE_TIMEOUT = 20;
    public static final int MESSAGE_AWARE_SUBSCRIBE_STOPPED = 21;
    public static final int MESSAGE_AWARE_DISCOVERY_SUCCESS = 22;
    public static final int MESSAGE_AWARE_DISCOVERY_TIMEOUT = 23;
    public static final int MESSAGE_AWARE_SERVICE_LOST = 24;
    public static final int MESSAGE_AWARE_PUBLISH_UPDATE_SUCCESS = 25;
    public static final int MESSAGE_AWARE_SUBSCRIBE_UPDATE_SUCCESS = 26;
    public static final int MESSAGE_AWARE_SERVER_CONNECT_SUCCESS = 27;
    public static final int MESSAGE_AWARE_CLIENT_CONNECT_SUCCESS = 28;
    public static final int MESSAGE_AWARE_SERVER_CONNECT_FAILURE = 29;
    public static final int MESSAGE_AWARE_CLIENT_CONNECT_FAILURE = 30;
    public static final int MESSAGE_AWARE_SERVER_CONNECT_TIMEOUT = 31;
    public static final int MESSAGE_AWARE_CLIENT_CONNECT_TIMEOUT = 32;
    public static final int MESSAGE_AWARE_SERVER_CONNECTION_LOST = 33;
    public static final int MESSAGE_AWARE_CLIENT_CONNECTION_LOST = 34;
    public static final int MESSAGE_AWARE_NETWORK_DESTROYED = 35;
    public static final int MESSAGE_AWARE_DESTROYED_OR_CANCELED = 36;
    public static final int MESSAGE_AWARE_DISABLED = 37;

    /**
     * Built once in the constructor and never replaced or cleared, unlike the four managers below.
     */
    private final AwareAttachManager mAwareAttachManager;
    private final Context mContext;
    private final AwareEventWrapper mAwareEventWrapper;
    /**
     * Created by the first publish() and set to null again when Aware is disabled, which is why
     * most handler paths null-check it.
     */
    private AwareDiscoveryManager mPublishManager;
    /**
     * Created by the first subscribe() and set to null again on disable, like the publish manager.
     */
    private AwareDiscoveryManager mSubscribeManager;
    /**
     * Server-side connection manager, created in connect() from the publish manager with argument
     * 0.
     */
    private AwareConnManager mAwareServerConnManager;
    /**
     * Client-side connection manager, created in connect() from the subscribe manager with
     * argument 1.
     */
    private AwareConnManager mAwareClientConnManager;
    /**
     * After deInitHandlerThread these fields still point at the quit thread and its handler until
     * initHandlerThread replaces them. Messages posted in between are not processed.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    // pending discovery requests (0 = publish, 1 = subscribe), handled once attached
    private final CopyOnWriteArrayList<Integer> mDiscoveryHandleList = new CopyOnWriteArrayList<>();
    /**
     * One listener instance is shared with every manager. Each of its callbacks only posts a
     * message, so all results are handled on the handler thread.
     */
    private final MyWifiAwareListener mWifiAwareListener = new MyWifiAwareListener();
    /**
     * Allows exactly one automatic attach retry. It is cleared by the first failure and set again
     * by a success or after the second failure has been reported.
     */
    private boolean mRetryAttach = true;
    /**
     * Set to false by any publish, subscribe or connect timeout. While it is false, late successes
     * are torn down instead of reported, and the next message of any other kind turns it back on.
     */
    private boolean mHandlerActive = true;
    /**
     * Prevents a second thread from being started. update, stop, connect and disconnect return 401
     * while it is false.
     */
    private boolean mHandlerIsInited = false;

    /**
     * Only the attach manager is built here and the handler thread is not started.
     * initHandlerThread must be called before publish or subscribe, because those post to mHandler
     * directly.
     */
    public AwareManager(Context context, AwareEventWrapper awareEventWrapper) {
        mContext = context;
        mAwareEventWrapper = awareEventWrapper;
        mAwareAttachManager = new AwareAttachManager(mContext, mWifiAwareListener);
    }

    /**
     * Maps a STATUS_AWARE_* value to a log label. Values outside 0 to 7 fall to the default, so 9
     * gives "Unknown status: 9".
     */
    public static String awareStatusToString(int status) {
        switch (status) {
            case STATUS_AWARE_UNKNOWN:
                return "UNKNOWN";
            case STATUS_AWARE_IDLE:
                return "AWARE_IDLE";
            case STATUS_AWARE_PUBLISHED:
                return "AWARE_PUBLISHED";
            case STATUS_AWARE_SUBSCRIBED:
                return "AWARE_SUBSCRIBED";
            case STATUS_AWARE_DISCOVERED:
                return "AWARE_DISCOVERED";
            case STATUS_AWARE_DISCONNECT:
                return "AWARE_DISCONNECT";
            case STATUS_AWARE_CONNECT:
                return "AWARE_CONNECT";
            case STATUS_AWARE_CONNECTED:
                return "AWARE_CONNECTED";
            default:
                return "Unknown status: " + status;

        }
    }

    /**
     * Labels each MESSAGE_AWARE_* code for the log line the handler writes for every message.
     * Unmapped codes, such as 40, log as "Unknown message: 40".
     */
    private String messageToString(int message) {
        switch (message) {
            case MESSAGE_AWARE_ATTACH:
                return "AWARE_ATTACH";
            case MESSAGE_AWARE_DETACH:
                return "AWARE_DETACH";
            case MESSAGE_AWARE_PUBLISH:
                return "AWARE_PUBLISH";
            case MESSAGE_AWARE_UPDATE_PUBLISH:
                return "AWARE_UPDATE_PUBLISH";
            case MESSAGE_AWARE_STOP_PUBLISH:
                return "AWARE_STOP_PUBLISH";
            case MESSAGE_AWARE_SUBSCRIBE:
                return "AWARE_SUBSCRIBE";
            case MESSAGE_AWARE_UPDATE_SUBSCRIBE:
                return "AWARE_UPDATE_SUBSCRIBE";
            case MESSAGE_AWARE_STOP_SUBSCRIBE:
                return "AWARE_STOP_SUBSCRIBE";
            case MESSAGE_AWARE_CREATE_SERVER:
                return "AWARE_CREATE_SERVER";
            case MESSAGE_AWARE_CONNECT:
                return "AWARE_CONNECT";
            case MESSAGE_AWARE_DESTROY_SERVER:
                return "AWARE_DESTROY_SERVER";
            case MESSAGE_AWARE_DISCONNECT:
                return "AWARE_DISCONNECT";
            case MESSAGE_AWARE_ATTACH_SUCCESS:
                return "AWARE_ATTACH_SUCCESS";
            case MESSAGE_AWARE_ATTACH_FAILURE:
                return "AWARE_ATTACH_FAILURE";
            case MESSAGE_AWARE_PUBLISH_SUCCESS:
                return "AWARE_PUBLISH_SUCCESS";
            case MESSAGE_AWARE_PUBLISH_FAILED:
                return "AWARE_PUBLISH_FAILED";
            case MESSAGE_AWARE_PUBLISH_TIMEOUT:
                return "AWARE_PUBLISH_TIMEOUT";
            case MESSAGE_AWARE_PUBLISH_STOPPED:
                return "AWARE_PUBLISH_STOPPED";
            case MESSAGE_AWARE_SUBSCRIBE_SUCCESS:
                return "AWARE_SUBSCRIBE_SUCCESS";
            case MESSAGE_AWARE_SUBSCRIBE_FAILED:
                return "AWARE_SUBSCRIBE_FAILED";
            case MESSAGE_AWARE_SUBSCRIBE_TIMEOUT:
                return "AWARE_SUBSCRIBE_TIMEOUT";
            case MESSAGE_AWARE_SUBSCRIBE_STOPPED:
                return "AWARE_SUBSCRIBE_STOPPED";
            case MESSAGE_AWARE_DISCOVERY_SUCCESS:
                return "AWARE_DISCOVERY_SUCCESS";
            case MESSAGE_AWARE_DISCOVERY_TIMEOUT:
                return "AWARE_DISCOVERY_TIMEOUT";
            case MESSAGE_AWARE_SERVICE_LOST:
                return "AWARE_SERVICE_LOST";
            case MESSAGE_AWARE_PUBLISH_UPDATE_SUCCESS:
                return "AWARE_PUBLISH_UPDATE_SUCCESS";
            case MESSAGE_AWARE_SUBSCRIBE_UPDATE_SUCCESS:
                return "AWARE_SUBSCRIBE_UPDATE_SUCCESS";
            case MESSAGE_AWARE_SERVER_CONNECT_SUCCESS:
                return "AWARE_SERVER_CONNECT_SUCCESS";
            case MESSAGE_AWARE_CLIENT_CONNECT_SUCCESS:
                return "AWARE_CLIENT_CONNECT_SUCCESS";
            case MESSAGE_AWARE_SERVER_CONNECT_FAILURE:
                return "AWARE_SERVER_CONNECT_FAILURE";
            case MESSAGE_AWARE_CLIENT_CONNECT_FAILURE:
                return "AWARE_CLIENT_CONNECT_FAILURE";
            case MESSAGE_AWARE_SERVER_CONNECT_TIMEOUT:
                return "AWARE_SERVER_CONNECT_TIMEOUT";
            case MESSAGE_AWARE_CLIENT_CONNECT_TIMEOUT:
                return "AWARE_CLIENT_CONNECT_TIMEOUT";
            case MESSAGE_AWARE_SERVER_CONNECTION_LOST:
                return "AWARE_SERVER_CONNECTION_LOST";
            case MESSAGE_AWARE_CLIENT_CONNECTION_LOST:
                return "AWARE_CLIENT_CONNECTION_LOST";
            case MESSAGE_AWARE_NETWORK_DESTROYED:
                return "AWARE_NETWORK_DESTROYED";
            case MESSAGE_AWARE_DESTROYED_OR_CANCELED:
                return "AWARE_DESTROYED_OR_CANCELED";
            case MESSAGE_AWARE_DISABLED:
                return "AWARE_DISABLED";
            default:
                return "Unknown message: " + message;

        }
    }

    /**
     * Builds the handler on mHandlerThread's looper, so handleMessage runs on that thread and
     * messages are processed one at a time in queue order. The thread must already be started when
     * this is called.
     */
    private Handler createMessageHandler() {
        return new Handler(mHandlerThread.getLooper()) {
            // Latest configs seen in ATTACH messages, kept inside the handler so only the handler
            // thread reads or writes them. They are replayed once attach succeeds, and the next
            // ATTACH of the same kind overwrites them.
            private AwareDiscoveryConfig mAwarePublishConfig = null;
            private AwareDiscoveryConfig mAwareSubscribeConfig = null;
            @Override
            public void handleMessage(@NonNull Message msg) {
                LogHelper.i(messageToString(msg.what));

                // Inactive mode follows a timeout. A success that arrives afterwards is undone
                // rather than reported, and a stop only triggers a detach check without a stopped
                // event. Any other message reactivates the handler and then continues into the
                // normal switch below.
                if (!mHandlerActive) {
                    LogHelper.i("handler is not active");
                    switch (msg.what) {
                        case MESSAGE_AWARE_PUBLISH_SUCCESS:
                            // A publish that completes after its timeout was already reported as
                            // failed is withdrawn again.
                            getPublishManager().dePublish((AwareDiscoveryConfig) msg.obj);
                            return;
                        case MESSAGE_AWARE_SUBSCRIBE_SUCCESS:
                        // Both a late subscribe start and a late discovery are undone by stopping
                        // the subscribe session.
                        case MESSAGE_AWARE_DISCOVERY_SUCCESS:
                            getSubscribeManager().deSubscribe((AwareDiscoveryConfig) msg.obj);
                            return;
                        case AwareManager.MESSAGE_AWARE_CLIENT_CONNECT_SUCCESS:
                            // Late connection successes are torn down on the same manager that
                            // requested them.
                            getClientConnManager().disconnectNetwork((AwareConnConfig) msg.obj);
                            return;
                        case AwareManager.MESSAGE_AWARE_SERVER_CONNECT_SUCCESS:
                            getServerConnManager().disconnectNetwork((AwareConnConfig) msg.obj);
                            return;
                        case MESSAGE_AWARE_PUBLISH_STOPPED:
                        case MESSAGE_AWARE_SUBSCRIBE_STOPPED:
                            // Detaches directly instead of posting MESSAGE_AWARE_DETACH, and only
                            // when nothing else is still in use.
                            if (getAttachManager().isAttached() && isManagerNeedDetach()) {
                                getAttachManager().awareDetach();
                            }
                            return;
                        default:
                            LogHelper.i("make handler active");
                            mHandlerActive = true;
                            break;
                    }
                }

                switch (msg.what) {
                    case MESSAGE_AWARE_ATTACH:
                        // The retry posted after an attach failure carries no config, so the
                        // stored configs stay as they were. Otherwise the config is stored by kind
                        // for replay.
                        AwareDiscoveryConfig awareConfig = (AwareDiscoveryConfig) msg.obj;
                        if (awareConfig != null) {
                            if (awareConfig.isAwarePublish()) {
                                mAwarePublishConfig = awareConfig;
                            } else {
                                mAwareSubscribeConfig = awareConfig;
                            }
                        }
                        // The publish or subscribe itself does not start here; it waits for
                        // MESSAGE_AWARE_ATTACH_SUCCESS.
                        getAttachManager().awareAttach();
                        break;
                    case MESSAGE_AWARE_DETACH:
                        getAttachManager().awareDetach();
                        break;
                    case MESSAGE_AWARE_PUBLISH:
                        awareConfig = (AwareDiscoveryConfig) msg.obj;
                        // A null config, a missing publish manager or a refused publish() all
                        // become a PUBLISH_FAILED message handled later on this thread. That path
                        // reports 410 and may detach.
                        if (awareConfig == null || getPublishManager() == null
                                || !getPublishManager().publish(awareConfig)) {
                            obtainMessage(MESSAGE_AWARE_PUBLISH_FAILED, awareConfig).sendToTarget();
                            break;
                        }
                        // The timeout is armed only for a positive discovery timeout.
                        // PUBLISH_SUCCESS cancels it; otherwise it fires after that many
                        // milliseconds.
                        if (awareConfig.getDiscoveryTimeout() > 0) {
                            sendMessageDelayed(obtainMessage(MESSAGE_AWARE_PUBLISH_TIMEOUT, awareConfig),
                                    awareConfig.getDiscoveryTimeout());
                        }
                        break;
                    case AwareManager.MESSAGE_AWARE_UPDATE_PUBLISH:
                        // Update and stop requests are ignored if the publish manager was dropped
                        // after the request was posted, for example by a disable message queued in
                        // between.
                        if (getPublishManager() != null) {
                            getPublishManager().updatePublish((AwareDiscoveryConfig) msg.obj);
                        }
                        break;
                    case AwareManager.MESSAGE_AWARE_STOP_PUBLISH:
                        if (getPublishManager() != null) {
                            getPublishManager().dePublish((AwareDiscoveryConfig) msg.obj);
                        }
                        break;
                    // Mirrors the publish branch, using SUBSCRIBE_FAILED (reported as 411) and
                    // SUBSCRIBE_TIMEOUT.
                    case MESSAGE_AWARE_SUBSCRIBE:
                        awareConfig = (AwareDiscoveryConfig) msg.obj;
                        if (awareConfig == null || getSubscribeManager() == null
                                || !getSubscribeManager().subscribe(awareConfig)) {
                            obtainMessage(MESSAGE_AWARE_SUBSCRIBE_FAILED, awareConfig).sendToTarget();
                            break;
                        }
                        if (awareConfig.getDiscoveryTimeout() > 0) {
                            sendMessageDelayed(obtainMessage(MESSAGE_AWARE_SUBSCRIBE_TIMEOUT, awareConfig),
                                    awareConfig.getDiscoveryTimeout());
                        }
                        break;
                    case AwareManager.MESSAGE_AWARE_UPDATE_SUBSCRIBE:
                        // Like the publish counterparts, subscribe updates and stops do nothing
                        // once the subscribe manager has been dropped.
                        if (getSubscribeManager() != null) {
                            getSubscribeManager().updateSubscribe((AwareDiscoveryConfig) msg.obj);
                        }
                        break;
                    case AwareManager.MESSAGE_AWARE_STOP_SUBSCRIBE:
                        if (getSubscribeManager() != null) {
                            getSubscribeManager().deSubscribe((AwareDiscoveryConfig) msg.obj);
                        }
                        break;
                    // Server side of a data path. A null config, a missing server manager or a
                    // refused network request is reported at once as connect failure 414, with no
                    // detach check.
                    case MESSAGE_AWARE_CREATE_SERVER:
                        AwareConnConfig connConfig = (AwareConnConfig) msg.obj;
                        if (connConfig == null || getServerConnManager() == null
                                || !getServerConnManager().requestNetwork(connConfig)) {
                            getEventWrapper().trackOnConnectFail(connConfig, 414);
                            break;
                        }
                        // A positive connect timeout arms SERVER_CONNECT_TIMEOUT, which a server
                        // success or failure cancels.
                        if (connConfig.getConnectTimeout() > 0) {
                            sendMessageDelayed(obtainMessage(MESSAGE_AWARE_SERVER_CONNECT_TIMEOUT, connConfig),
                                    connConfig.getConnectTimeout());
                        }
                        break;
                    // Client side, the same as the server branch but using the client manager and
                    // CLIENT_CONNECT_TIMEOUT.
                    case MESSAGE_AWARE_CONNECT:
                        connConfig = (AwareConnConfig) msg.obj;
                        if (connConfig == null || getClientConnManager() == null
                                || !getClientConnManager().requestNetwork(connConfig)) {
                            getEventWrapper().trackOnConnectFail(connConfig, 414);
                            break;
                        }
                        if (connConfig.getConnectTimeout() > 0) {
                            sendMessageDelayed(obtainMessage(MESSAGE_AWARE_CLIENT_CONNECT_TIMEOUT, connConfig),
                                    connConfig.getConnectTimeout());
                        }
                        break;
                    // Tearing down a server returns its service to STATUS_AWARE_PUBLISHED so
                    // connect() accepts it again. connConfig is dereferenced without a check, so
                    // the message must carry a config, which disconnect() always supplies.
                    case AwareManager.MESSAGE_AWARE_DESTROY_SERVER:
                        connConfig = (AwareConnConfig) msg.obj;
                        if (getServerConnManager() != null) {
                            getServerConnManager().disconnectNetwork(connConfig);
                        }
                        if (getPublishManager() != null) {
                            getPublishManager().setServiceStatus(
                                    connConfig.getServiceName(), AwareManager.STATUS_AWARE_PUBLISHED);
                        }
                        break;
                    // Tearing down a client sets the peer back to STATUS_AWARE_DISCOVERED, the
                    // minimum connect() requires for a new client request.
                    case AwareManager.MESSAGE_AWARE_DISCONNECT:
                        connConfig = (AwareConnConfig) msg.obj;
                        if (getClientConnManager() != null) {
                            getClientConnManager().disconnectNetwork(connConfig);
                        }
                        if (getSubscribeManager() != null) {
                            getSubscribeManager().setPeerStatus(getSubscribeManager().getPeerHandle(connConfig.getPeerId()),
                                    AwareManager.STATUS_AWARE_DISCOVERED);
                        }
                        break;
                    // Replays pending discovery requests against the stored configs. The list's
                    // iterator is a snapshot, so removing entries inside the loop is allowed, and
                    // remove(handle) drops the first equal Integer. At most one publish and one
                    // subscribe are posted. With pending [0, 0, 1], the first 0 posts PUBLISH and
                    // leaves [0, 1]; the second 0 finds publish already handled and breaks, so [0,
                    // 1] stays queued.
                    case AwareManager.MESSAGE_AWARE_ATTACH_SUCCESS:
                        mRetryAttach = true;
                        LogHelper.i("mDiscoveryHandleList start: " + mDiscoveryHandleList);
                        boolean handlePublish = false;
                        boolean handleSub = false;
                        for (Integer handle : mDiscoveryHandleList) {
                            if (handle == 0) {
                                if (handlePublish) {
                                    LogHelper.e("publish is already handling");
                                    break;
                                }
                                obtainMessage(MESSAGE_AWARE_PUBLISH, mAwarePublishConfig).sendToTarget();
                                handlePublish = true;
                            } else if (handle == 1) {
                                if (handleSub) {
                                    LogHelper.e("subscribe is already handling");
                                    break;
                                }
                                obtainMessage(MESSAGE_AWARE_SUBSCRIBE, mAwareSubscribeConfig).sendToTarget();
                                handleSub = true;
                            } else {
                                LogHelper.e("unknown handle: " + handle);
                            }
                            // A break skips this removal, so skipped entries wait for the next
                            // attach success or final attach failure.
                            getDiscoveryHandleList().remove(handle);
                        }
                        LogHelper.i("mDiscoveryHandleList end: " + mDiscoveryHandleList);
                        break;
                    // The first failure schedules one attach retry after 300 ms. A second
                    // consecutive failure reports 409 once per pending entry, using the stored
                    // configs, and empties the list. Pending [0, 1, 0], for example, yields two
                    // publish failures and one subscribe failure.
                    case AwareManager.MESSAGE_AWARE_ATTACH_FAILURE:
                        if (mRetryAttach) {
                            // The retry message has no config, so the ATTACH branch keeps the
                            // configs stored by the original request.
                            sendEmptyMessageDelayed(MESSAGE_AWARE_ATTACH, 300);
                            mRetryAttach = false;
                        } else {
                            mRetryAttach = true;
                            for (Integer handle : mDiscoveryHandleList) {
                                if (handle == 0) {
                                    getEventWrapper().trackOnPublishFailed(mAwarePublishConfig,
                                            409);
                                } else if (handle == 1) {
                                    getEventWrapper().trackOnSubscribeFailed(mAwareSubscribeConfig,
                                            409);
                                } else {
                                    LogHelper.e("unknown handle: " + handle);
                                }
                                getDiscoveryHandleList().remove(handle);
                            }
                        }
                        break;
                    case AwareManager.MESSAGE_AWARE_PUBLISH_SUCCESS:
                        // Cancels every pending publish timeout, whatever config it carries,
                        // because removeMessages matches only the message code.
                        removeMessages(MESSAGE_AWARE_PUBLISH_TIMEOUT);
                        getEventWrapper().trackOnPublishStarted((AwareDiscoveryConfig) msg.obj);
                        break;
                    // There is no break from here through STOPPED. A timeout first marks the
                    // handler inactive, then shares the failure path (cancel the timeout, report
                    // 410), which shares the stopped path's detach check.
                    case AwareManager.MESSAGE_AWARE_PUBLISH_TIMEOUT:
                        mHandlerActive = false;
                    case MESSAGE_AWARE_PUBLISH_FAILED:
                        getHandler().removeMessages(MESSAGE_AWARE_PUBLISH_TIMEOUT);
                        getEventWrapper().trackOnPublishFailed((AwareDiscoveryConfig) msg.obj,
                                410);
                    case AwareManager.MESSAGE_AWARE_PUBLISH_STOPPED:
                        // Only a real STOPPED message reports the stop; the timeout and failure
                        // paths arrive here only for the detach check.
                        if (msg.what == MESSAGE_AWARE_PUBLISH_STOPPED) {
                            getEventWrapper().trackOnPublishStopped((AwareDiscoveryConfig) msg.obj);
                        }
                        // Detach is posted rather than called, so it runs after any messages
                        // already queued.
                        if (getAttachManager().isAttached() && isManagerNeedDetach()) {
                            sendEmptyMessage(MESSAGE_AWARE_DETACH);
                        }
                        break;
                    // A started subscribe cancels its subscribe timeout. For a positive timeout it
                    // arms a second window of the same length for finding a peer, which
                    // DISCOVERY_SUCCESS cancels.
                    case AwareManager.MESSAGE_AWARE_SUBSCRIBE_SUCCESS:
                        removeMessages(MESSAGE_AWARE_SUBSCRIBE_TIMEOUT);
                        awareConfig = (AwareDiscoveryConfig) msg.obj;
                        getEventWrapper().trackOnSubscribeStarted(awareConfig);
                        if (awareConfig.getDiscoveryTimeout() > 0) {
                            sendMessageDelayed(obtainMessage(MESSAGE_AWARE_DISCOVERY_TIMEOUT, msg.obj),
                                    awareConfig.getDiscoveryTimeout());
                        }
                        break;
                    // Same chain as publish: timeout goes inactive, failure reports 411, and both
                    // end in the stopped path's detach check.
                    case AwareManager.MESSAGE_AWARE_SUBSCRIBE_TIMEOUT:
                        mHandlerActive = false;
                    case AwareManager.MESSAGE_AWARE_SUBSCRIBE_FAILED:
                        getHandler().removeMessages(MESSAGE_AWARE_SUBSCRIBE_TIMEOUT);
                        getEventWrapper().trackOnSubscribeFailed((AwareDiscoveryConfig) msg.obj,
                                411);
                    case AwareManager.MESSAGE_AWARE_SUBSCRIBE_STOPPED:
                        if (msg.what == MESSAGE_AWARE_SUBSCRIBE_STOPPED) {
                            getEventWrapper().trackOnSubscribeStopped((AwareDiscoveryConfig) msg.obj);
                        }
                        if (getAttachManager().isAttached() && isManagerNeedDetach()) {
                            sendEmptyMessage(MESSAGE_AWARE_DETACH);
                        }
                        break;
                    case AwareManager.MESSAGE_AWARE_DISCOVERY_SUCCESS:
                        removeMessages(MESSAGE_AWARE_DISCOVERY_TIMEOUT);
                        getEventWrapper().trackOnServiceDiscovered((AwareDiscoveryConfig) msg.obj);
                        break;
                    // Firing does nothing here, apart from reactivating an inactive handler
                    // through the check above. It matters only as a pending message that
                    // DISCOVERY_SUCCESS removes.
                    case AwareManager.MESSAGE_AWARE_DISCOVERY_TIMEOUT:
                        break;
                    // A lost service is reported, and because it may end the last use of Aware,
                    // the detach check follows.
                    case AwareManager.MESSAGE_AWARE_SERVICE_LOST:
                        getEventWrapper().trackOnServiceLost((AwareDiscoveryConfig) msg.obj);
                        if (getAttachManager().isAttached() && isManagerNeedDetach()) {
                            sendEmptyMessage(MESSAGE_AWARE_DETACH);
                        }
                        break;
                    case MESSAGE_AWARE_PUBLISH_UPDATE_SUCCESS:
                        getEventWrapper().trackOnPublishUpdated((AwareDiscoveryConfig) msg.obj);
                        break;
                    // An updated subscribe is reported and, for a positive timeout, arms another
                    // DISCOVERY_TIMEOUT just like a fresh subscribe.
                    case MESSAGE_AWARE_SUBSCRIBE_UPDATE_SUCCESS:
                        awareConfig = (AwareDiscoveryConfig) msg.obj;
                        getEventWrapper().trackOnSubscribeUpdated(awareConfig);
                        if (awareConfig.getDiscoveryTimeout() > 0) {
                            sendMessageDelayed(obtainMessage(MESSAGE_AWARE_DISCOVERY_TIMEOUT, msg.obj),
                                    awareConfig.getDiscoveryTimeout());
                        }
                        break;
                    // Server and client successes each cancel only their own kind of connect
                    // timeout before reporting the connection.
                    case MESSAGE_AWARE_SERVER_CONNECT_SUCCESS:
                        removeMessages(MESSAGE_AWARE_SERVER_CONNECT_TIMEOUT);
                        getEventWrapper().trackOnConnectSuccess((AwareConnConfig) msg.obj);
                        break;
                    case MESSAGE_AWARE_CLIENT_CONNECT_SUCCESS:
                        removeMessages(MESSAGE_AWARE_CLIENT_CONNECT_TIMEOUT);
                        getEventWrapper().trackOnConnectSuccess((AwareConnConfig) msg.obj);
                        break;
                    // Connect timeouts go inactive and share the failure path below. The message
                    // code decides which timeout kind to cancel, and both sides report 415 before
                    // the detach check.
                    case MESSAGE_AWARE_SERVER_CONNECT_TIMEOUT:
                    case MESSAGE_AWARE_CLIENT_CONNECT_TIMEOUT:
                        mHandlerActive = false;
                    case MESSAGE_AWARE_SERVER_CONNECT_FAILURE:
                    case MESSAGE_AWARE_CLIENT_CONNECT_FAILURE:
                        if (msg.what == MESSAGE_AWARE_SERVER_CONNECT_TIMEOUT
                                || msg.what == MESSAGE_AWARE_SERVER_CONNECT_FAILURE) {
                            removeMessages(MESSAGE_AWARE_SERVER_CONNECT_TIMEOUT);
                        } else {
                            removeMessages(MESSAGE_AWARE_CLIENT_CONNECT_TIMEOUT);
                        }
                        getEventWrapper().trackOnConnectFail((AwareConnConfig) msg.obj, 415);
                        if (getAttachManager().isAttached() && isManagerNeedDetach()) {
                            sendEmptyMessage(MESSAGE_AWARE_DETACH);
                        }
                        break;
                    // A lost connection on either side is reported with code 0, then detach is
                    // considered.
                    case MESSAGE_AWARE_SERVER_CONNECTION_LOST:
                    case MESSAGE_AWARE_CLIENT_CONNECTION_LOST:
                        getEventWrapper().trackOnDisconnect((AwareConnConfig) msg.obj,
                                0);
                        if (getAttachManager().isAttached() && isManagerNeedDetach()) {
                            sendEmptyMessage(MESSAGE_AWARE_DETACH);
                        }
                        break;
                    // A destroyed network is reported with code 0 and followed by the same detach
                    // check.
                    case MESSAGE_AWARE_NETWORK_DESTROYED:
                        getEventWrapper().trackOnNetworkDestroyed((AwareConnConfig) msg.obj,
                                0);
                        if (getAttachManager().isAttached() && isManagerNeedDetach()) {
                            sendEmptyMessage(MESSAGE_AWARE_DETACH);
                        }
                        break;
                    // Carries no config and reports nothing; it only runs the detach check.
                    case MESSAGE_AWARE_DESTROYED_OR_CANCELED:
                        if (getAttachManager().isAttached() && isManagerNeedDetach()) {
                            sendEmptyMessage(MESSAGE_AWARE_DETACH);
                        }
                        break;
                    // Quits this handler's own thread first, which discards every message still
                    // queued, including pending timeouts. The current message still completes.
                    // Then every manager's maps are cleared and the managers dropped, pending
                    // discovery requests are forgotten, and the disable is reported.
                    // initHandlerThread must run again before new requests.
                    case MESSAGE_AWARE_DISABLED:
                        deInitHandlerThread();
                        if (getServerConnManager() != null) {
                            getServerConnManager().clearMapAndResetFlag();
                            clearServerConnManager();
                        }
                        if (getClientConnManager() != null) {
                            getClientConnManager().clearMapAndResetFlag();
                            clearClientConnManager();
                        }
                        if (getPublishManager() != null) {
                            getPublishManager().clearMapAndResetFlag();
                            clearPublishManager();
                        }
                        if (getSubscribeManager() != null) {
                            getSubscribeManager().clearMapAndResetFlag();
                            clearSubscribeManager();
                        }
                        getDiscoveryHandleList().clear();
                        getEventWrapper().trackOnAwareDisabled();
                        break;
                    default:
                        LogHelper.i("not handler");
                        break;
                }
            }
        };
    }

    private AwareAttachManager getAttachManager() {
        return mAwareAttachManager;
    }

    private AwareConnManager getClientConnManager() {
        return mAwareClientConnManager;
    }

    private AwareConnManager getServerConnManager() {
        return mAwareServerConnManager;
    }

    private AwareEventWrapper getEventWrapper() {
        return mAwareEventWrapper;
    }

    private CopyOnWriteArrayList<Integer> getDiscoveryHandleList() {
        return mDiscoveryHandleList;
    }

    private Handler getHandler() {
        return mHandler;
    }

    private AwareDiscoveryManager getPublishManager() {
        return mPublishManager;
    }

    private AwareDiscoveryManager getSubscribeManager() {
        return mSubscribeManager;
    }

    private boolean isManagerNeedDetach() {
        return isNeedDetach();
    }

    /**
     * The clear methods only null a field; the disable path first empties the manager's maps with
     * clearMapAndResetFlag. A dropped discovery manager makes update, stop, connect and disconnect
     * return 401 until publish() or subscribe() creates a new one.
     */
    private void clearClientConnManager() {
        mAwareClientConnManager = null;
    }

    private void clearServerConnManager() {
        mAwareServerConnManager = null;
    }

    private void clearPublishManager() {
        mPublishManager = null;
    }

    private void clearSubscribeManager() {
        mSubscribeManager = null;
    }

    /**
     * True only when all three counts are zero or below, meaning nothing still needs the attach
     * session. With one publish session and no networks it returns false, and the handler stays
     * attached.
     */
    private boolean isNeedDetach() {
        int discoverySessionNum = getDiscoverySessionNum();
        int serverNum = getServerNum();
        int connectedNum = getConnectedNum();
        LogHelper.i("discoverySessionNum: " + discoverySessionNum + ", serverNum: " + serverNum
                + ", connectedNum: " + connectedNum);
        return discoverySessionNum <= 0 && serverNum <= 0 && connectedNum <= 0;
    }

    /**
     * Sums sessions from both discovery managers and treats a missing manager as 0. For example, 1
     * publish and 2 subscribe sessions give 3.
     */
    private int getDiscoverySessionNum() {
        int num = 0;
        if (mPublishManager != null) {
            num += mPublishManager.getPublishSessionNum();
        }
        if (mSubscribeManager != null) {
            num += mSubscribeManager.getSubscribeSessionNum();
        }
        return num;
    }

    /**
     * Servers are counted through the server connection manager, giving 0 when it does not exist.
     */
    private int getServerNum() {
        int serverNum = 0;
        if (mAwareServerConnManager != null) {
            serverNum = mAwareServerConnManager.getServerNum();
        }
        return serverNum;
    }

    /**
     * Counts client data paths only; server-side ones are counted by getServerNum.
     */
    private int getConnectedNum() {
        int connectedNum = 0;
        if (mAwareClientConnManager != null) {
            connectedNum = mAwareClientConnManager.getClientConnectNum();
        }
        return connectedNum;
    }

    /**
     * Starts the handler thread once; later calls return early while mHandlerIsInited is true. The
     * check and the creation share the object's lock, the same lock the public synchronized
     * methods use, so two concurrent callers cannot start two threads.
     */
    public void initHandlerThread() {
        LogHelper.i("init handler thread");
        synchronized (this) {
            if (mHandlerIsInited) {
                return;
            }
            // The thread is started before createMessageHandler so that its looper exists when the
            // handler binds to it.
            mHandlerThread = new HandlerThread("AwareManager");
            mHandlerThread.start();

            mHandler = createMessageHandler();
            mHandlerIsInited = true;
        }
    }

    /**
     * Quitting the looper drops queued and delayed messages, including pending timeouts. The
     * thread and handler fields keep pointing at the old objects until initHandlerThread replaces
     * them.
     */
    public void deInitHandlerThread() {
        LogHelper.i("deinit handler thread");
        synchronized (this) {
            if (mHandlerThread != null) {
                mHandlerThread.quit();
                mHandlerIsInited = false;
            }
        }
    }

    /**
     * Always returns 0; the outcome arrives later as a track event. When not attached, the config
     * travels in MESSAGE_AWARE_ATTACH and the publish starts only from ATTACH_SUCCESS; otherwise
     * MESSAGE_AWARE_PUBLISH is posted at once.
     */
    public synchronized int publish(@NonNull AwareDiscoveryConfig awareConfig) {
        LogHelper.i("publish");
        if (mPublishManager == null) {
            mPublishManager = new AwareDiscoveryManager(mContext, mWifiAwareListener, mAwareAttachManager);
        }
        // The handle is added even when already attached. It then stays pending until the next
        // attach success or final attach failure consumes it.
        mDiscoveryHandleList.add(Integer.valueOf(0));
        if (!mAwareAttachManager.isAttached()) {
            mHandler.obtainMessage(MESSAGE_AWARE_ATTACH, awareConfig).sendToTarget();
        } else {
            mHandler.obtainMessage(MESSAGE_AWARE_PUBLISH, awareConfig).sendToTarget();
        }
        return 0;
    }

    /**
     * Returns 401 if the thread is not running or no publish manager exists since the last
     * disable. Otherwise it returns 0 once the update is queued, and a successful update is
     * reported later through trackOnPublishUpdated.
     */
    public int updatePublish(@NonNull AwareDiscoveryConfig awareConfig) {
        LogHelper.i("update publish");
        synchronized (this) {
            if (!mHandlerIsInited || mPublishManager == null) {
                return 401;
            }
            mHandler.obtainMessage(MESSAGE_AWARE_UPDATE_PUBLISH, awareConfig).sendToTarget();
            return 0;
        }
    }

    /**
     * Follows the same 401 rule as updatePublish. A return of 0 means only that the stop was
     * queued.
     */
    public int dePublish(@NonNull AwareDiscoveryConfig awareConfig) {
        LogHelper.i("de publish");
        synchronized (this) {
            if (!mHandlerIsInited || mPublishManager == null) {
                return 401;
            }
            mHandler.obtainMessage(MESSAGE_AWARE_STOP_PUBLISH, awareConfig).sendToTarget();
            return 0;
        }
    }

    /**
     * Subscribe counterpart of publish(): it queues handle 1, either attaches first or posts
     * MESSAGE_AWARE_SUBSCRIBE at once, and always returns 0.
     */
    public synchronized int subscribe(@NonNull AwareDiscoveryConfig awareConfig) {
        LogHelper.i("subscribe");
        if (mSubscribeManager == null) {
            mSubscribeManager = new AwareDiscoveryManager(mContext, mWifiAwareListener, mAwareAttachManager);
        }
        mDiscoveryHandleList.add(Integer.valueOf(1));
        if (!mAwareAttachManager.isAttached()) {
            mHandler.obtainMessage(MESSAGE_AWARE_ATTACH, awareConfig).sendToTarget();
        } else {
            mHandler.obtainMessage(MESSAGE_AWARE_SUBSCRIBE, awareConfig).sendToTarget();
        }
        return 0;
    }

    /**
     * Returns 401 without a running thread or subscribe manager. A successful update is reported
     * later through trackOnSubscribeUpdated, which also restarts the discovery window.
     */
    public int updateSubscribe(@NonNull AwareDiscoveryConfig awareConfig) {
        LogHelper.i("update subscribe");
        synchronized (this) {
            if (!mHandlerIsInited || mSubscribeManager == null) {
                return 401;
            }
            mHandler.obtainMessage(MESSAGE_AWARE_UPDATE_SUBSCRIBE, awareConfig).sendToTarget();
            return 0;
        }
    }

    /**
     * Follows the same 401 rule as updateSubscribe. A return of 0 means only that the stop was
     * queued.
     */
    public int deSubscribe(@NonNull AwareDiscoveryConfig awareConfig) {
        LogHelper.i("de subscribe");
        synchronized (this) {
            if (!mHandlerIsInited || mSubscribeManager == null) {
                return 401;
            }
            mHandler.obtainMessage(MESSAGE_AWARE_STOP_SUBSCRIBE, awareConfig).sendToTarget();
            return 0;
        }
    }

    /**
     * Validates synchronously and posts work only when it returns 0. Publish side: 401 without a
     * running thread or publish manager, 403 while the service status is below PUBLISHED (2), and
     * 407 if the server manager already reports 6 or more. Subscribe side: 401 likewise, 404 while
     * the peer status is below DISCOVERED (4), and 407 only when the client peer status equals
     * CONNECTED (7).
     */
    public int connect(@NonNull AwareConnConfig awareConfig) {
        LogHelper.i("connect awareConfig: " + awareConfig);
        synchronized (this) {

            if (awareConfig.isAwarePublish()) {
                if (!mHandlerIsInited || mPublishManager == null) {
                    return 401;
                }
                if (mPublishManager.getServiceStatus(awareConfig.getServiceName()) < STATUS_AWARE_PUBLISHED) {
                    LogHelper.i("is not published");
                    return 403;
                }
                // The server manager is created here and the client manager below, each even when
                // the request is then refused with 407.
                if (mAwareServerConnManager == null) {
                    mAwareServerConnManager = new AwareConnManager(mContext, mWifiAwareListener,
                            mPublishManager, 0);
                }
                if (mAwareServerConnManager.getServiceStatus(
                        awareConfig.getServiceName()) >= STATUS_AWARE_CONNECT) {
                    LogHelper.i("is networkRequested");
                    return 407;
                } else {
                    mHandler.obtainMessage(MESSAGE_AWARE_CREATE_SERVER, awareConfig).sendToTarget();
                }
            } else {
                if (!mHandlerIsInited || mSubscribeManager == null) {
                    return 401;
                }
                // The peer id is resolved to the subscribe manager's PeerHandle, which is used for
                // both the discovery status check and the client connection status check.
                PeerHandle peerHandle = mSubscribeManager.getPeerHandle(awareConfig.getPeerId());
                if (mSubscribeManager.getPeerStatus(peerHandle) < STATUS_AWARE_DISCOVERED) {
                    LogHelper.i("is not subscribed");
                    return 404;
                }
                if (mAwareClientConnManager == null) {
                    mAwareClientConnManager = new AwareConnManager(mContext, mWifiAwareListener,
                            mSubscribeManager, 1);
                }
                if (mAwareClientConnManager.getPeerStatus(peerHandle) == STATUS_AWARE_CONNECTED) {
                    LogHelper.i("is connected");
                    return 407;
                } else {
                    mHandler.obtainMessage(MESSAGE_AWARE_CONNECT, awareConfig).sendToTarget();
                }
            }
            return 0;
        }
    }

    /**
     * Returns 401 unless the thread is running and both the relevant connection manager and
     * discovery manager exist. A client disconnect also returns 404 when the subscribe manager has
     * no handle for the peer id. The teardown and status reset happen later on the handler.
     */
    public int disconnect(@NonNull AwareConnConfig awareConfig) {
        LogHelper.i("disconnect awareConfig: " + awareConfig);
        synchronized (this) {
            if (awareConfig.isAwarePublish()) {
                if (!mHandlerIsInited || mAwareServerConnManager == null || mPublishManager == null) {
                    return 401;
                }
                mHandler.obtainMessage(MESSAGE_AWARE_DESTROY_SERVER, awareConfig).sendToTarget();
            } else {
                if (!mHandlerIsInited || mAwareClientConnManager == null || mSubscribeManager == null) {
                    return 401;
                }
                PeerHandle peerHandle = mSubscribeManager.getPeerHandle(awareConfig.getPeerId());
                if (peerHandle == null) {
                    return 404;
                }
                mHandler.obtainMessage(MESSAGE_AWARE_DISCONNECT, awareConfig).sendToTarget();
            }
            return 0;
        }
    }

    /**
     * True if either connection manager counts at least one connection; a missing manager counts
     * as 0. Both sides are queried with getClientConnectNum, so no client manager plus a server
     * manager reporting 1 gives true.
     */
    public boolean hasAwareConnection() {
        int mClientConnectNum = mAwareClientConnManager == null ? 0
                : mAwareClientConnManager.getClientConnectNum();
        int mServerConnectNum = mAwareServerConnManager == null ? 0
                : mAwareServerConnManager.getClientConnectNum();
        LogHelper.i("hasAwareConnection ClientConnectNum:" + mClientConnectNum
                + " ServerConnectNum:" + mServerConnectNum);
        return mClientConnectNum > 0 || mServerConnectNum > 0;
    }

    /**
     * Moves manager callbacks onto the handler thread, so callbacks may arrive on any thread; each
     * method only posts a message. getHandler() is read at call time, so after a re-init callbacks
     * reach the new handler, and while the thread is quit they are not processed.
     */
    public final class MyWifiAwareListener implements IWifiAwareListener  {
        @Override
        public void onAwareAttachSuccess() {
            getHandler().sendEmptyMessage(MESSAGE_AWARE_ATTACH_SUCCESS);
        }

        @Override
        public void onAwareAttachFailure() {
            getHandler().sendEmptyMessage(MESSAGE_AWARE_ATTACH_FAILURE);
        }

        /**
         * Discovery callbacks pass their config through as msg.obj, which the handler casts back
         * and hands to AwareEventWrapper.
         */
        @Override
        public void onPublishSuccess(AwareDiscoveryConfig awareDiscoveryConfig) {
            getHandler().obtainMessage(MESSAGE_AWARE_PUBLISH_SUCCESS, awareDiscoveryConfig).sendToTarget();
        }

        @Override
        public void onPublishFailure(AwareDiscoveryConfig awareDiscoveryConfig) {
            getHandler().obtainMessage(MESSAGE_AWARE_PUBLISH_FAILED, awareDiscoveryConfig).sendToTarget();
        }

        @Override
        public void onPublishStopped(AwareDiscoveryConfig awareDiscoveryConfig) {
            getHandler().obtainMessage(MESSAGE_AWARE_PUBLISH_STOPPED, awareDiscoveryConfig).sendToTarget();
        }

        @Override
        public void onSubscribeSuccess(AwareDiscoveryConfig awareDiscoveryConfig) {
            getHandler().obtainMessage(MESSAGE_AWARE_SUBSCRIBE_SUCCESS, awareDiscoveryConfig).sendToTarget();
        }

        @Override
        public void onSubscribeFailure(AwareDiscoveryConfig awareDiscoveryConfig) {
            getHandler().obtainMessage(MESSAGE_AWARE_SUBSCRIBE_FAILED, awareDiscoveryConfig).sendToTarget();
        }

        @Override
        public void onSubscribeStopped(AwareDiscoveryConfig awareDiscoveryConfig) {
            getHandler().obtainMessage(MESSAGE_AWARE_SUBSCRIBE_STOPPED, awareDiscoveryConfig).sendToTarget();
        }

        @Override
        public void onDiscoverySuccess(AwareDiscoveryConfig awareDiscoveryConfig) {
            getHandler().obtainMessage(MESSAGE_AWARE_DISCOVERY_SUCCESS, awareDiscoveryConfig).sendToTarget();
        }

        @Override
        public void onServiceLost(AwareDiscoveryConfig awareDiscoveryConfig) {
            getHandler().obtainMessage(MESSAGE_AWARE_SERVICE_LOST, awareDiscoveryConfig).sendToTarget();
        }

        @Override
        public void onPublishUpdateSuccess(AwareDiscoveryConfig awareDiscoveryConfig) {
            getHandler().obtainMessage(MESSAGE_AWARE_PUBLISH_UPDATE_SUCCESS, awareDiscoveryConfig).sendToTarget();
        }

        @Override
        public void onSubscribeUpdateSuccess(AwareDiscoveryConfig awareDiscoveryConfig) {
            getHandler().obtainMessage(MESSAGE_AWARE_SUBSCRIBE_UPDATE_SUCCESS, awareDiscoveryConfig).sendToTarget();
        }

        /**
         * Connection results are split by isAwarePublish into server and client codes, so the
         * handler cancels the matching timeout kind.
         */
        @Override
        public void onConnectSuccess(AwareConnConfig connConfig) {
            if (connConfig.isAwarePublish()) {
                getHandler().obtainMessage(MESSAGE_AWARE_SERVER_CONNECT_SUCCESS, connConfig).sendToTarget();
            } else {
                getHandler().obtainMessage(MESSAGE_AWARE_CLIENT_CONNECT_SUCCESS, connConfig).sendToTarget();
            }
        }

        @Override
        public void onConnectFailure(AwareConnConfig connConfig) {
            if (connConfig.isAwarePublish()) {
                getHandler().obtainMessage(MESSAGE_AWARE_SERVER_CONNECT_FAILURE, connConfig).sendToTarget();
            } else {
                getHandler().obtainMessage(MESSAGE_AWARE_CLIENT_CONNECT_FAILURE, connConfig).sendToTarget();
            }
        }

        /**
         * onServiceConnectLost maps to the server code and onPeerConnectLost to the client code;
         * the handler treats both the same.
         */
        @Override
        public void onServiceConnectLost(AwareConnConfig connConfig) {
            getHandler().obtainMessage(MESSAGE_AWARE_SERVER_CONNECTION_LOST, connConfig).sendToTarget();
        }

        @Override
        public void onPeerConnectLost(AwareConnConfig connConfig) {
            getHandler().obtainMessage(MESSAGE_AWARE_CLIENT_CONNECTION_LOST, connConfig).sendToTarget();
        }

        @Override
        public void onNetworkDestroyed(AwareConnConfig connConfig) {
            getHandler().obtainMessage(MESSAGE_AWARE_NETWORK_DESTROYED, connConfig).sendToTarget();
        }

        /**
         * Carries no config, so the handler only runs its detach check.
         */
        @Override
        public void onDestroyedOrCanceled() {
            getHandler().sendEmptyMessage(MESSAGE_AWARE_DESTROYED_OR_CANCELED);
        }

        /**
         * On this message the handler quits its own thread and drops every discovery and
         * connection manager.
         */
        @Override
        public void onAwareDisabled() {
            getHandler().sendEmptyMessage(MESSAGE_AWARE_DISABLED);
        }
    }
}
