/*
 * Starts UWB scanning for one requesting package label and, once wake-up has produced measured
 * devices, configures and starts ranging with them. A static list of labels guarded by scanLock
 * decides who does the work: only the request that finds the list empty goes on to touch the
 * hardware, and later requests are just added to the list. After wake-up, the measured list picks
 * one of three paths: no devices, up to 8 devices in one session built from the adapter's static
 * settings, or more than 8 ranged in groups of 8. Registered RangingCallbacks and the optional
 * Handler receive the outcome.
 */
package app.uwb.task;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import app.ble3.Logger2;
import app.frame.NxpUwbAdapter;
import app.frame.NxpUwbAdapter2;
import com.ralvelor.uwb.UwbConfigParameterReturnStatus;
import com.ralvelor.uwb.UwbParameterTLV;
import text.StringFormatter;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import uwb.measure.UwbMeasure;
import uwb3.UwbManager;
import uwb3.UwbParameterSetter;

public final class ScanStartTask implements Runnable {
    public final UwbAdapterManager controller;
    public final int mode;
    public final String packageLabel;
    public final Handler callbackHandler;
    public final int range;
    public final short channel;
    public final int destId;
    public final String waitReg;

    /**
     * destId is filled from _preId, the value that run later logs as appId.
     */
    public ScanStartTask(UwbAdapterManager _controller, int _role, String _label, Handler handler, int _range, short _channel, int _destId, int _preId, String _waitReg) {
        this.controller = _controller;
        this.mode = _role;
        this.packageLabel = _label;
        this.callbackHandler = handler;
        this.range = _range;
        this.channel = _channel;
        this.destId = _preId;
        this.waitReg = _waitReg;
    }

