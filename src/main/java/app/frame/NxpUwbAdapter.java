/*
 * Drives a UWB ranging session through UwbManager and NxpUwbAdapterProvider, and keeps every
 * session parameter in static fields of NxpUwbAdapter2. In mode 1 the constructor loads those
 * fields from an XML asset, registers a broadcast receiver on a background thread and publishes
 * the configured NxpUwbAdapter2 as sessionConfig. The static start, stop, enable and disable
 * methods and initSession all read sessionConfig. initSession runs session init, sampling rate,
 * app configuration, an optional CCC step and extended configuration in that order, and stops at
 * the first failure. Received frames reach a DataSession through AdapterCallback under
 * sessionLock, and switchDataSession ends that session on a one-second Timer that long frames keep
 * pushing back.
 */
package app.frame;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import com.ixleria.wifi.aware.HeartbeatComponentRegistrar;
import com.ixleria.wifi.aware.StringAppendHelper;
import com.ralvelor.uwb.UwbConfigParameterReturnStatus;
import com.ralvelor.uwb.UwbParameterTLV;
import com.xiaomi.mi_connect_service.util.PriorityPool.BroadcastHandler;
import com.xiaomi.mi_connect_service.util.PriorityPool.PriorityThreadPoolUtil;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;

import text.StringFormatter;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import uwb.adapter.NxpUwbAdapterProvider;
import uwb.measure.UwbMeasureManager;
import uwb3.HexUtil;
import uwb3.UwbAdapter;
import uwb3.UwbManager;
import uwb3.UwbParameterSetter;

/**
 * Each construction builds its own callback and locks, but the session parameters and
 * sessionConfig are static. A second mode-1 instance therefore overwrites the values the first one
 * loaded and published.
 */
public final class NxpUwbAdapter {
    /**
     * Pending hand-over timer from switchDataSession, or null. The timer task and onDataReceived
     * read and replace it under sessionLock, and the task compares it by identity to tell whether
     * it is still the current timer.
     */
    public Timer switchTimer;
    /**
     * Read once from DeviceConstants.uwbMode when the instance is built. Only the value 1 turns on
     * config loading in the constructor and the session sequence in initSession.
     */
    public final int mode = DeviceConstants.uwbMode;
    /**
     * Set only at the end of a mode-1 construction, even when the config file failed to load. The
     * static methods and initSession dereference it before any service call.
     */
    public static app.frame.NxpUwbAdapter2 sessionConfig;
    public static NxpUwbAdapter instance;
    /**
     * Receives the events that AdapterCallback forwards, and the onFrameSent hand-over from
     * switchDataSession. The timer task calls it directly, so it must be set before a hand-over
     * fires.
     */
    public UwbDataCallback listener = null;
    /**
     * Replaced in the constructor by an AdapterCallback that forwards ranging and data-sent events
     * to listener and passes received frames to the data session.
     */
    public AdapterCallback callback = null;
    /**
     * Current data session. sendData and onDataReceived treat null as no session and do nothing,
     * and the hand-over task and stopDataSession set it back to null.
     */
    public DataSession dataSession;
    /**
     * Set to true whenever the data session is ended, either by stopDataSession or by a hand-over
     * timer that fires while still current.
     */
    public boolean stopped = false;
    /**
     * Monitor notified after each frame handed to a live data session, so a thread waiting on it
     * wakes once per received frame.
     */
    public final Object notifyLock = new Object();
    /**
     * Guards dataSession and switchTimer across sendData, onDataReceived and the hand-over timer
     * task, so a frame cannot be fed to a session while it is being cleared.
     */
    public final Object sessionLock = new Object();
    public final NoopListener listenerImpl;
    public final ExecutorService executor;

