/*
 * Provides the NFC transport for the connection service, built on the shared NfcMessagePublisher.
 * The constructor wires an NfcDiscovery, an NfcAdvertising and an NfcAttributeManager. The
 * BaseGovernor overrides delegate to these three parts to start discovery, start advertising, and
 * read, write, notify, store and clear attributes, while many other overrides return fixed values.
 * startBackgroundDiscovery registers all three parts and the session receivers, and deinit undoes
 * those registrations and clears the background flag. Attribute reads and writes run one at a time
 * under the SerialTaskHolder lock.
 */
package com.xiaomi.mi_connect_service.nfc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;
import app.nfc2.NfcControllerFactory;
import app.nfc2.NfcMessagePublisher;
import app.proto2.SerialTaskHolder;

import com.ixleria.wifi.aware.StringAppendHelper;
import com.xiaomi.mi_connect_service.AdvertisingManager;
import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.BaseGovernor;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.DiscoveryManager;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.IntArrayCallback;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.MiConnectCallback;
import com.xiaomi.mi_connect_service.MiConnectListener;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.ResultCode;

import java.util.HashMap;
import java.util.HashSet;

import nfc.NfcAdvPresenter;
import nfc.NfcAdvReceiver;
import nfc.attribute.NfcAttributeManager;
import nfc.session.NfcMessageDispatcher;
import nfc.session.NfcSession;
import nfc.session.NfcSessionRegistry;
import nfc.session.OnOffSessionPresenter;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ParcelCreator"})
public class NfcGovernor extends BaseGovernor {
    public NfcAttributeManager attributeManager;
    public NfcAdvertising advertising;
    public NfcDiscovery discovery;
    public Context context;

    /**
     * Builds discovery, advertising and the attribute manager on the one NfcMessagePublisher; the
     * writer is the TV's (1) in primary mode, else the phone's (2), as ProtoSendHelper picks it.
     */
    public NfcGovernor() {
        context = MyApplication.getContext();
        NfcMessagePublisher publisher = NfcMessagePublisher.NfcMessagePublisherHolder.INSTANCE;
        NfcAdvPresenter presenter = new NfcAdvPresenter();
        // The presenter's fields are set by hand here, so its lists and locks exist before
        // discovery.init registers on it.
        presenter.context = context;
        presenter.listeners = new HashSet();
        presenter.listenerLock = new Object();
        presenter.registerLock = new Object();
        presenter.receiver = new NfcAdvReceiver(presenter);
        // Discovery gets a back reference to this governor, which each found endpoint receives
        // through setGovernor.
        discovery = new NfcDiscovery();
        discovery.governor = this;
        discovery.scanner = presenter;
        discovery.registry = publisher;
        advertising = new NfcAdvertising();
        // All three publisher roles point at the same singleton, so deinit removes the advertising
        // from each list of one publisher.
        advertising.listenerPublisher = advertising.statePublisher = advertising.dataPublisher = publisher;
        advertising.operationListener = NfcControllerFactory.NfcControllerFactoryHolder.INSTANCE.getController(DeviceConstants.isPrimaryMode() ? 1 : 2);
        attributeManager = new NfcAttributeManager(this, publisher, publisher);
    }

    // No parcel state is written: writeToParcel is empty and describeContents reports no special
    // contents.
    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public final int getType() {
        return 0;
    }

    // Starts discovery for apps by setting shouldScanForApp. If a listener is set, it reports
    // success for mode 4 with the data's app ids, or with an empty array when there are none.
    // Returns 0 whether or not a listener is set.
    @Override
    public final int parseAdvData(MiConnectAdvData advData) {
        NfcDiscovery nfcDiscovery = this.discovery;
        Logger2.debug("NfcDiscovery", "---startDiscovery---shouldScanBack:" + nfcDiscovery.shouldScanBack + " shouldScanForApp" + nfcDiscovery.shouldScanForApp);
        nfcDiscovery.shouldScanForApp = true;
        MiConnectListener callback = nfcDiscovery.callback;
        if (callback != null) {
            if (advData.getApps() != null) {
                int[] apps = advData.getApps();
                int code = ResultCode.START_DISCOVERY_SUCCESS.getCode();
                ((DiscoveryManager.DiscoveryListener2) callback).onDiscoveryResult(4, code, apps);
            } else {
                int[] apps = new int[0];
                int code = ResultCode.START_DISCOVERY_SUCCESS.getCode();
                ((DiscoveryManager.DiscoveryListener2) callback).onDiscoveryResult(4, code, apps);
            }
        }
        return 0;
    }