    @Override
    public final void run() {
        UwbAdapterManager uwbAdapterManager = this.controller;
        int role = this.mode;
        String label = this.packageLabel;
        Handler handler = this.callbackHandler;
        int range = this.range;
        short channel = this.channel;
        int preId = this.destId;
        String waitReg = this.waitReg;
        // role is stored before the duplicate check, so even a request that returns early changes
        // it.
        uwbAdapterManager.role = role;
        synchronized (uwbAdapterManager.scanLock) {
            ArrayList m = UwbAdapterManager.scanResults;
            // A label that is already present gets message 4000 and nothing else happens.
            if (m.contains(label)) {
                Logger2.d("UwbController", " startScan package ,already scanning" + label);
                if (handler != null) {
                    handler.sendEmptyMessage(4000);
                }
                return;
            } else if (!m.isEmpty()) {
                m.add(label);
                Logger2.d("UwbController", "Scanning, just add to list" + label);
                return;
            } else {
                Logger2.d("UwbController", " startScan package ,add scanning " + label);
                m.add(label);
            }
        }

        // Only the first requester reaches this point. scanLock is already released, so other
        // requests can queue their labels while the slow start-up runs.
        UwbAdapterManager.wakeUpState = range;
        uwbAdapterManager.firstListPending = true;
        // skipReport set to true makes the loop below run at least once; the single-session path
        // clears it.
        uwbAdapterManager.skipReport = true;
        new SecureRandom();
        NxpUwbAdapter uwbAdapter = uwbAdapterManager.uwbController;
        short localAddr = uwbAdapterManager.localAddress;
        uwbAdapter.getClass();
        // The local address is stored in the static adapter settings before enabling, because the
        // configuration below reads it from there.
        NxpUwbAdapter2.deviceMacAddress = localAddr;
        uwbAdapterManager.uwbController.getClass();
        NxpUwbAdapter.enableUwb();
        uwbAdapterManager.wakeUpDevice(range, channel, false);
        Logger2.log("UwbController", " UWBPERFORMANCE-3-idm-scan-end " + role + " appId " + preId + "projectid "
                + range + "address " + waitReg);
        // measures is read after wakeUpDevice returns, and its size decides which path is taken.
        ArrayList foundDevices = uwbAdapterManager.measurements.measures;
        // With no devices, callbacks get null, then the Handler, if any, gets what 4001 with obj
        // true; message 4000 is not sent on this path.
        if (foundDevices.size() == 0) {
            synchronized (uwbAdapterManager.callbackLock) {
                if (uwbAdapterManager.callbacks.size() != 0) {
                    Iterator it = uwbAdapterManager.callbacks.iterator();
                    while (it.hasNext()) {
                        ((RangingCallback) it.next()).onMeasureResults(null);
                    }
                }
            }
            if (handler != null) {
                Logger2.log("UwbController", "Scan result is empty");
                Message message = Message.obtain();
                message.what = 4001;
                message.obj = true;
                handler.sendMessage(message);
                return;
            }
            return;
        }
        // Sizes are read from foundDevices on every pass, so a list that changes between passes
        // can move the task from one branch to the other.
        while (uwbAdapterManager.skipReport) {
            int n;
            // Up to 8 devices share one session; for example, 3 devices give a 3-element address
            // array in list order.
            if (foundDevices.size() <= 8) {
                uwbAdapterManager.skipReport = false;
                short[] adresses = new short[foundDevices.size()];
                n = 0;
                while (true) {
                    if (n < foundDevices.size()) {
                        adresses[n] = ((UwbMeasure) foundDevices.get(n)).result.shortAddress;
                        n++;
                    } else {
                        uwbAdapterManager.uwbController.initSession(range, role, adresses);
                        NxpUwbAdapter nxpUwbAdapter = uwbAdapterManager.uwbController;
                        int deviceCount = foundDevices.size();
                        nxpUwbAdapter.getClass();
                        // The count fits in a byte here because this branch only takes up to 8
                        // devices.
                        NxpUwbAdapter2.noOfControlee = (byte) deviceCount;
                        // Every session parameter is copied from the static adapter settings into
                        // the setter's parameter list; three of them are built as raw TLVs by
                        // name.
                        UwbParameterSetter setter = new UwbParameterSetter();
                        setter.setDeviceRole(NxpUwbAdapter2.deviceRole);
                        setter.setMultiNodeMode(NxpUwbAdapter2.multiNodeMode);
                        setter.setNoOfControlee(NxpUwbAdapter2.noOfControlee);
                        setter.setMacAddressMode(NxpUwbAdapter2.macAddressMode);
                        short localAddress = NxpUwbAdapter2.deviceMacAddress;
                        // ByteBuffer writes big-endian by default, so a local address of 0x1234
                        // becomes the bytes 0x12, 0x34.
                        ByteBuffer wrap = ByteBuffer.allocate(2);
                        wrap.putShort(localAddress);
                        byte[] array = wrap.array();
                        setter.putParameter(new UwbParameterTLV("DEVICE_MAC_ADDRESS", array.length, array));
                        byte[] destAddrBytes = NxpUwbAdapter2.toByteArray(adresses);
                        setter.putParameter(new UwbParameterTLV("DST_MAC_ADDRESS", destAddrBytes.length, destAddrBytes));
                        setter.setDeviceType(NxpUwbAdapter2.deviceType);
                        setter.setRangingRoundControl(NxpUwbAdapter2.rangingRoundControl);
                        setter.setRngDataNtf();
                        setter.setRangingRoundUsage();
                        setter.setRngDataNtfProximityFar(NxpUwbAdapter2.rangingDataNtfProximityFar);
                        setter.setRngDataNtfProximityNear(NxpUwbAdapter2.rangingDataNtfProximityNear);
                        setter.setStsConfig(NxpUwbAdapter2.stsConfig);
                        setter.setRframeConfig(NxpUwbAdapter2.ppduConfig);
                        setter.setRangingInterval(NxpUwbAdapter2.rangingInterval);
                        setter.setChannelNumber(NxpUwbAdapter2.channel);
                        setter.setMacFcsType(NxpUwbAdapter2.macType);
                        setter.setAoaResultRequest(NxpUwbAdapter2.aoaResultReq);
                        setter.setSlotDuration(NxpUwbAdapter2.slotLen);
                        setter.setPreambleCodeIndex(NxpUwbAdapter2.preambleIndex);
                        setter.setStsIndex(NxpUwbAdapter2.stsIndex);
                        setter.setPreambleDuration(NxpUwbAdapter2.preambleDuration);
                        setter.setSfdId(NxpUwbAdapter2.sfdIndex);
                        setter.setPsduDataRate(NxpUwbAdapter2.psduDataRate);
                        setter.setRangingTimeStruct(NxpUwbAdapter2.rangingTimeStruct);
                        setter.setTxAdaptivePayloadPower(NxpUwbAdapter2.txAdaptivePowerPayload);
                        setter.setResponderSlotIndex(NxpUwbAdapter2.responderSlotIndex);
                        setter.setPrfMode(NxpUwbAdapter2.prfMode);
                        setter.setBprfPhrDataRate(NxpUwbAdapter2.bprfPhrDataRate);
                        setter.setScheduledMode(NxpUwbAdapter2.scheduledMode);
                        setter.setKeyRotation(NxpUwbAdapter2.keyRotation);
                        setter.setKeyRotationRate(NxpUwbAdapter2.keyRotationRate);
                        setter.setSessionPriority(NxpUwbAdapter2.sessionPriority);
                        setter.setNumberOfStsSegments(NxpUwbAdapter2.numberOfStsSegments);
                        setter.setHoppingMode(NxpUwbAdapter2.rangingRoundHopping);
                        setter.setUwbInitiationTime(NxpUwbAdapter2.rangeStartOffset);
                        setter.setMaxRrRetry(NxpUwbAdapter2.maxRrRetry);
                        byte slotsPerRr = NxpUwbAdapter2.slotsPerRr;
                        // SLOTS_PER_RR goes in as a one-byte TLV.
                        setter.putParameter(new UwbParameterTLV("SLOTS_PER_RR", 1, new byte[]{slotsPerRr}));
                        setter.setInBandTerminationAttemptCount(NxpUwbAdapter2.inBandTerminationAttemptCount);
                        setter.setSubSessionId(NxpUwbAdapter2.subSessionId);
                        setter.setResultReportConfig(NxpUwbAdapter2.resultReportConfig);
                        setter.setTdoaReportFrequency(NxpUwbAdapter2.tdoaReportFreq);
                        setter.setBlinkRandomInterval(NxpUwbAdapter2.blinkRandomInterval);
                        setter.setStsLength(NxpUwbAdapter2.stsLength);
                        setter.setBlockStrideLength(NxpUwbAdapter2.blockStrideLength);
                        ArrayList parameters = setter.parameters;
                        UwbManager uwbManager = NxpUwbAdapter2.uwbService;
                        int sessionId = NxpUwbAdapter2.sessionId;
                        uwbManager.getClass();
                        UwbConfigParameterReturnStatus uwbConfigParameterReturnStatus;
                        try {
                            // A RemoteException passes the error to recoverService and leaves the
                            // status null.
                            uwbConfigParameterReturnStatus = UwbManager.uwbAdapter.getConfigParameters(parameters, sessionId);
                        } catch (RemoteException ex) {
                            UwbManager.recoverService(ex);
                            uwbConfigParameterReturnStatus = null;
                        }
                        // No status (a remote failure or an empty reply) counts as a failed configuration.
                        byte b = uwbConfigParameterReturnStatus == null ? 1 : (byte) uwbConfigParameterReturnStatus.status;
                        // A non-zero status is only logged; ranging is started regardless.
                        if (b != 0) {
                            Logger2.d("", StringFormatter.concat(b, "setAppConfigurations failed !status: "));
                        }
                        uwbAdapterManager.uwbController.getClass();
                        NxpUwbAdapter.startRanging();
                        // break leaves the outer loop, and skipReport is already false at this
                        // point.
                        break;
                    }
                }
            } else {
                // more than 8 devices: range them in groups of 8 until skipReport is cleared
                n = 0;
                // Each pass walks the list in windows of 8. For example, 19 devices give groups
                // 0-7, 8-15 and 16-18, and the last array is sized min(8, 19-16) = 3. With exactly
                // 16 devices, the second window takes the else branch because groupEnd equals the
                // size, and it fills the same 8 slots.
                while (n < foundDevices.size()) {
                    int groupStart = n;
                    int groupEnd = n + 8;
                    short[] adresses = new short[Math.min(8, foundDevices.size() - n)];
                    if (groupEnd < foundDevices.size()) {
                        for (; n < groupEnd; ++n) {
                            adresses[n - groupStart] = ((UwbMeasure) foundDevices.get(n)).result.shortAddress;
                        }
                        n = groupEnd;
                    } else {
                        for (; n < foundDevices.size(); ++n) {
                            adresses[n - groupStart] = ((UwbMeasure) foundDevices.get(n)).result.shortAddress;
                        }
                        n = foundDevices.size();
                    }
                    // Each group gets its own session, ranges for about 80 ms and is stopped
                    // before the next group starts; an interrupted sleep just cuts that time
                    // short.
                    uwbAdapterManager.uwbController.initSession(range, role, adresses);
                    uwbAdapterManager.uwbController.getClass();
                    NxpUwbAdapter.startRanging();
                    try {
                        Thread.sleep(80L);
                    } catch (Exception ex) {
                    }
                    uwbAdapterManager.uwbController.getClass();
                    NxpUwbAdapter.stopRanging();
                }
                // After each full pass over the groups, callbacks receive the whole measured list
                // rather than per-group results.
                synchronized (uwbAdapterManager.callbackLock) {
                    if (uwbAdapterManager.callbacks.size() != 0) {
                        Iterator iterator = uwbAdapterManager.callbacks.iterator();
                        while (iterator.hasNext()) {
                            ((RangingCallback) iterator.next()).onMeasureResults(foundDevices);
                        }
                    }
                }
            }
        }
        // Reached after ranging starts on the single-session path, or once the grouped passes end.
        if (handler != null) {
            handler.sendEmptyMessage(4000);
        }
    }
}
