/*
 * Turns NFC advertisement packets into found and lost endpoint reports for a discovery listener.
 * init attaches this object as a listener on the NfcAdvPresenter and as a state callback on the
 * publisher. onAdvReceived builds a MiConnectAdvDataNfc and an NfcEndPoint from each packet, keeps
 * the latest pair and reports it as found. onFieldOff reports that last pair as lost. Both reports
 * happen only while shouldScanForApp or shouldScanBack is set, and the listener is cast to
 * DiscoveryManager.DiscoveryListener2, so it must be one.
 */
package com.xiaomi.mi_connect_service.nfc;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;
import app.nfc2.NfcMessagePublisher;

import attribute.AttrOpsBytesUtil;

import com.xiaomi.mi_connect_service.AppIdEnum;
import com.xiaomi.mi_connect_service.DiscoveryManager;
import com.xiaomi.mi_connect_service.DistanceCalculator;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.MiConnectListener;
import com.xiaomi.mi_connect_service.proto.AttributeProto;

import java.nio.ByteBuffer;
import java.util.UUID;

import nfc.AdvCallbacks;
import nfc.NfcAdvPresenter;

public final class NfcDiscovery implements NfcMessagePublisher.NfcStateCallback, AdvCallbacks.AdvListener {
    public MiConnectListener callback;
    public AdvCallbacks scanner;
    /**
     * Last endpoint reported by onAdvReceived. onFieldOff hands it to onEndpointLost, and nothing
     * here clears it.
     */
    public NfcEndPoint endPoint;
    public NfcGovernor governor;
    public MiConnectAdvDataNfc advData;
    public NfcSink registry;
    /**
     * Guards init against repeat registration; NfcGovernor.deinit clears it under this object's
     * monitor.
     */
    public volatile boolean initialized;
    public volatile boolean shouldScanForApp;
    public volatile boolean shouldScanBack;//for background

    /**
     * App ids come from the repeated appIds field when it has entries, otherwise from the apps
     * bytes. A single byte equal to the MI_PLAY id gives just that id, two or more bytes give one
     * id per byte pair, and anything else gives an empty array.
     */
    public static int[] parseAppIds(AttributeProto.AttrAdvData advData) {
        int length;
        int i;
        int nextLength;
        if (advData.getAppIdsList() != null && advData.getAppIdsList().size() > 0) {
            Logger2.debug("NfcDiscovery", "parse appids from appIds");
            length = advData.getAppIdsList().size();
            int[] appsId = new int[length];
            for (i = 0; i < length; i++) {
                appsId[i] = advData.getAppIds(i);
            }
            return appsId;
        } else if (advData.getApps() == null) {
            Logger2.error("NfcDiscovery", "-parseAppIds- both apps and appIds are null");
            return new int[0];
        } else {
            if (advData.getApps().toByteArray().length == 1 && advData.getApps().toByteArray()[0] == AppIdEnum.MI_PLAY.getAppId()) {
                Logger2.debug("NfcDiscovery", "parse appids from apps,come from remote_control");
                return new int[]{AppIdEnum.MI_PLAY.getAppId()};
            } else if (advData.getApps().toByteArray().length >= 2) {
                Logger2.debug("NfcDiscovery", "parse appids from apps,come from tag");
                byte[] bytes = advData.getApps().toByteArray();
                length = 0;
                // An odd byte count loses its last byte; for example, 5 bytes give 2 ids.
                int[] appsId2 = new int[(bytes.length / 2)];
                ByteBuffer allocate = ByteBuffer.allocate(2);
                // two bytes per app id
                for (i = 0; i + 1 < bytes.length; i += 2) {
                    allocate.clear();
                    allocate.put(bytes[i]);
                    allocate.put(bytes[i + 1]);
                    allocate.rewind();
                    nextLength = length + 1;
                    // ByteBuffer reads big-endian and signed, so bytes 0x01,0x02 give 258 and
                    // bytes 0xFF,0xFF give -1.
                    appsId2[length] = allocate.getShort();
                    length = nextLength;
                }
                return appsId2;
            } else {
                Logger2.error("NfcDiscovery", "-parseAppIds- illegal appIds !!!!");
                return new int[0];
            }
        }
    }

    /**
     * Synchronized with deinit on this object. When NFC is simulated nothing is registered, but
     * the object still counts as initialized.
     */
    public final synchronized void init() {
        Logger2.debug("NfcDiscovery", "init");
        if (this.initialized) {
            return;
        }
        if (!DeviceConstants.isNfcSimulated()) {
            ((NfcAdvPresenter) this.scanner).register();
            NfcAdvPresenter presenter = (NfcAdvPresenter) this.scanner;
            synchronized (presenter.listenerLock) {
                presenter.listeners.add(this);
            }
            ((NfcMessagePublisher) this.registry).addStateCallback(this);
        }
        this.initialized = true;
    }

    public final void stopDiscovery() {
        Logger2.debug("NfcDiscovery", "---stopDiscovery---shouldScanBack:" + this.shouldScanBack + " shouldScanForApp" + this.shouldScanForApp);
        // Only the app scan stops. A background scan set by startBackgroundDiscovery keeps
        // onAdvReceived and onFieldOff active.
        this.shouldScanForApp = false;
    }