    // Starts advertising for MiConnectAdvDataNfc data and returns 0 on success and -1 otherwise.
    // Any other data type gives -1 with nothing stored.
    @Override
    public final int getAdvPriority(MiConnectAdvData advData) {
        Logger2.info("NfcGovernor", "startAdvertising");
        if (advData instanceof MiConnectAdvDataNfc) {
            NfcAdvertising nfcAdvertising = this.advertising;
            MiConnectAdvDataNfc nfcAdvData = (MiConnectAdvDataNfc) advData;
            Logger2.verbose("NfcAdvertising", "startAdvertising adv:" + nfcAdvData);
            synchronized (nfcAdvertising.advLock) {
                // The data is stored before the blocked check, so it is kept even when advertising
                // does not start.
                nfcAdvertising.advData = nfcAdvData;
            }
            if (nfcAdvertising.advertisingBlocked) {
                // A blocked start only records the failed state; the advertising callback is not
                // called.
                nfcAdvertising.state = NfcAdvertising.AdvertisingState.START_ADVERTISING_FAIL;
            } else {
                if (nfcAdvertising.doStartAdvertising(nfcAdvData)) {
                    IntArrayCallback callback = nfcAdvertising.advertisingCallback;
                    ResultCode code = ResultCode.START_ADVERTISING_SUCCESS;
                    if (callback != null) {
                        callback.onData(nfcAdvData.getApps(), 4, code.getCode());
                    }
                    return 0;
                }
                IntArrayCallback callback = nfcAdvertising.advertisingCallback;
                ResultCode code = ResultCode.START_ADVERTISING_ERROR;
                if (callback != null) {
                    callback.onData(nfcAdvData.getApps(), 4, code.getCode());
                }
            }
            return -1;
        }
        return -1;
    }

    // Reads an attribute synchronously through the attribute manager. A null endpoint returns -1
    // without taking the lock; any other endpoint is not passed on.
    @Override
    public final int handleRequest(ConnectionInfo2 attr, EndPoint endPoint) {
        NfcAttributeManager manager = this.attributeManager;
        Logger2.debug("NfcAttributeManager", "readAttribute");
        int result;
        if (endPoint != null) {
            SerialTaskHolder.getInstance();
            Logger2.debug("NfcAttributeManager", "readAttribute ready to getLock");
            Object lock = SerialTaskHolder.getInstance().lock;
            Logger2.debug("NfcAttributeManager", "readAttribute ready lock geted");
            // The shared lock serializes this read with the writes in handleConnect. The counter
            // is raised before the sync call and lowered after it, so it is nonzero while one
            // runs.
            synchronized (lock) {
                SerialTaskHolder.getInstance().counter.getAndAdd(1);
                result = manager.readAttributeSync(attr);
                Logger2.info("NfcAttributeManager", "readAttributeSync result :" + result);
                SerialTaskHolder.getInstance().counter.getAndDecrement();
            }
        } else {
            Logger2.error("NfcAttributeManager", "endPoint or attr is null");
            result = -1;
        }
        return result;
    }

    // Writes an attribute synchronously under the same lock and counter as handleRequest. Here the
    // endpoint goes to writeAttributeSync as given, null included.
    @Override
    public final int handleConnect(ConnectionInfo2 attr, EndPoint endPoint) {
        NfcAttributeManager manager = this.attributeManager;
        Logger2.debug("NfcAttributeManager", "writeAttribute");
        SerialTaskHolder.getInstance();
        synchronized (SerialTaskHolder.getInstance().lock) {
            SerialTaskHolder.getInstance().counter.getAndAdd(1);
            int result = manager.writeAttributeSync(attr, endPoint);
            SerialTaskHolder.getInstance().counter.getAndDecrement();
            return result;
        }
    }

    // Only logs and returns 0; no notification state changes.
    @Override
    public final int handleSecurity(ConnectionInfo2 attr, EndPoint endPoint) {
        Logger2.debug("NfcAttributeManager", "unsetAttributeNotification: ");
        return 0;
    }

