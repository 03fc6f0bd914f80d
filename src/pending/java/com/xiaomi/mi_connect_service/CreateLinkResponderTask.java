/*
 * Builds out-of-band link information for a local server and returns it, tagged with requestId,
 * through the server's AppDiscoveryCallback. Work happens only when type is 1. The server must
 * exist and have a callback, or the request gets no reply. The task first checks support:
 * GO-always-on needs capability bit 4 and DeviceConstants.tvGoSupported. Without it, the device
 * must be type 5 with a hotspot configuration. Capability bit 8 is then preferred over bit 4.
 * Under bit 4, if the group owner is not up yet, the task waits once on goCreateLock before
 * building. An empty or null build result is reported as CREATE_OOB_INFO_ERROR with an empty
 * string.
 */
package com.xiaomi.mi_connect_service;

import android.text.TextUtils;

import appserver.LocalAppServer;
import callback.AppDiscoveryCallback;
import wifi.governor.LocalHotspotManager;
import app.ble3.Logger2;
import util.OobInfoBuilder;
import app.ble3.DeviceConstants;

public final class CreateLinkResponderTask implements Runnable {

    public final MiConnectService.AppManagerStub handle;
    public final int type;
    public final int serverId;
    public final int requestId;

    public CreateLinkResponderTask(MiConnectService.AppManagerStub handle, int type, int serverId, int requestId) {
        this.handle = handle;
        this.type = type;
        this.serverId = serverId;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        // This starts true and is cleared when bit 4 is missing or tvGoSupported is false, which
        // routes the request to the hotspot check below.
        boolean goAlwaysOnSupported = true;
        // Other type values do nothing and never call back.
        if (type == 1) {
            Logger2.debug("MiConnectService", "createLinkResponder by server");
            MiConnectService service = handle.service;
            MiConnectService instance = MiConnectService.instance;
            LocalAppServer server = service.getServerApp(serverId);
            if (server != null) {
                AppDiscoveryCallback callback = server.callback;
                // Without a callback no result can be delivered, so the request ends after
                // logging.
                if (callback == null) {
                    Logger2.error("LocalAppServer", "createOobInfo beforce not init.");
                } else {
                    if ((server.capabilities & 4) == 0 || !DeviceConstants.tvGoSupported) {
                        Logger2.debug("LocalAppServer", "not support go always on.");
                        goAlwaysOnSupported = false;
                    }
                    if (goAlwaysOnSupported) {
                        Logger2.debug("LocalAppServer", "isSupportGoAlwaysOn.");
                    } else {
                        // Without GO always-on, only device type 5 with an active soft AP can answer
                        if (DeviceConstants.deviceType != 5 || LocalHotspotManager.getInstance(server.context).getHotspotConfig() == null) {
                            Logger2.error("LocalAppServer", "isSoftApEnabled = false!!!");
                            Logger2.error("LocalAppServer", "createOobInfo failed!!!");
                            callback.onOobInfoCreated(requestId, ResultCode.CREATE_OOB_INFO_NOT_SUPPORT.getCode(), "");
                            return;
                        }
                        Logger2.debug("LocalAppServer", "isAutomotiveSupportOn.");
                    }
                    Logger2.debug("LocalAppServer", "handleOobServerRequest");
                    int capabilities = server.capabilities;
                    String createOobInfo;
                    // Bit 8 wins when both are set. For example, capabilities 12 (8+4) builds with
                    // 8. Capabilities 0 can reach here on device type 5 and ends as an error.
                    if ((capabilities & 8) != 0) {
                        createOobInfo = OobInfoBuilder.build(serverId, server, 8);
                    } else if ((capabilities & 4) != 0) {
                        // If the group owner already exists, the info is built at once with no
                        // wait.
                        if (server.isGoCreated()) {
                            Logger2.debug("LocalAppServer", "createLinkResponder by tv go OOB");
                            createOobInfo = OobInfoBuilder.build(serverId, server, 4);
                        } else {
                            // Give the group owner up to 3 seconds to come up, then retry once
                            long currentTimeMillis = System.currentTimeMillis();
                            synchronized (server.goCreateLock) {
                                try {
                                    // The wait can end early when something notifies goCreateLock.
                                    // An interruption is only printed, and the code still rechecks
                                    // isGoCreated.
                                    server.goCreateLock.wait(3000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The elapsed wait in milliseconds is logged to show how long
                            // group-owner creation took.
                            Logger2.debug("LocalAppServer",
                                    com.google.common.collect.z_2.b(System.currentTimeMillis() - currentTimeMillis,
                                    "Wait Go Create time : "));
                            if (server.isGoCreated()) {
                                Logger2.debug("LocalAppServer", "createOobInfo oob info again");
                                createOobInfo = OobInfoBuilder.build(serverId, server, 4);
                            } else {
                                createOobInfo = null;
                            }
                        }
                    } else {
                        createOobInfo = null;
                    }
                    // isEmpty covers both null and "", so a failed build and an empty string both
                    // become CREATE_OOB_INFO_ERROR.
                    if (TextUtils.isEmpty(createOobInfo)) {
                        ResultCode code = ResultCode.CREATE_OOB_INFO_ERROR;
                        callback.onOobInfoCreated(requestId, code.getCode(), "");
                    } else {
                        ResultCode code = ResultCode.GENERAL_SUCCESS;
                        callback.onOobInfoCreated(requestId, code.getCode(), createOobInfo);
                    }
                }
            } else {
                // When the server is missing, no callback runs and the requester gets no answer.
                Logger2.error("MiConnectService", "Not find responderServer");
            }
        }
    }
}