    @Override
    public final void onAdvReceived(AttributeProto.AttrAdvData advData) {
        MiConnectAdvDataNfc connectAdvDataNfc;
        // Packets that arrive while neither scan flag is set are dropped without building
        // anything.
        if (!this.shouldScanBack && !this.shouldScanForApp) {
            Logger2.info("NfcDiscovery", "--onAdvReceive--不需要处理");
            return;
        }
        // Zipped packets decode their support and current setting lists with toDecodedByteArrays,
        // while unzipped packets use the raw byte arrays. Every other field is copied the same way
        // in both branches.
        if (advData.getZiped()) {
            connectAdvDataNfc = new MiConnectAdvDataNfc(advData.getVersionMajor(), advData.getVersionMinor(), parseAppIds(advData), advData.getFlags().toByteArray(), advData.getName(), advData.getIdHash().toByteArray(), advData.getCommData(), advData.getDeviceType(), (byte) advData.getSecurityMode(), AttrOpsBytesUtil.toByteArrays(advData.getAppsDataList()), AttrOpsBytesUtil.toDecodedByteArrays(advData.getSupportSettingList()), AttrOpsBytesUtil.toDecodedByteArrays(advData.getCurrentSettingList()), advData.getWifiMac());
        } else {
            //把protobuf类AttrAdvData中属性赋值给自定义的“广播包”类。
            connectAdvDataNfc = new MiConnectAdvDataNfc(advData.getVersionMajor(), advData.getVersionMinor(), parseAppIds(advData), advData.getFlags().toByteArray(), advData.getName(), advData.getIdHash().toByteArray(), advData.getCommData(), advData.getDeviceType(), (byte) advData.getSecurityMode(), AttrOpsBytesUtil.toByteArrays(advData.getAppsDataList()), AttrOpsBytesUtil.toByteArrays(advData.getSupportSettingList()), AttrOpsBytesUtil.toByteArrays(advData.getCurrentSettingList()), advData.getWifiMac());
        }
        connectAdvDataNfc.setWiredMac(advData.getWiredMac());
        connectAdvDataNfc.setBtMac(advData.getBtMac());
        Logger2.verbose("NfcDiscovery", "发现广播包 " + connectAdvDataNfc);
        final MiConnectAdvData miConnectAdvData = connectAdvDataNfc;
        // Without a listener the packet is parsed and logged, but neither endPoint nor advData is
        // updated.
        if (this.callback == null) {
        } else {
            Logger2.info("NfcDiscovery", "ready to call mDiscCallback.onEndpointFound");
            Logger2.verbose("NfcDiscovery", "--makeEndPoint-- adv:" + connectAdvDataNfc);
            // Each packet gets a fresh random device id, so NfcDevice equality never matches an
            // endpoint built from an earlier packet.
            NfcEndPoint nfcEndPoint = new NfcEndPoint(new NfcDevice(UUID.randomUUID().toString()));
            nfcEndPoint.name = connectAdvDataNfc.getName();
            nfcEndPoint.setIdHash(connectAdvDataNfc.getIdHash());
            nfcEndPoint.setGovernor(this.governor);
            nfcEndPoint.securityMode = connectAdvDataNfc.getSecurityMode();
            nfcEndPoint.wifiMac = connectAdvDataNfc.getWifiMac();
            nfcEndPoint.versionMajor = connectAdvDataNfc.getVersionMajor();
            nfcEndPoint.versionMinor = connectAdvDataNfc.getVersionMinor();
            nfcEndPoint.deviceType = connectAdvDataNfc.getDeviceType();
            nfcEndPoint.securityMode = connectAdvDataNfc.getSecurityMode();
            int rawDistance = nfcEndPoint.rawDistance;
            // Distance comes from rawDistance as the new endpoint holds it; no signal value is
            // read from the packet.
            nfcEndPoint.distance = DistanceCalculator.rssiToDistance(rawDistance);
            // Stored so that a later onFieldOff can report this pair as lost.
            this.endPoint = nfcEndPoint;
            this.advData = connectAdvDataNfc;
            ((DiscoveryManager.DiscoveryListener2) this.callback).onEndpointFound(nfcEndPoint, miConnectAdvData);
        }
    }

    @Override
    public void onFieldOn() {
    }

    @Override
    public void onFieldOff() {
        Logger2.debug("NfcDiscovery", "--onFieldOff--");
        // Reports the last found endpoint with its app ids. Nothing is sent if no packet has been
        // handled yet (advData is null) or no listener is set.
        if (this.shouldScanForApp || this.shouldScanBack) {
            NfcEndPoint endpoint = this.endPoint;
            MiConnectAdvData data = this.advData;
            MiConnectListener listener = this.callback;
            Logger2.debug("NfcDiscovery", "--notifyLost--callback:" + listener);
            if (listener != null && data != null) {
                int[] appIds = data.getApps();
                ((DiscoveryManager.DiscoveryListener2) listener).onEndpointLost(endpoint, appIds);
            }
            Logger2.debug("NfcDiscovery", "--notifyLost--done");
        }
    }

}