    // Marks an attribute for notification. If an attribute with the same uuid was added through
    // getScore, its payload replaces the one in attr, and attr then becomes the manager's
    // notifyPullAttr. Returns -1 only for a null endpoint.
    @Override
    public final int handlePairing(ConnectionInfo2 attr, EndPoint endPoint) {
        NfcAttributeManager manager = this.attributeManager;
        int result = 0;
        Logger2.debug("NfcAttributeManager", "notifyAttribute");
        if (endPoint != null) {
            HashMap attributes = manager.attrs;
            // reuse the stored value of an attribute with the same id
            synchronized (manager.attrsLock) {
                ConnectionInfo2 stored = (ConnectionInfo2) attributes.get(attr.uuid);
                if (stored != null) {
                    attr.payload = stored.payload;
                }
            }
            // The manager keeps only the latest attr here, so a later call replaces it.
            manager.notifyPullAttr = attr;
        } else {
            Logger2.error("NfcAttributeManager", "endPoint or bonjourService or attr is null");
            result = -1;
        }
        return result;
    }

    // Only logs and returns 0; no notification state changes.
    @Override
    public final int checkConnectable(ConnectionInfo2 attr, EndPoint endPoint) {
        Logger2.debug("NfcAttributeManager", "setAttributeNotification: ");
        return 0;
    }

    @Override
    public final int processResult(int result, EndPoint endPoint) {
        return 0;
    }

    // Adds an attribute keyed by uuid, and a second attribute with the same uuid replaces the
    // first. Always returns 0.
    @Override
    public final int getScore(ConnectionInfo2 attr) {
        NfcAttributeManager manager = this.attributeManager;
        Logger2.debug("NfcAttributeManager", "addAttribute: attr " + attr.uuid);
        synchronized (manager.attrsLock) {
            manager.attrs.put(attr.uuid, attr);
            return 0;
        }
    }

    // Removes all attributes stored by getScore and returns 0.
    @Override
    public final int getStatus() {
        NfcAttributeManager manager = this.attributeManager;
        synchronized (manager.attrsLock) {
            manager.attrs.clear();
            return 0;
        }
    }

    // Reports whether NFC can be used. It is always true when NFC is simulated; otherwise it is
    // whether the system lists the NFC hardware feature.
    @Override
    public final boolean isRunning() {
        boolean result;
        if (DeviceConstants.isNfcSimulated()) {
            result = true;
        } else {
            result = context.getPackageManager().hasSystemFeature("android.hardware.nfc");
        }
        Logger2.info("NfcGovernor", StringAppendHelper.appendBoolean("isAvailable ", result));
        return result;
    }

    // The listener receives the discovery results from parseAdvData and the found and lost reports
    // from NfcDiscovery. It must be a DiscoveryManager.DiscoveryListener2.
    @Override
    public final void setListener(MiConnectListener listener) {
        discovery.callback = listener;
    }

    // The background flag is set only when background scanning is enabled. Registration of
    // advertising, discovery, the attribute receiver and the session starts (a read tag's NFC
    // message, a field on) that reset NfcSession's indexes happens either way. init() ignores
    // repeat calls.
    public final void startBackgroundDiscovery() {
        if (DeviceConstants.isBackgroundScanEnabled()) {
            NfcDiscovery nfcDiscovery = this.discovery;
            Logger2.debug("NfcDiscovery", "---startBackgroundDiscovery---shouldScanBack:" + nfcDiscovery.shouldScanBack + " shouldScanForApp" + nfcDiscovery.shouldScanForApp);
            nfcDiscovery.shouldScanBack = true;
        }
        this.advertising.register();
        this.discovery.init();
        this.attributeManager.registerReceiver();
        for (NfcSessionRegistry registry : new NfcSessionRegistry[]{new NfcMessageDispatcher(), new OnOffSessionPresenter()}) {
            registry.addListener(NfcSession.SingletonHolder.INSTANCE);
            registry.start();
        }
    }