    /**
     * In mode 1 the order matters. Services and defaults are set first, so file entries such as
     * key_slotLen can override the defaults of slot length 4800 and session id 1, and
     * sessionConfig is published only after loading ends. Every mode then creates the callback,
     * the listener and the executor.
     */
    public NxpUwbAdapter(Context context) {
        // Other modes get no receiver and no config. Their sessionConfig stays null unless another
        // instance already set it.
        if (mode == 1){
            app.frame.NxpUwbAdapter2 adapterImpl = new app.frame.NxpUwbAdapter2();
            adapterImpl.callback = null;
            UwbReceiver uwbReceiver = new UwbReceiver();
            adapterImpl.context = context;
            // The assignment inside the argument stores the UwbManager in uwbService first. The
            // provider is then built from that same manager and stored in dataLock.
            app.frame.NxpUwbAdapter2.dataLock = NxpUwbAdapterProvider.getInstance(app.frame.NxpUwbAdapter2.uwbService = UwbManager.getInstance(context));
            adapterImpl.rangingManager = UwbMeasureManager.getInstance(context);
            app.frame.NxpUwbAdapter2.sessionId = 1;
            // Default slot length. key_slotLen in the config file can replace it, and initSession
            // uses it both as the slot duration and in the range-0 interval formula.
            app.frame.NxpUwbAdapter2.slotLen = 4800;
            IntentFilter intentFilter = new IntentFilter();
            // One receiver handles all five actions. What it does with each is decided inside
            // UwbReceiver.
            intentFilter.addAction("uwb.intent.action.UWB_RANGING_DATA");
            intentFilter.addAction("uwb.intent.action.RFRAME_SESSION_DATA");
            intentFilter.addAction("uwb.intent.action.UWB_SESSION_STATE");
            intentFilter.addAction("uwb.intent.action.UWB_DEVICE_STATE");
            intentFilter.addAction("uwb.intent.action.UWB_DATA_TRANSCEIVE_STATUS");
            // Passing this thread's handler to registerReceiver delivers the broadcasts on the
            // background looper instead of the main thread.
            HandlerThread handlerThread = new HandlerThread("UwbBroadcastThread", Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            Handler handler =  new Handler(handlerThread.getLooper());
            // Android 14 and later require an explicit exported flag when a receiver is registered
            // at runtime. Older versions use the four-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                context.registerReceiver(uwbReceiver, intentFilter, null, handler, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(uwbReceiver, intentFilter, null, handler);
            }
            BroadcastHandler broadcastHandler = BroadcastHandler.getInstance();
            // Holding the shared handler's monitor makes the empty check and the put one step. Two
            // constructions therefore cannot both see no listeners and start the handler twice. It
            // is started on the pool only when the first listener, keyed 1, is added.
            synchronized (broadcastHandler) {
                if (broadcastHandler.listeners.isEmpty()) {
                    PriorityThreadPoolUtil.getInstance().execute(broadcastHandler);
                }
                broadcastHandler.listeners.put(1, adapterImpl);
            }



            Logger2.info("MiUwbNxpAdapter", "loadConfigFile  begin");
            // try-with-resources closes the asset stream whether parsing succeeds or throws,
            // including a missing asset.
            try (InputStream configStream = context.getAssets().open("config/nxpUwb_preferences.xml")) {

                // The whole asset is parsed into a DOM before any entry is read. A malformed file
                // fails here, and no value from it is applied.
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(configStream);
                Element element = document.getDocumentElement();
                Logger2.info("MiUwbNxpAdapter", "getAttributeNode  element " + element.getTagName());
                // For each boolean element the first attribute is taken as the key and the second
                // as the value. A missing second attribute comes back as null from item, which
                // throws only when the key is one of the two matched keys.
                NodeList booleanLinst = element.getElementsByTagName("boolean");
                for (int i = 0; i < booleanLinst.getLength(); i++) {
                    Node item = booleanLinst.item(i);
                    NamedNodeMap attrArray = item.getAttributes();
                    Node attribute = attrArray.item(0);
                    Node value = attrArray.item(1);
                    // the parsed flags are read but not applied
                    switch (attribute.getTextContent()) {
                        case "key_apply_config_from_file" -> {
                            Boolean.parseBoolean(value.getTextContent());
                        }
                        case "key_apply_calibrationfrom_file" -> {
                            Boolean.parseBoolean(value.getTextContent());
                        }
                        default -> {
                        }
                    }
                }

                // Despite the tag name, every string element must hold an integer. The text is
                // parsed with Integer.parseInt before the key is looked at, so one non-numeric
                // value, even under an ignored key, throws and stops loading the rest of the file.
                NodeList integerList = element.getElementsByTagName("string");
                for (int i = 0; i < integerList.getLength(); i++) {
                    Node item = integerList.item(i);
                    NamedNodeMap attrArray = item.getAttributes();
                    Node attribute = attrArray.item(0);
                    String key = attribute.getTextContent();
                    String sValue = item.getTextContent();
                    int iValue = Integer.parseInt(sValue);
                    // Each value is narrowed three ways, and each case picks the width its field
                    // takes. For text 300: iValue 300, bValue 44 (300 - 256), shortValue 300. For
                    // text 70000: shortValue 4464 (70000 - 65536).
                    byte bValue = (byte) iValue;
                    short shortValue = (short) iValue;
                    Logger2.info("MiUwbNxpAdapter", "getAttributeNode  name " + attribute.getTextContent() + " value:" + item.getTextContent() + " bValue:" + bValue + " int:" + iValue + " short:" + shortValue);
                    // Keys are matched exactly, and a key that is not listed falls to default and
                    // is skipped without error. A repeated key overwrites the earlier value, so
                    // the last one in the file wins.
                    switch (key) {
                        case "key_sessionType" -> {
                            // Stored as a signed byte, so a file value of 160 becomes -96.
                            // initSession tests for -96 to decide whether the CCC step runs.
                            app.frame.NxpUwbAdapter2.sessionType = bValue;
                        }
                        case "key_rangingInterval" -> {
                            // Kept as a full int. Once initSession gets past the sampling-rate
                            // step, it overwrites rangingInterval for every range, so this file
                            // value is not what it sends.
                            app.frame.NxpUwbAdapter2.rangingInterval = iValue;
                        }
                        case "key_channel" -> {
                            // initSession replaces the channel for ranges 0, 1 and 2. Only other
                            // range values keep this file value.
                            app.frame.NxpUwbAdapter2.channel = bValue;
                        }
                        case "key_numberOfAnchors" -> {
                            // initSession recomputes both numberOfAnchors and slotsPerRr from the
                            // destination array before they are sent, so these file values are
                            // replaced.
                            app.frame.NxpUwbAdapter2.numberOfAnchors = bValue;
                        }
                        case "key_slots_per_rr" -> {
                            app.frame.NxpUwbAdapter2.slotsPerRr = bValue;
                        }
                        case "key_macType" -> {
                            app.frame.NxpUwbAdapter2.macType = bValue;


                        }
                        case "key_stsIndex" -> {
                            app.frame.NxpUwbAdapter2.stsIndex = iValue;


                        }
                        case "key_srcAddr" -> {
                            // initSession writes this as two big-endian bytes into
                            // DEVICE_MAC_ADDRESS.
                            app.frame.NxpUwbAdapter2.srcAddr = shortValue;


                        }
                        case "key_stsLength" -> {
                            app.frame.NxpUwbAdapter2.stsLength = bValue;


                        }
                        case "key_deviceType" -> {
                            // The file's deviceType and deviceRole are sent only when initSession
                            // gets a role other than 0 or 1.
                            app.frame.NxpUwbAdapter2.deviceType = bValue;


                        }
                        case "key_deviceRole" ->
                        {
                            app.frame.NxpUwbAdapter2.deviceRole = bValue;

                        }
                        case "key_pref_prf_mode" -> {
                            app.frame.NxpUwbAdapter2.prfMode = bValue;


                        }
                        case "key_pref_bprf_phr_data_rate" -> {
                            app.frame.NxpUwbAdapter2.bprfPhrDataRate = bValue;


                        }
                        case "key_sfdIndex" -> {
                            app.frame.NxpUwbAdapter2.sfdIndex = bValue;
                        }
                        case "key_macConf" -> {
                            app.frame.NxpUwbAdapter2.macConf = bValue;


                        }
                        case "key_stsConfig" -> {
                            app.frame.NxpUwbAdapter2.stsConfig = bValue;


                        }
                        case "key_aoaResultReq" -> {
                            app.frame.NxpUwbAdapter2.aoaResultReq = bValue;


                        }
                        case "key_multiNodeMode" -> {
                            app.frame.NxpUwbAdapter2.multiNodeMode = bValue;


                        }
                        case "key_psdu_datarate" -> {
                            app.frame.NxpUwbAdapter2.psduDataRate = bValue;
                        }
                        case "key_rangingDataNtfProximityNear" -> {
                            app.frame.NxpUwbAdapter2.rangingDataNtfProximityNear = shortValue;


                        }
                        case "key_rangingDataNtfProximityFar" -> {
                            app.frame.NxpUwbAdapter2.rangingDataNtfProximityFar = shortValue;


                        }
                        case "key_slotLen" -> {
                            // Overrides the 4800 default set before loading. It is also the slot
                            // length in the range-0 interval formula.
                            app.frame.NxpUwbAdapter2.slotLen = shortValue;


                        }
                        case "key_blockStrideLength" -> {
                            app.frame.NxpUwbAdapter2.blockStrideLength = bValue;


                        }
                        case "key_sessionInbandDataRxBlocks" -> {
                            // The inband TX and RX block counts, adaptiveHoppingThreshold and
                            // dataTransferMode are sent in the extended step only for ranges other
                            // than 2.
                            app.frame.NxpUwbAdapter2.inbandDataRxBlocks = bValue;


                        }
                        case "key_sessionInbandDataTxBlocks" -> {
                            app.frame.NxpUwbAdapter2.inbandDataTxBlocks = bValue;


                        }
                        case "key_key_rotation" -> {
                            app.frame.NxpUwbAdapter2.keyRotation = bValue;


                        }
                        case "key_ranging_round_hopping" -> {
                            app.frame.NxpUwbAdapter2.rangingRoundHopping = bValue;


                        }
                        case "key_dual_aoa_preamble_sts" -> {
                            app.frame.NxpUwbAdapter2.dualAoaPreambleSts = bValue;


                        }
                        case "key_range_start_offset" -> {
                            // Kept as a full int and passed to setUwbInitiationTime.
                            app.frame.NxpUwbAdapter2.rangeStartOffset = iValue;


                        }
                        case "key_max_rr_retry" -> {
                            app.frame.NxpUwbAdapter2.maxRrRetry = shortValue;


                        }
                        case "key_mac_payload_encryption" -> {
                            app.frame.NxpUwbAdapter2.macPayloadEncryption = bValue;

                        }
                        case "key_rx_ant_polarization" -> {
                            app.frame.NxpUwbAdapter2.rxAntPolarization = bValue;

                        }
                        case "key_tx_adaptive_power_payload" -> {
                            app.frame.NxpUwbAdapter2.txAdaptivePowerPayload = bValue;

                        }
                        case "key_session_priority" -> {
                            app.frame.NxpUwbAdapter2.sessionPriority = bValue;

                        }
                        case "key_preambleDuration" -> {
                            app.frame.NxpUwbAdapter2.preambleDuration = bValue;

                        }
                        case "key_ranging_round_phase_control" -> {
                            app.frame.NxpUwbAdapter2.rangingRoundControl = bValue;

                        }
                        case "key_contention_phase_update_length"-> {
                            app.frame.NxpUwbAdapter2.contentionPhaseUpdateLength = bValue;

                        }
                        case "key_in_band_termination_attempt_count" -> {
                            app.frame.NxpUwbAdapter2.inBandTerminationAttemptCount = bValue;

                        }
                        case "key_rangingDataSamplingRate" -> {
                            app.frame.NxpUwbAdapter2.rangingDataSamplingRate = bValue;

                        }
                        case "key_ranging_time_struct" -> {
                            app.frame.NxpUwbAdapter2.rangingTimeStruct = bValue;

                        }
                        case "key_scheduled_mode" -> {
                            app.frame.NxpUwbAdapter2.scheduledMode = bValue;

                        }
                        case "key_key_rotation_rate" -> {
                            app.frame.NxpUwbAdapter2.keyRotationRate = bValue;

                        }
                        case "key_protocolVersion"-> {
                            // protocolVersion, uwbConfigId and pulseShapeCombo are sent only in
                            // the CCC step, which runs when sessionType is -96.
                            app.frame.NxpUwbAdapter2.protocolVersion = shortValue;

                        }
                        case "key_no_of_sts_segments" -> {
                            app.frame.NxpUwbAdapter2.numberOfStsSegments = bValue;

                        }
                        case "key_mac_address_mode" -> {
                            app.frame.NxpUwbAdapter2.macAddressMode = bValue;

                        }
                        case "key_uwbConfigId" -> {
                            app.frame.NxpUwbAdapter2.uwbConfigId = shortValue;

                        }
                        case "key_pulseShapeCombo" -> {
                            app.frame.NxpUwbAdapter2.pulseShapeCombo = bValue;

                        }
                        case "key_preambleIndex" -> {
                            app.frame.NxpUwbAdapter2.preambleIndex = bValue;

                        }
                        case "key_responder_slot_index" -> {
                            app.frame.NxpUwbAdapter2.responderSlotIndex = bValue;


                        }
                        case "key_result_report_config" -> {
                            app.frame.NxpUwbAdapter2.resultReportConfig = bValue;
                        }
                        case "key_antennaPairSelection" -> {
                            app.frame.NxpUwbAdapter2.antennaPairSelection = bValue;
                        }
                        case "key_max_contention_phase_length" -> {
                            app.frame.NxpUwbAdapter2.maxContentionPhaseLength = bValue;
                        }
                        case "key_tx_power_delta_fcc" -> {
                            app.frame.NxpUwbAdapter2.txPowerDeltaFcc = bValue;

                        }
                        case "key_cir_capture_mode" -> {
                            app.frame.NxpUwbAdapter2.cirCaptureMode = bValue;

                        }
                        case "key_auth_tag" -> {
                            app.frame.NxpUwbAdapter2.authTag = bValue;


                        }

                        case "key_adaptiveHoppingThreshold" -> {
                            app.frame.NxpUwbAdapter2.adaptiveHoppingThreshold = bValue;

                        }
                        case "key_toaMode" -> {
                            app.frame.NxpUwbAdapter2.toaMode = bValue;

                        }
                        case "key_tdoaReportFreq" -> {
                            app.frame.NxpUwbAdapter2.tdoaReportFreq = shortValue;

                        }
                        case "key_session_sched_attempts" -> {
                            app.frame.NxpUwbAdapter2.sessionSchedAttempts = bValue;

                        }
                        case "key_sub_session_id" -> {
                            app.frame.NxpUwbAdapter2.subSessionId = iValue;

                        }
                        case "key_blinkRandomInterval" -> {
                            app.frame.NxpUwbAdapter2.blinkRandomInterval = shortValue;

                        }
                        case "key_ppduConfig" -> {
                            app.frame.NxpUwbAdapter2.ppduConfig = bValue;

                        }
                        case "key_session_sync_attempts" -> {
                            app.frame.NxpUwbAdapter2.sessionSyncAttempts = bValue;

                        }
                        case "key_dataTransferMode" -> {
                            app.frame.NxpUwbAdapter2.dataTransferMode = bValue;

                        }
                        case "key_maxNoOfBlocks" -> {
                            app.frame.NxpUwbAdapter2.maxNoOfBlocks = shortValue;

                        }
                        case "key_sched_ststus_ntf" -> {
                            app.frame.NxpUwbAdapter2.schedStatusNtf = bValue;

                        }
                        case "key_rxMode" -> {
                            app.frame.NxpUwbAdapter2.rxMode = bValue;

                        }
                        // known keys that are not applied
                        case "key_sessionId", "key_numOfSession", "key_sessionIndex", "key_dest_mac_address",
                                "key_rangingMethod", "key_rxAntennaSelectionRfm", "key_maxNoOfMeasurements" -> {
                        }


                        default -> {
                        }
                    }


                }


            } catch (Exception e) {
                // Also reached for parser setup errors and a missing asset. Fields assigned before
                // the failure keep their new values.
                Logger2.error("MiUwbNxpAdapter", HeartbeatComponentRegistrar.concatWithException("Exception  ", e));
                Logger2.error("MiUwbNxpAdapter", "loadConfigFile load config file failed !");
            }
            // Published after the catch, so the static methods and initSession still work after a
            // failed load. They use the defaults plus any values read before the failure.
            app.frame.NxpUwbAdapter.sessionConfig = adapterImpl;
        }

        // Created in every mode, unlike the config and receiver setup above.
        this.callback = new AdapterCallback();

        UwbMeasureManager.getInstance(context);
        Executors.newSingleThreadExecutor();
        this.listenerImpl = new NoopListener();
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Calls getParam on the shared session id and treats a returned 0 as a successful ranging
     * start. Any other byte, or a RemoteException that leaves status at 1, is logged as a failure
     * together with the session id. The result is only logged, never returned.
     */
    public static void startRanging() {
        app.frame.NxpUwbAdapter2 instance = NxpUwbAdapter.sessionConfig;
        // getClass only dereferences sessionConfig. Without a mode-1 construction the call throws
        // NullPointerException here, before any service call.
        instance.getClass();

        UwbManager uwbManager = app.frame.NxpUwbAdapter2.uwbService;
        int i = app.frame.NxpUwbAdapter2.sessionId;
        // Same dereference check on the stored manager, even though the call below goes through
        // the static UwbManager.uwbAdapter.
        uwbManager.getClass();
        byte status = 1;
        try {
            status = UwbManager.uwbAdapter.getParam(i);
        } catch (RemoteException e) {
            // recoverService deals with the dead service, but this call is not retried, so the
            // start is logged as failed.
            UwbManager.recoverService(e);
        }
        if (status == 0) {
            Logger2.info("MiUwbNxpAdapter", "ranging Start success");
        } else {
            Logger2.info("MiUwbNxpAdapter", "rangingStart failure " + status + " session ID " + app.frame.NxpUwbAdapter2.sessionId);
        }
    }

    /**
     * Calls unregisterCallback with the binder shared through NxpUwbAdapter2 and takes its boolean
     * as the only success signal. false, or a RemoteException that leaves status false, is logged
     * as failure. Nothing is returned to the caller.
     */
    public static void enableUwb() {
        app.frame.NxpUwbAdapter2 instance = NxpUwbAdapter.sessionConfig;
        instance.getClass();
        Logger2.info("MiUwbNxpAdapter", "startUwb UWB service begin");

        UwbManager uwbManager = app.frame.NxpUwbAdapter2.uwbService;
        Binder binder = app.frame.NxpUwbAdapter2.binder;
        uwbManager.getClass();

        boolean status = false;
        try {
            Log.i("UWB_UwbAdapter", "UwbAdapter: enable is invoked");
            status = UwbManager.uwbAdapter.unregisterCallback(binder);
        } catch (RemoteException e) {
            UwbManager.recoverService(e);
        }
        Logger2.info("MiUwbNxpAdapter", "startUwb UWB service end");

        if (!status) {
            Logger2.info("MiUwbNxpAdapter", "startUwb UWB service is failed");
        } else {
            Logger2.info("MiUwbNxpAdapter", "startUwb UWB service is success");
        }
    }

    /**
     * Makes two calls on the same session id: queryState, where a nonzero result (or 1 after a
     * RemoteException) is logged as a stop failure, then getDeviceState.
     */
    public static void stopRanging() {
        app.frame.NxpUwbAdapter2 instance = NxpUwbAdapter.sessionConfig;
        instance.getClass();


        UwbManager uwbManager = app.frame.NxpUwbAdapter2.uwbService;
        int i = app.frame.NxpUwbAdapter2.sessionId;
        uwbManager.getClass();
        byte status = 1;
        try {
            status = UwbManager.uwbAdapter.queryState(i);
        } catch (RemoteException e) {
            UwbManager.recoverService(e);
        }

        if (status != 0) {
            Logger2.error("MiUwbNxpAdapter", "ranging stop failure ");
        }
        // Runs whether or not the first call succeeded, so the state query is always attempted.
        UwbManager stateUwbManager = app.frame.NxpUwbAdapter2.uwbService;
        int sessionId = app.frame.NxpUwbAdapter2.sessionId;
        stateUwbManager.getClass();
        try {
            UwbManager.uwbAdapter.getDeviceState(sessionId);
        } catch (RemoteException e) {
            UwbManager.recoverService(e);
        }
    }

    /**
     * Counterpart of enableUwb: it calls registerCallback with the same binder and logs the
     * boolean it returns as success or failure. The result is not returned.
     */
    public static void disableUwb() {
        app.frame.NxpUwbAdapter2 instance = NxpUwbAdapter.sessionConfig;
        instance.getClass();
        Logger2.info("MiUwbNxpAdapter", "stopUwb UWB service begin");
        UwbManager uwbManager = app.frame.NxpUwbAdapter2.uwbService;
        Binder binder = app.frame.NxpUwbAdapter2.binder;
        uwbManager.getClass();
        boolean status = false;
        try {
            Log.i("UWB_UwbAdapter", "UwbAdapter: disable is invoked");
            status = UwbManager.uwbAdapter.registerCallback(binder);

        } catch (RemoteException e) {
            UwbManager.recoverService(e);
        }
        Logger2.info("MiUwbNxpAdapter", "stopUwb UWB service end");
        if (!status) {
            Logger2.info("MiUwbNxpAdapter", "stop UWB service is failed");
        } else {
            Logger2.info("MiUwbNxpAdapter", "stop UWB service is success");
        }
    }

    /**
     * Queues one payload on the live data session. A null payload, or no session, drops the data
     * silently with no error to the caller. Holding sessionLock keeps the enqueue from
     * interleaving with the hand-over task or onDataReceived, which clear or feed the same
     * session.
     */
    public final void sendData(byte[] data) {
        synchronized (this.sessionLock) {
            if (data == null) {
                return;
            }
            if (this.dataSession == null) {
                return;
            }
            this.dataSession.enqueueData(data);
        }
    }

    /**
     * Configures and starts a session in mode 1 in this order: init, sampling rate, app
     * configuration, optional CCC configuration, extended configuration, then a wait for session
     * idle. Each step runs only if the previous one succeeded. range selects interval, channel and
     * parameter set (0, 1, 2). role selects device type and role (0 or 1). destAddrs holds the
     * destination addresses. In any other mode this does nothing.
     */
    public final void initSession(int range, int role, short[] destAddrs) {
        // set only once the extended configuration has been applied
        boolean configured = false;
        // Only a mode-1 construction has loaded sessionConfig and the static parameters. Other
        // modes skip everything, including the final result log.
        if (mode == 1) {


            app.frame.NxpUwbAdapter2 config = NxpUwbAdapter.sessionConfig;
            // Dereference check: a null sessionConfig throws NullPointerException here, before the
            // pause and before any service call.
            config.getClass();
            try {
                // wait needs rangingLock's monitor, hence the synchronized block. It pauses this
                // thread for up to 20 ms, or less if another thread notifies that lock, and any
                // exception, including an interrupt, is swallowed.
                synchronized (app.frame.NxpUwbAdapter2.rangingLock) {
                    app.frame.NxpUwbAdapter2.rangingLock.wait(20L);
                }
            } catch (Exception unused) {
            }
            Logger2.info("MiUwbNxpAdapter", "sessionInit begin mSessionId: " + app.frame.NxpUwbAdapter2.sessionId);

            UwbManager uwbManager = app.frame.NxpUwbAdapter2.uwbService;
            int initSessionId = app.frame.NxpUwbAdapter2.sessionId;
            byte b = app.frame.NxpUwbAdapter2.sessionType;
            // The caller's package name goes to session init together with the session type and
            // session id.
            String packageName = config.context.getPackageName();
            uwbManager.getClass();
            byte initStatus = 1;
            try {
                // Session init must return 0 before anything else is configured. Any other status,
                // or a remote failure (initStatus stays 1), goes to the device-state query at the bottom.
                initStatus = UwbManager.uwbAdapter.sendCommand(b, initSessionId, packageName);
            } catch (RemoteException e) {
                UwbManager.recoverService(e);
            }

            Logger2.info("MiUwbNxpAdapter", "sessionInit end mSessionId: " + app.frame.NxpUwbAdapter2.sessionId);
            if (initStatus == 0) {
                Logger2.info("MiUwbNxpAdapter", "sessionInit mSessionId: " + app.frame.NxpUwbAdapter2.sessionId);
                UwbManager rateUwbManager = app.frame.NxpUwbAdapter2.uwbService;
                int rateSessionId = app.frame.NxpUwbAdapter2.sessionId;
                byte samplingRate = app.frame.NxpUwbAdapter2.rangingDataSamplingRate;
                rateUwbManager.getClass();
                // Starts at 1, so a RemoteException, which leaves it unchanged, counts as failure.
                // Every status in the sequence follows the same pattern.
                byte rateStatus = 1;
                try {
                    rateStatus = UwbManager.uwbAdapter.setParam(samplingRate, rateSessionId);
                } catch (RemoteException e) {
                    UwbManager.recoverService(e);
                }

                if (rateStatus == 0) {
                    // The destination count is narrowed to a byte. An empty array gives 0 anchors
                    // and slotsPerRr 4, and a null array throws NullPointerException here.
                    app.frame.NxpUwbAdapter2.numberOfAnchors = (byte) destAddrs.length;
                    // Two slots per destination plus four. With 3 destinations: 3 * 2 + 4 = 10.
                    // The byte cast wraps from 62 destinations on: 62 * 2 + 4 = 128 becomes -128.
                    byte slotsPerRr = (byte) ((destAddrs.length * 2) + 4);
                    app.frame.NxpUwbAdapter2.slotsPerRr = slotsPerRr;
                    // Default interval for any range other than 0, 1 or 2. In that case the channel
                    // keeps the value loaded from the config file.
                    app.frame.NxpUwbAdapter2.rangingInterval = 100;
                    // range 1 sets interval 200 on channel 5, range 2 keeps 100 and uses channel
                    // 9, and range 0 derives the interval below on channel 5.
                    if (range != 0) {
                        if (range != 1) {
                            if (range == 2) {
                                app.frame.NxpUwbAdapter2.rangingInterval = 100;
                                app.frame.NxpUwbAdapter2.channel = (byte) 9;
                            }
                        } else {
                            app.frame.NxpUwbAdapter2.rangingInterval = 200;
                            app.frame.NxpUwbAdapter2.channel = 5;
                        }
                    } else {
                        // Sizes the interval to the round: slotsPerRr times slot length, divided
                        // by 1200 with truncation, plus 6, all in int arithmetic. With 2
                        // destinations and slot length 4800: slotsPerRr 8, 8 * 4800 = 38400, /
                        // 1200 = 32, + 6 = 38.
                        app.frame.NxpUwbAdapter2.rangingInterval = (((slotsPerRr * app.frame.NxpUwbAdapter2.slotLen) / 1200) + 6);
                        app.frame.NxpUwbAdapter2.channel = 5;
                    }
                    // Any other role keeps the device type and role loaded from the config file.
                    if (role == 1) {
                        app.frame.NxpUwbAdapter2.deviceType = 1;
                        app.frame.NxpUwbAdapter2.deviceRole = 1;
                    } else if (role == 0) {
                        app.frame.NxpUwbAdapter2.deviceType = 0;
                        app.frame.NxpUwbAdapter2.deviceRole = 0;
                    }

                    // Logs every value about to be configured on one line. It has no effect on
                    // what is sent.
                    StringBuilder sb = new StringBuilder();
                    sb.append("safirod add setRangingData scheduledMode ");

                    sb.append(app.frame.NxpUwbAdapter2.deviceRole).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.multiNodeMode).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.numberOfAnchors).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.macAddressMode).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.srcAddr).append(" ");
                    sb.append(destAddrs).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.deviceType).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.rangingRoundControl).append(" ");
                    sb.append(1).append(" ");
                    sb.append(2).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.rangingDataNtfProximityFar).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.rangingDataNtfProximityNear).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.stsConfig).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.ppduConfig).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.rangingInterval).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.channel).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.macType).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.aoaResultReq).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.slotLen).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.preambleIndex).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.stsIndex).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.preambleDuration).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.rxMode).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.sfdIndex).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.psduDataRate).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.macConf).append(" ");

                    sb.append(app.frame.NxpUwbAdapter2.rangingTimeStruct).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.txAdaptivePowerPayload).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.responderSlotIndex).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.prfMode).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.bprfPhrDataRate).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.maxContentionPhaseLength).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.contentionPhaseUpdateLength).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.scheduledMode).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.antennaPairSelection).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.keyRotation).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.keyRotationRate).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.sessionPriority).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.numberOfStsSegments).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.rangingRoundHopping).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.rangeStartOffset).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.maxRrRetry).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.slotsPerRr).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.inBandTerminationAttemptCount).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.subSessionId).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.resultReportConfig).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.tdoaReportFreq).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.blinkRandomInterval).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.maxNoOfBlocks).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.authTag).append(" ");
                    sb.append(app.frame.NxpUwbAdapter2.stsLength).append(" ");
                    Logger2.info("MiUwbNxpAdapter", sb.append(app.frame.NxpUwbAdapter2.adaptiveHoppingThreshold).append(" ").toString());

                    // Each setter call reads its static field at this moment, so the range and
                    // role choices made above are what gets sent.
                    UwbParameterSetter uwbParameterSetter = new UwbParameterSetter();
                    uwbParameterSetter.setDeviceRole(app.frame.NxpUwbAdapter2.deviceRole);
                    uwbParameterSetter.setMultiNodeMode(app.frame.NxpUwbAdapter2.multiNodeMode);
                    uwbParameterSetter.setNoOfControlee(app.frame.NxpUwbAdapter2.numberOfAnchors);
                    uwbParameterSetter.setMacAddressMode(app.frame.NxpUwbAdapter2.macAddressMode);

                    short s = app.frame.NxpUwbAdapter2.srcAddr;
                    // ByteBuffer writes big-endian by default, so srcAddr 0x1234 becomes the bytes
                    // 0x12, 0x34.
                    ByteBuffer allocate = ByteBuffer.allocate(2);
                    allocate.putShort(s);
                    byte[] array = allocate.array();
                    uwbParameterSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("DEVICE_MAC_ADDRESS", array.length, array));

                    // toByteArray turns the destination shorts into the DST_MAC_ADDRESS payload,
                    // and the array's length is passed as the TLV length.
                    byte[] macAddressBytes = app.frame.NxpUwbAdapter2.toByteArray(destAddrs);
                    uwbParameterSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("DST_MAC_ADDRESS", macAddressBytes.length, macAddressBytes));

                    uwbParameterSetter.setDeviceType(app.frame.NxpUwbAdapter2.deviceType);
                    uwbParameterSetter.setRangingRoundControl(app.frame.NxpUwbAdapter2.rangingRoundControl);
                    // These two setters take no argument, so their values come from
                    // UwbParameterSetter, not from the config file.
                    uwbParameterSetter.setRngDataNtf();
                    uwbParameterSetter.setRangingRoundUsage();
                    uwbParameterSetter.setRngDataNtfProximityFar(app.frame.NxpUwbAdapter2.rangingDataNtfProximityFar);
                    uwbParameterSetter.setRngDataNtfProximityNear(app.frame.NxpUwbAdapter2.rangingDataNtfProximityNear);
                    uwbParameterSetter.setStsConfig(app.frame.NxpUwbAdapter2.stsConfig);
                    uwbParameterSetter.setRframeConfig(app.frame.NxpUwbAdapter2.ppduConfig);
                    // These are the interval and channel chosen by range above, which can differ
                    // from the values in the file.
                    uwbParameterSetter.setRangingInterval(app.frame.NxpUwbAdapter2.rangingInterval);
                    uwbParameterSetter.setChannelNumber(app.frame.NxpUwbAdapter2.channel);
                    uwbParameterSetter.setMacFcsType(app.frame.NxpUwbAdapter2.macType);
                    uwbParameterSetter.setAoaResultRequest(app.frame.NxpUwbAdapter2.aoaResultReq);
                    uwbParameterSetter.setSlotDuration(app.frame.NxpUwbAdapter2.slotLen);
                    uwbParameterSetter.setPreambleCodeIndex(app.frame.NxpUwbAdapter2.preambleIndex);

                    uwbParameterSetter.setStsIndex(app.frame.NxpUwbAdapter2.stsIndex);
                    uwbParameterSetter.setPreambleDuration(app.frame.NxpUwbAdapter2.preambleDuration);
                    uwbParameterSetter.setSfdId(app.frame.NxpUwbAdapter2.sfdIndex);
                    uwbParameterSetter.setPsduDataRate(app.frame.NxpUwbAdapter2.psduDataRate);


                    uwbParameterSetter.setRangingTimeStruct(app.frame.NxpUwbAdapter2.rangingTimeStruct);
                    uwbParameterSetter.setTxAdaptivePayloadPower(app.frame.NxpUwbAdapter2.txAdaptivePowerPayload);
                    uwbParameterSetter.setResponderSlotIndex(app.frame.NxpUwbAdapter2.responderSlotIndex);
                    uwbParameterSetter.setPrfMode(app.frame.NxpUwbAdapter2.prfMode);
                    uwbParameterSetter.setBprfPhrDataRate(app.frame.NxpUwbAdapter2.bprfPhrDataRate);
                    uwbParameterSetter.setScheduledMode(app.frame.NxpUwbAdapter2.scheduledMode);
                    uwbParameterSetter.setKeyRotation(app.frame.NxpUwbAdapter2.keyRotation);
                    uwbParameterSetter.setKeyRotationRate(app.frame.NxpUwbAdapter2.keyRotationRate);
                    uwbParameterSetter.setSessionPriority(app.frame.NxpUwbAdapter2.sessionPriority);
                    uwbParameterSetter.setNumberOfStsSegments(app.frame.NxpUwbAdapter2.numberOfStsSegments);
                    uwbParameterSetter.setHoppingMode(app.frame.NxpUwbAdapter2.rangingRoundHopping);
                    uwbParameterSetter.setUwbInitiationTime(app.frame.NxpUwbAdapter2.rangeStartOffset);


                    uwbParameterSetter.setMaxRrRetry(app.frame.NxpUwbAdapter2.maxRrRetry);
                    // Added as a raw one-byte TLV carrying the slotsPerRr computed from the
                    // destination count.
                    uwbParameterSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("SLOTS_PER_RR", 1, new byte[]{app.frame.NxpUwbAdapter2.slotsPerRr}));

                    uwbParameterSetter.setInBandTerminationAttemptCount(app.frame.NxpUwbAdapter2.inBandTerminationAttemptCount);
                    uwbParameterSetter.setSubSessionId(app.frame.NxpUwbAdapter2.subSessionId);
                    uwbParameterSetter.setResultReportConfig(app.frame.NxpUwbAdapter2.resultReportConfig);
                    uwbParameterSetter.setTdoaReportFrequency(app.frame.NxpUwbAdapter2.tdoaReportFreq);
                    uwbParameterSetter.setBlinkRandomInterval(app.frame.NxpUwbAdapter2.blinkRandomInterval);

                    uwbParameterSetter.setStsLength(app.frame.NxpUwbAdapter2.stsLength);
                    uwbParameterSetter.setBlockStrideLength(app.frame.NxpUwbAdapter2.blockStrideLength);
                    // This refers to the setter's own list. For range == 2 it is replaced below by a
                    // list that omits SLOTS_PER_RR.
                    ArrayList<com.ralvelor.uwb.UwbParameterTLV> uwbParameterTLVList = uwbParameterSetter.parameters;


                    // mode 2 uses the same configuration without SLOTS_PER_RR
                    if (range == 2) {
                        // Both setters read the same static fields, so the two lists differ only
                        // by SLOTS_PER_RR. A parameter added to the first setter must also be
                        // added here, or range 2 will not send it.
                        UwbParameterSetter setterWithoutSlotsPerRr = new UwbParameterSetter();

                        setterWithoutSlotsPerRr.setDeviceRole(app.frame.NxpUwbAdapter2.deviceRole);
                        setterWithoutSlotsPerRr.setMultiNodeMode(app.frame.NxpUwbAdapter2.multiNodeMode);
                        setterWithoutSlotsPerRr.setNoOfControlee(app.frame.NxpUwbAdapter2.numberOfAnchors);
                        setterWithoutSlotsPerRr.setMacAddressMode(app.frame.NxpUwbAdapter2.macAddressMode);
                        short srcAddr = app.frame.NxpUwbAdapter2.srcAddr;
                        ByteBuffer srcAddrBuffer = ByteBuffer.allocate(2);
                        srcAddrBuffer.putShort(srcAddr);
                        byte[] srcAddrBytes = srcAddrBuffer.array();
                        setterWithoutSlotsPerRr.putParameter(new com.ralvelor.uwb.UwbParameterTLV("DEVICE_MAC_ADDRESS", srcAddrBytes.length, srcAddrBytes));
                        byte[] destAddrBytes = app.frame.NxpUwbAdapter2.toByteArray(destAddrs);
                        setterWithoutSlotsPerRr.putParameter(new com.ralvelor.uwb.UwbParameterTLV("DST_MAC_ADDRESS", destAddrBytes.length, destAddrBytes));

                        setterWithoutSlotsPerRr.setDeviceType(app.frame.NxpUwbAdapter2.deviceType);
                        setterWithoutSlotsPerRr.setRangingRoundControl(app.frame.NxpUwbAdapter2.rangingRoundControl);
                        setterWithoutSlotsPerRr.setRngDataNtf();
                        setterWithoutSlotsPerRr.setRangingRoundUsage();
                        setterWithoutSlotsPerRr.setRngDataNtfProximityFar(app.frame.NxpUwbAdapter2.rangingDataNtfProximityFar);
                        setterWithoutSlotsPerRr.setRngDataNtfProximityNear(app.frame.NxpUwbAdapter2.rangingDataNtfProximityNear);
                        setterWithoutSlotsPerRr.setStsConfig(app.frame.NxpUwbAdapter2.stsConfig);
                        setterWithoutSlotsPerRr.setRframeConfig(app.frame.NxpUwbAdapter2.ppduConfig);
                        setterWithoutSlotsPerRr.setRangingInterval(app.frame.NxpUwbAdapter2.rangingInterval);
                        setterWithoutSlotsPerRr.setChannelNumber(app.frame.NxpUwbAdapter2.channel);
                        setterWithoutSlotsPerRr.setMacFcsType(app.frame.NxpUwbAdapter2.macType);
                        setterWithoutSlotsPerRr.setAoaResultRequest(app.frame.NxpUwbAdapter2.aoaResultReq);
                        setterWithoutSlotsPerRr.setSlotDuration(app.frame.NxpUwbAdapter2.slotLen);
                        setterWithoutSlotsPerRr.setPreambleCodeIndex(app.frame.NxpUwbAdapter2.preambleIndex);
                        setterWithoutSlotsPerRr.setStsIndex(app.frame.NxpUwbAdapter2.stsIndex);
                        setterWithoutSlotsPerRr.setPreambleDuration(app.frame.NxpUwbAdapter2.preambleDuration);
                        setterWithoutSlotsPerRr.setSfdId(app.frame.NxpUwbAdapter2.sfdIndex);
                        setterWithoutSlotsPerRr.setPsduDataRate(app.frame.NxpUwbAdapter2.psduDataRate);
                        setterWithoutSlotsPerRr.setRangingTimeStruct(app.frame.NxpUwbAdapter2.rangingTimeStruct);
                        setterWithoutSlotsPerRr.setTxAdaptivePayloadPower(app.frame.NxpUwbAdapter2.txAdaptivePowerPayload);
                        setterWithoutSlotsPerRr.setResponderSlotIndex(app.frame.NxpUwbAdapter2.responderSlotIndex);
                        setterWithoutSlotsPerRr.setPrfMode(app.frame.NxpUwbAdapter2.prfMode);
                        setterWithoutSlotsPerRr.setBprfPhrDataRate(app.frame.NxpUwbAdapter2.bprfPhrDataRate);
                        setterWithoutSlotsPerRr.setScheduledMode(app.frame.NxpUwbAdapter2.scheduledMode);
                        setterWithoutSlotsPerRr.setKeyRotation(app.frame.NxpUwbAdapter2.keyRotation);
                        setterWithoutSlotsPerRr.setKeyRotationRate(app.frame.NxpUwbAdapter2.keyRotationRate);
                        setterWithoutSlotsPerRr.setSessionPriority(app.frame.NxpUwbAdapter2.sessionPriority);
                        setterWithoutSlotsPerRr.setNumberOfStsSegments(app.frame.NxpUwbAdapter2.numberOfStsSegments);
                        setterWithoutSlotsPerRr.setHoppingMode(app.frame.NxpUwbAdapter2.rangingRoundHopping);
                        setterWithoutSlotsPerRr.setUwbInitiationTime(app.frame.NxpUwbAdapter2.rangeStartOffset);
                        setterWithoutSlotsPerRr.setMaxRrRetry(app.frame.NxpUwbAdapter2.maxRrRetry);

                        setterWithoutSlotsPerRr.setInBandTerminationAttemptCount(app.frame.NxpUwbAdapter2.inBandTerminationAttemptCount);
                        setterWithoutSlotsPerRr.setSubSessionId(app.frame.NxpUwbAdapter2.subSessionId);
                        setterWithoutSlotsPerRr.setResultReportConfig(app.frame.NxpUwbAdapter2.resultReportConfig);
                        setterWithoutSlotsPerRr.setTdoaReportFrequency(app.frame.NxpUwbAdapter2.tdoaReportFreq);
                        setterWithoutSlotsPerRr.setBlinkRandomInterval(app.frame.NxpUwbAdapter2.blinkRandomInterval);
                        setterWithoutSlotsPerRr.setStsLength(app.frame.NxpUwbAdapter2.stsLength);
                        setterWithoutSlotsPerRr.setBlockStrideLength(app.frame.NxpUwbAdapter2.blockStrideLength);



                        uwbParameterTLVList = setterWithoutSlotsPerRr.parameters;
                    }

                    UwbManager appConfigUwbManager = app.frame.NxpUwbAdapter2.uwbService;
                    int appConfigSessionId = app.frame.NxpUwbAdapter2.sessionId;
                    appConfigUwbManager.getClass();
                    com.ralvelor.uwb.UwbConfigParameterReturnStatus appconfig = null;
                    try {
                        // Sends the app configuration list for the session and returns a status
                        // object. If the call throws, appconfig stays null.
                        appconfig = UwbManager.uwbAdapter.getConfigParameters(uwbParameterTLVList, appConfigSessionId);
                    } catch (RemoteException e) {
                        UwbManager.recoverService(e);
                    }

                    // A null result means the remote call threw. The sequence stops there, with
                    // configured still false.
                    if (appconfig != null) {
                        // Only the low byte of the returned status is compared. 0 means success,
                        // and any other value stops the sequence with configured still false.
                        byte appConfigStatus = (byte) appconfig.status;
                        Logger2.error("MiUwbNxpAdapter", "setAppConfigurations failed !returnStatus is null ");
                        if (appConfigStatus == 0) {
                            boolean cccConfigured = true;
                            // The CCC step applies only when the byte sessionType is -96, that is
                            // a file value of -96 or 160. For any other session type cccConfigured
                            // stays true and the flow goes straight to the extended step.
                            if (app.frame.NxpUwbAdapter2.sessionType == -96) {
                                short uwbConfigId = app.frame.NxpUwbAdapter2.uwbConfigId;
                                ArrayList<com.ralvelor.uwb.UwbParameterTLV> arrayList = new ArrayList<>();

                                // UWB_CONFIG_ID and RANGING_PROTOCOL_VERSION are two-byte payloads
                                // from HexUtil.shortToBytes, and PULSESHAPE_COMBO is a single
                                // byte.
                                com.ralvelor.uwb.UwbParameterTLV uwbParameterTLV = new com.ralvelor.uwb.UwbParameterTLV("UWB_CONFIG_ID", 2, HexUtil.shortToBytes(uwbConfigId));
                                // The list starts empty, so each contains check only asks whether
                                // an equal entry was already added. A match is replaced in place,
                                // and anything else is appended. Which entries count as equal
                                // depends on UwbParameterTLV's equals.
                                if (arrayList.contains(uwbParameterTLV)) {
                                    int indexOf = arrayList.indexOf(uwbParameterTLV);
                                    if (indexOf != -1) {
                                        arrayList.set(indexOf, uwbParameterTLV);
                                    }
                                } else {
                                    arrayList.add(uwbParameterTLV);
                                }
                                com.ralvelor.uwb.UwbParameterTLV pulseShapeComboTlv = new com.ralvelor.uwb.UwbParameterTLV("PULSESHAPE_COMBO", 1, new byte[]{app.frame.NxpUwbAdapter2.pulseShapeCombo});
                                if (arrayList.contains(pulseShapeComboTlv)) {
                                    int pulseShapeComboIndex = arrayList.indexOf(pulseShapeComboTlv);
                                    if (pulseShapeComboIndex != -1) {
                                        arrayList.set(pulseShapeComboIndex, pulseShapeComboTlv);
                                    }
                                } else {
                                    arrayList.add(pulseShapeComboTlv);
                                }
                                com.ralvelor.uwb.UwbParameterTLV protocolVersionTlv = new com.ralvelor.uwb.UwbParameterTLV("RANGING_PROTOCOL_VERSION", 2, HexUtil.shortToBytes(app.frame.NxpUwbAdapter2.protocolVersion));

                                if (arrayList.contains(protocolVersionTlv)) {
                                    int protocolVersionIndex = arrayList.indexOf(protocolVersionTlv);
                                    if (protocolVersionIndex != -1) {
                                        arrayList.set(protocolVersionIndex, protocolVersionTlv);
                                    }
                                } else {
                                    arrayList.add(protocolVersionTlv);
                                }
                                NxpUwbAdapterProvider nxpUwbAdapterProvider = app.frame.NxpUwbAdapter2.dataLock;
                                int cccSessionId = app.frame.NxpUwbAdapter2.sessionId;
                                nxpUwbAdapterProvider.getClass();
                                com.ralvelor.uwb.UwbConfigParameterReturnStatus cccStatus = null;


                                try {
                                    // Sent through the provider's static service instead of
                                    // UwbManager, for the same session id.
                                    cccStatus = NxpUwbAdapterProvider.nxpService.setParameters(arrayList, cccSessionId);
                                } catch (RemoteException e) {
                                    Log.e("NxpUwbAdapter", "Service dead - attempting to recover", e);
                                    // Recovery fetches a fresh UWB service and, if it gets one,
                                    // refreshes both static service references for later calls.
                                    // This call is not retried and cccStatus stays null, so the
                                    // CCC step fails.
                                    UwbAdapter recoveredService = NxpUwbAdapterProvider.getUwbService();
                                    if (recoveredService == null) {
                                        Log.e("NxpUwbAdapter", "could not retrieve UWB service during service recovery");
                                    } else {
                                        NxpUwbAdapterProvider.uwbService = recoveredService;
                                        NxpUwbAdapterProvider.nxpService = NxpUwbAdapterProvider.getNxpService();
                                    }
                                }


                                if (cccStatus != null) {
                                    // As in the app configuration step, only the low byte of
                                    // status is compared with 0.
                                    boolean cccSucceeded = (byte) cccStatus.status == 0;
                                    Logger2.error("MiUwbNxpAdapter", "setCccAppConfigurations failed !returnStatus is null ");
                                    StringBuilder cccLogBuilder = new StringBuilder();
                                    cccLogBuilder.append("safirod add setCccAppConfigurations scheduledMode  ");
                                    cccLogBuilder.append(app.frame.NxpUwbAdapter2.uwbConfigId).append(" ");
                                    cccLogBuilder.append(app.frame.NxpUwbAdapter2.pulseShapeCombo).append(" ");
                                    Logger2.info("MiUwbNxpAdapter", cccLogBuilder.append(app.frame.NxpUwbAdapter2.protocolVersion).append(" ").toString());

                                    if (!cccSucceeded) {
                                        Logger2.error("MiUwbNxpAdapter", "setCccAppConfigurations failed !");
                                        cccConfigured = false;
                                    }
                                } else {
                                    Logger2.error("MiUwbNxpAdapter", "setCccAppConfigurations failed !returnStatus is null ");
                                    cccConfigured = false;
                                }

                            }

                            // Reached when the CCC step succeeded or did not apply.
                            if (cccConfigured) {
                                Logger2.info("MiUwbNxpAdapter", "safirod add setExtAppConfigurations  " + app.frame.NxpUwbAdapter2.sessionId);

                                ArrayList<com.ralvelor.uwb.UwbParameterTLV> extParameterList;

                                // The range == 2 list adds no SESSION_INBAND_DATA_TX_BLOCKS,
                                // SESSION_INBAND_DATA_RX_BLOCKS, ADAPTIVE_HOPPING_THRESHOLD or
                                // DATA_TRANSFER_MODE. Every other range gets those four in addition to
                                // the shared entries.
                                if (range == 2) {
                                    // Fourteen one-byte TLVs for range 2, each taken from the
                                    // static field of the same name.
                                    UwbParameterSetter extSetter = new UwbParameterSetter();
                                    byte toaMode = app.frame.NxpUwbAdapter2.toaMode;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("TOA_MODE", 1, new byte[]{toaMode}));

                                    byte cirCaptureMode = app.frame.NxpUwbAdapter2.cirCaptureMode;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("CIR_CAPTURE_MODE", 1, new byte[]{cirCaptureMode}));

                                    byte sessionSyncAttempts = app.frame.NxpUwbAdapter2.sessionSyncAttempts;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("SESSION_SYNC_ATTEMPTS", 1, new byte[]{sessionSyncAttempts}));

                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("SESSION_SCHED_ATTEMPTS", 1, new byte[]{app.frame.NxpUwbAdapter2.sessionSchedAttempts}));

                                    byte schedStatusNtf = app.frame.NxpUwbAdapter2.schedStatusNtf;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("SCHED_STATUS_NTF", 1, new byte[]{schedStatusNtf}));


                                    byte txPowerDeltaFcc = app.frame.NxpUwbAdapter2.txPowerDeltaFcc;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("TX_POWER_DELTA_FCC", 1, new byte[]{txPowerDeltaFcc}));

                                    byte dualAoaPreambleSts = app.frame.NxpUwbAdapter2.dualAoaPreambleSts;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("DUAL_AOA_PREAMBLE_STS", 1, new byte[]{dualAoaPreambleSts}));

                                    byte macPayloadEncryption = app.frame.NxpUwbAdapter2.macPayloadEncryption;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("MAC_PAYLOAD_ENCRYPTION", 1, new byte[]{macPayloadEncryption}));

                                    byte rxAntPolarization = app.frame.NxpUwbAdapter2.rxAntPolarization;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("RX_ANTENNA_POLARIZATION_OPTION", 1, new byte[]{rxAntPolarization}));

                                    byte maxContentionPhaseLength = app.frame.NxpUwbAdapter2.maxContentionPhaseLength;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("MAX_CONTENTION_PHASE_LEN", 1, new byte[]{maxContentionPhaseLength}));

                                    byte contentionPhaseUpdateLength = app.frame.NxpUwbAdapter2.contentionPhaseUpdateLength;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("CONTENTION_PHASE_UPDATE_LEN", 1, new byte[]{contentionPhaseUpdateLength}));

                                    byte rxMode = app.frame.NxpUwbAdapter2.rxMode;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("RX_MODE", 1, new byte[]{rxMode}));

                                    byte antennaPairSelection = app.frame.NxpUwbAdapter2.antennaPairSelection;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("ANTENNA_CONFIG_SELECTION", 1, new byte[]{antennaPairSelection}));

                                    byte authTag = app.frame.NxpUwbAdapter2.authTag;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("AUTHENTICITY_TAG", 1, new byte[]{authTag}));

                                    extParameterList = (ArrayList<com.ralvelor.uwb.UwbParameterTLV>) extSetter.parameters;

                                } else {
                                    // Eighteen one-byte TLVs: the fourteen from the range-2 list,
                                    // with the inband TX and RX block counts and
                                    // ADAPTIVE_HOPPING_THRESHOLD inserted after
                                    // RX_ANTENNA_POLARIZATION_OPTION, and DATA_TRANSFER_MODE
                                    // appended last.
                                    UwbParameterSetter extSetter = new UwbParameterSetter();


                                    byte toaMode = app.frame.NxpUwbAdapter2.toaMode;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("TOA_MODE", 1, new byte[]{toaMode}));

                                    byte cirCaptureMode = app.frame.NxpUwbAdapter2.cirCaptureMode;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("CIR_CAPTURE_MODE", 1, new byte[]{cirCaptureMode}));

                                    byte sessionSyncAttempts = app.frame.NxpUwbAdapter2.sessionSyncAttempts;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("SESSION_SYNC_ATTEMPTS", 1, new byte[]{sessionSyncAttempts}));

                                    byte sessionSchedAttempts = app.frame.NxpUwbAdapter2.sessionSchedAttempts;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("SESSION_SCHED_ATTEMPTS", 1, new byte[]{sessionSchedAttempts}));
                                    byte schedStatusNtf = app.frame.NxpUwbAdapter2.schedStatusNtf;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("SCHED_STATUS_NTF", 1, new byte[]{schedStatusNtf}));


                                    byte txPowerDeltaFcc = app.frame.NxpUwbAdapter2.txPowerDeltaFcc;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("TX_POWER_DELTA_FCC", 1, new byte[]{txPowerDeltaFcc}));

                                    byte dualAoaPreambleSts = app.frame.NxpUwbAdapter2.dualAoaPreambleSts;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("DUAL_AOA_PREAMBLE_STS", 1, new byte[]{dualAoaPreambleSts}));
                                    byte macPayloadEncryption= app.frame.NxpUwbAdapter2.macPayloadEncryption;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("MAC_PAYLOAD_ENCRYPTION",1,new byte[] {macPayloadEncryption}));
                                    byte rxAntPolarization= app.frame.NxpUwbAdapter2.rxAntPolarization;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("RX_ANTENNA_POLARIZATION_OPTION",1,new byte[] {rxAntPolarization}));

                                    byte inbandDataTxBlocks= app.frame.NxpUwbAdapter2.inbandDataTxBlocks;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("SESSION_INBAND_DATA_TX_BLOCKS",1,new byte[] {inbandDataTxBlocks}));

                                    byte inbandDataRxBlocks= app.frame.NxpUwbAdapter2.inbandDataRxBlocks;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("SESSION_INBAND_DATA_RX_BLOCKS",1,new byte[] {inbandDataRxBlocks}));

                                    byte adaptiveHoppingThreshold= app.frame.NxpUwbAdapter2.adaptiveHoppingThreshold;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("ADAPTIVE_HOPPING_THRESHOLD",1,new byte[] {adaptiveHoppingThreshold}));

                                    byte maxContentionPhaseLength= app.frame.NxpUwbAdapter2.maxContentionPhaseLength;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("MAX_CONTENTION_PHASE_LEN",1,new byte[] {maxContentionPhaseLength}));

                                    byte contentionPhaseUpdateLength= app.frame.NxpUwbAdapter2.contentionPhaseUpdateLength;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("CONTENTION_PHASE_UPDATE_LEN",1,new byte[] {contentionPhaseUpdateLength}));

                                    byte rxMode= app.frame.NxpUwbAdapter2.rxMode;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("RX_MODE",1,new byte[] {rxMode}));

                                    byte antennaPairSelection= app.frame.NxpUwbAdapter2.antennaPairSelection;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("ANTENNA_CONFIG_SELECTION",1,new byte[] {antennaPairSelection}));

                                    byte authTag= app.frame.NxpUwbAdapter2.authTag;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("AUTHENTICITY_TAG",1,new byte[] {authTag}));

                                    byte dataTransferMode= app.frame.NxpUwbAdapter2.dataTransferMode;
                                    extSetter.putParameter(new com.ralvelor.uwb.UwbParameterTLV("DATA_TRANSFER_MODE",1,new byte[] {dataTransferMode}));

                                    extParameterList = (ArrayList<com.ralvelor.uwb.UwbParameterTLV>) extSetter.parameters;
                                }
                                NxpUwbAdapterProvider extProvider = app.frame.NxpUwbAdapter2.dataLock;
                                int extSessionId = app.frame.NxpUwbAdapter2.sessionId;
                                extProvider.getClass();
                                com.ralvelor.uwb.UwbConfigParameterReturnStatus extStatus = null;

                                try {
                                    // applyParameters on the provider's service sends the extended
                                    // list for the same session that the earlier steps configured.
                                    extStatus = NxpUwbAdapterProvider.nxpService.applyParameters(extParameterList, extSessionId);
                                } catch (RemoteException e) {
                                    // Same recovery as the CCC step. The status stays null, so a
                                    // remote failure here always ends in the "returnStatus is
                                    // null" branch and leaves configured false.
                                    Log.e("NxpUwbAdapter", "Service dead - attempting to recover", e);
                                    UwbAdapter recoveredService = NxpUwbAdapterProvider.getUwbService();
                                    if (recoveredService == null) {
                                        Log.e("NxpUwbAdapter", "could not retrieve UWB service during service recovery");
                                    } else {
                                        NxpUwbAdapterProvider.uwbService = recoveredService;
                                        NxpUwbAdapterProvider.nxpService = NxpUwbAdapterProvider.getNxpService();
                                    }
                                }
                                if (extStatus != null) {
                                    byte applyStatus = (byte) extStatus.status;
                                    Logger2.error("MiUwbNxpAdapter", "setExtAppConfigurations failed !returnStatus is null ");


                                    // A zero low byte means the device accepted the extended list.
                                    // Only then does the idle wait run.
                                    if (applyStatus == 0) {
                                        Logger2.info("MiUwbNxpAdapter", "setExtAppConfigurations success !");
                                        // wait for the session idle notification
                                        Object sessionStateLock = app.frame.NxpUwbAdapter2.sessionStateLock;
                                        synchronized (sessionStateLock) {
                                            // Checking the flag while holding sessionStateLock
                                            // skips the wait when idle was already signalled.
                                            // Otherwise the thread waits up to 5000 ms, or until
                                            // another thread notifies this lock.
                                            if (!app.frame.NxpUwbAdapter2.sessionIdle) {
                                                try {
                                                    sessionStateLock.wait(5000L);
                                                } catch (InterruptedException e) {
                                                    Log.e("MiUwbNxpAdapter", "Session State Wait Exception occurred");
                                                }
                                            }
                                        }
                                        // Read again after the lock is released. After a timeout
                                        // the flag is still false, and only a debug line records
                                        // it.
                                        if (app.frame.NxpUwbAdapter2.sessionIdle) {
                                            Logger2.debug("MiUwbNxpAdapter", "Session idle notification is success");
                                            // Clears the flag so that the next initSession waits
                                            // for a fresh idle notification instead of reusing
                                            // this one.
                                            app.frame.NxpUwbAdapter2.sessionIdle = false;
                                        } else {
                                            Logger2.debug("MiUwbNxpAdapter", "Session idle Failure, Notification Timedout");
                                        }
                                        // Set even after an idle timeout, so configured reflects
                                        // the extended step's status and not the idle wait.
                                        configured = true;
                                    } else {
                                        Logger2.error("MiUwbNxpAdapter", "setExtAppConfigurations failed !");
                                    }
                                } else {
                                    Logger2.error("MiUwbNxpAdapter", "setExtAppConfigurations failed !returnStatus is null ");
                                }
                            }

                        } else {
                            Logger2.error("MiUwbNxpAdapter", StringFormatter.formatStatus(appConfigStatus, "setAppConfigurations failed !status: "));
                        }
                    } else {
                        Logger2.error("MiUwbNxpAdapter", "setAppConfigurations failed !returnStatus is null ");
                    }
                } else {
                    Logger2.error("MiUwbNxpAdapter", "setRangingDataSamplingRate failed !");
                }
            } else {
                Logger2.error("MiUwbNxpAdapter", "sessionInit failed !");


                // Queries the device state for the session after a failed init. Only a
                // RemoteException is acted on, through recoverService.
                UwbManager stateUwbManager = app.frame.NxpUwbAdapter2.uwbService;
                int stateSessionId = app.frame.NxpUwbAdapter2.sessionId;
                stateUwbManager.getClass();
                try {
                    UwbManager.uwbAdapter.getDeviceState(stateSessionId);
                } catch (RemoteException e) {
                    UwbManager.recoverService(e);
                }

            }

            // configured is true only if init, sampling rate, app configuration, the CCC step when it
            // applies, and the extended configuration all succeeded.
            Logger2.info("MiUwbAdapterManager", StringAppendHelper.appendBoolean("mMiUwbAdapter setConfig is ret ", configured));
        }
    }

    /**
     * Ends the data session at once, with no delay and no listener callback, unlike the timer
     * hand-over. A pending switch timer stays in place, and when it fires it finds no session and
     * only clears its own reference.
     */
    public final void stopDataSession() {
        Logger2.info("MiUwbAdapterManager", " stopDataSession ");
        try {
            this.stopped = true;
            this.dataSession = null;
        } catch (Exception e) {
        }
    }

    /**
     * Schedules the end of the data session 1000 ms from now on a new Timer thread and records
     * that timer in switchTimer. Any earlier timer reference is replaced without being cancelled.
     * When the task runs and its timer is still current, it clears the session and reports the
     * remote address through listener.onFrameSent.
     */
    public final void switchDataSession() {
        Logger2.info("MiUwbAdapterManager", " switchDataSession ");
        try {
            final Timer timer = new Timer();
            this.switchTimer = timer;
            timer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    NxpUwbAdapter adapter = NxpUwbAdapter.this;
                    adapter.getClass();
                    Log.d("MiUwbAdapterManager", " handleSwithDataSession coming in");
                    synchronized (adapter.sessionLock) {
                        // Cancelling from inside the task lets this Timer's thread finish once the
                        // task returns. It happens before the identity check, so a superseded
                        // timer ends its thread too.
                        timer.cancel();
                        // A newer timer replaced this one, so the hand-over is left to it.
                        if (adapter.switchTimer != timer) {
                            return;
                        }
                        adapter.switchTimer = null;
                        adapter.stopped = true;
                        DataSession session = adapter.dataSession;
                        if (session != null) {
                            int remoteAddr = session.remoteAddr;
                            adapter.dataSession = null;
                            // The remote address is narrowed to a short, so 0x12345 becomes
                            // 0x2345. listener is called directly, with sessionLock still held.
                            adapter.listener.onFrameSent((short) remoteAddr);
                        }
                    }
                }
            }, 1000L);
        } catch (Exception e) {
        }
    }

    /**
     * Has no members. One is created per adapter and held as listenerImpl.
     */
    public final class NoopListener implements StateListener {

    }

    /**
     * Events reaching this adapter: ranging and data-sent events go to listener when it is set and
     * are dropped otherwise, and received frames go to the current data session.
     */
    public final class AdapterCallback implements UwbDataCallback {

        @Override
        public final void onFrameSent(short frameId) {
        }

        @Override
        public final void onRangingDone() {
            UwbDataCallback uwbDataCallback = NxpUwbAdapter.this.listener;
            if (uwbDataCallback != null) {
                uwbDataCallback.onRangingDone();
            }

        }

        @Override
        public final void onDataSent(short words) {
            UwbDataCallback uwbDataCallback = NxpUwbAdapter.this.listener;
            if (uwbDataCallback != null) {
                uwbDataCallback.onDataSent(words);
            }
        }

        @Override
        public final void onDataReceived(short destAddr, byte[] frame) {
            synchronized (NxpUwbAdapter.this.sessionLock) {
                DataSession session = NxpUwbAdapter.this.dataSession;
                if (session == null) {
                    return;
                }
                session.onFrameReceived(frame);
                Timer timer = NxpUwbAdapter.this.switchTimer;
                if ((timer != null) && frame.length > 4) {
                    // After this cancel the old task never runs. If it is already waiting on
                    // sessionLock, it will see a different switchTimer and return, so only the new
                    // timer can end the session.
                    timer.cancel();
                    NxpUwbAdapter.this.switchTimer = null;
                    NxpUwbAdapter.this.switchDataSession();
                }
            }
            try {
                // notifyAll runs after sessionLock is released and wakes every thread waiting on
                // notifyLock once the frame has been passed to the session.
                synchronized (NxpUwbAdapter.this.notifyLock) {
                    NxpUwbAdapter.this.notifyLock.notifyAll();
                }
            } catch (Exception unused) {
            }
        }
    }

}