    // Undoes startBackgroundDiscovery in three steps (discovery, then advertising, then the
    // attribute manager), each under its own lock. The discovery and attribute steps do nothing
    // when that part is not registered. It ends by clearing the background flag and leaves
    // shouldScanForApp as it is.
    public final void deinit() {
        NfcDiscovery nfcDiscovery = this.discovery;
        // Uses the same monitor as NfcDiscovery.init, so the two cannot interleave.
        synchronized (nfcDiscovery) {
            Logger2.debug("NfcDiscovery", "deinit");
            if (nfcDiscovery.initialized) {
                // Unregisters only when NFC is not simulated, matching init, which registers only
                // in that case.
                if (!DeviceConstants.isNfcSimulated()) {
                    NfcAdvPresenter presenter = (NfcAdvPresenter) nfcDiscovery.scanner;
                    synchronized (presenter.listenerLock) {
                        presenter.listeners.remove(nfcDiscovery);
                    }
                    ((NfcMessagePublisher) nfcDiscovery.registry).removeStateCallback(nfcDiscovery);
                    ((NfcAdvPresenter) nfcDiscovery.scanner).release();
                }
                nfcDiscovery.initialized = false;
            }
        }
        NfcAdvertising nfcAdvertising = this.advertising;
        NfcMessagePublisher listenerPublisher = (NfcMessagePublisher) nfcAdvertising.listenerPublisher;
        synchronized (listenerPublisher.connectionLock) {
            listenerPublisher.connectionCallbacks.remove(nfcAdvertising);
        }
        ((NfcMessagePublisher) nfcAdvertising.statePublisher).removeStateCallback(nfcAdvertising);
        NfcMessagePublisher dataPublisher = (NfcMessagePublisher) nfcAdvertising.dataPublisher;
        synchronized (dataPublisher.dataLock) {
            dataPublisher.dataListeners.remove(nfcAdvertising);
        }
        NfcOperationListener operationListener = nfcAdvertising.operationListener;
        if (operationListener != null) {
            // The controller is handed the advertising object at the end of its unregistration.
            operationListener.onAdvertisingBound(nfcAdvertising);
        }
        NfcAttributeManager manager = this.attributeManager;
        synchronized (manager) {
            if (manager.started) {
                NfcMessagePublisher managerPublisher = (NfcMessagePublisher) manager.registry;
                synchronized (managerPublisher.dataLock) {
                    managerPublisher.dataListeners.remove(manager);
                }
                ((NfcMessagePublisher) manager.registrar).removeStateCallback(manager);
                // quitSafely lets messages already due on the receive thread finish before the
                // thread stops.
                manager.recvThread.quitSafely();
                manager.started = false;
            }
        }
        NfcDiscovery currentDiscovery = this.discovery;
        Logger2.debug("NfcDiscovery", "---stopBackgroundDiscovery---shouldScanBack:" + currentDiscovery.shouldScanBack + " shouldScanForApp" + currentDiscovery.shouldScanForApp);
        currentDiscovery.shouldScanBack = false;
    }

    @Override
    public final int stopDiscovery() {
        // Clears only the app scan flag; background discovery continues until deinit.
        this.discovery.stopDiscovery();
        return 0;
    }

    @Override
    public final int stopAdvertising() {
        return this.advertising.stopAdvertising();
    }

    @Override
    public final boolean updateEndPoint(EndPoint bonjourService, EndPoint endPoint) {
        // Only an update between two NFC endpoints reaches BaseGovernor; any other pair is refused
        // with false.
        if (bonjourService instanceof NfcEndPoint && endPoint instanceof NfcEndPoint) {
            return super.updateEndPoint(bonjourService, endPoint);
        }
        Logger2.error("NfcGovernor", "-update-endPoint not from nfc,reject!");
        return false;
    }

    @Override
    public final int estimateDistance(EndPoint endPoint) {
        // Marks the endpoint as not connected and returns 0.
        endPoint.connected = false;
        return 0;
    }

    @Override
    public final int getMode() {
        // Mode 4 matches the mode passed in the discovery and advertising results.
        return 4;
    }

    @Override
    public final void updateStatus(int status, EndPoint endPoint) {
    }

    public final void onDiscoveryEvent(MiConnectCallback miConnectCallback) {
    }

    // Always false for every result and endpoint.
    @Override
    public final boolean isValidResult(int result, EndPoint endPoint) {
        return false;
    }

    @Override
    public final String toString() {
        return "NfcGovernor";
    }

    // Returns a JSON object with a single commType key, set to the toString() value of
    // COMM_TYPE_NONE. Returns null if building the JSON fails.
    @Override
    public final String getGovernorName() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("commType", AppCommTypeEnum.COMM_TYPE_NONE.toString());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
