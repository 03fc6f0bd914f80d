/*
 * Turns UWB service broadcasts into callbacks and measurement updates, and sends data over the
 * current session. onIntent checks the intent action against four actions. Transceive status
 * passes the received bytes to callback.onDataReceived. Ranging data copies each two-way
 * measurement into the matching UwbMeasure held by rangingManager and then calls onRangingDone.
 * RFRAME data is only logged. A session state of 1 sets sessionReady and wakes a thread waiting on
 * sessionStateLock. sendPayload goes through the static uwbService with the static sessionId, so
 * both must be set before any frame is sent.
 */
package app.frame;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;

import com.ralvelor.uwb.UwbDataStatusEvent;
import com.ralvelor.uwb.UwbRangingDataEvent;
import com.ralvelor.uwb.UwbSessionStatusEvent;
import com.ralvelor.uwb.UwbTDoAMeasurementData;
import com.ralvelor.uwb.UwbTwoWayMeasurementData;
import com.ralvelor.uwb.extension.NxpUwbRframeDataEvent;
import com.xiaomi.mi_connect_service.uwbController.measurement.MiUwbMeasureResult;
import com.xiaomi.mi_connect_service.util.PriorityPool.BroadcastHandler;

import java.nio.ByteBuffer;
import java.util.Objects;

import app.ble3.Logger2;
import uwb3.HexUtil;
import uwb3.UwbManager;
import uwb.adapter.NxpUwbAdapterProvider;
import uwb.measure.UwbMeasure;
import uwb.measure.UwbMeasureManager;

public final class NxpUwbAdapter2 implements BroadcastHandler.BroadcastListener {
  /**
   * Service used by sendPayload; it is static, so every instance shares it, and it must be
   * assigned before the first send.
   */
  public static UwbManager uwbService;
  public Context context;
  /**
   * Monitor for the session-ready handshake; a waiter must test sessionReady while holding it so
   * that it cannot miss the notify.
   */
  public static final Object sessionStateLock = new Object();
  public static final Object rangingLock = new Object();
  public static final Binder binder = new Binder();
  public static boolean sessionReady;
  /**
   * Receives decoded data and ranging completion; it is used without a null check, so it must be
   * set before data or two-way ranging intents arrive.
   */
  public UwbDataCallback callback;

  public static byte adaptiveHoppingThreshold;
  public static byte antennaPairSelection;
  public static byte aoaResultReq;
  public static byte authTag;
  public static short blinkRandomInterval;
  public static byte blockStrideLength;
  public static byte bprfPhrDataRate;
  public static byte channel;
  public static byte cirCaptureMode;
  public static byte contentionPhaseUpdateLength;
  public static byte dataTransferMode;
  public static short deviceMacAddress;
  public static byte deviceRole;
  public static byte deviceType;
  public static byte dualAoaPreambleSts;
  public static byte inBandTerminationAttemptCount;
  public static byte inbandDataRxBlocks;
  public static byte inbandDataTxBlocks;
  public static byte keyRotation;
  public static byte keyRotationRate;
  public static byte macAddressMode;
  public static byte macConf;
  public static byte macPayloadEncryption;
  public static byte macType;
  public static byte maxContentionPhaseLength;
  public static short maxNoOfBlocks;
  public static short maxRrRetry;
  public static byte multiNodeMode;
  public static byte noOfControlee;
  public static byte numberOfAnchors;
  public static byte numberOfStsSegments;
  public static byte ppduConfig;
  public static byte preambleDuration;
  public static byte preambleIndex;
  public static byte prfMode;
  public static short protocolVersion;
  public static byte psduDataRate;
  public static byte pulseShapeCombo;
  public static int rangeStartOffset;
  public static short rangingDataNtfProximityFar;
  public static short rangingDataNtfProximityNear;
  public static byte rangingDataSamplingRate;
  public static int rangingInterval;
  public static byte rangingRoundControl;
  public static byte rangingRoundHopping;
  public static byte rangingTimeStruct;
  public static byte responderSlotIndex;
  public static byte resultReportConfig;
  public static byte rxAntPolarization;
  public static byte rxMode;
  public static byte schedStatusNtf;
  public static byte scheduledMode;
  public static boolean sessionIdle;
  public static byte sessionPriority;
  public static byte sessionSchedAttempts;
  public static byte sessionSyncAttempts;
  public static byte sessionType;
  public static byte sfdIndex;
  public static short slotLen;
  public static byte slotsPerRr;
  public static short srcAddr;
  public static byte stsConfig;
  public static int stsIndex;
  public static byte stsLength;
  public static int subSessionId;
  public static short tdoaReportFreq;
  public static byte toaMode;
  public static byte txAdaptivePowerPayload;
  public static byte txPowerDeltaFcc;
  public static short uwbConfigId;

  /**
   * Session id passed to every sendData call.
   */
  public static int sessionId;
  /**
   * Holds the UwbMeasure entries that two-way results are written into, under its lock.
   */
  public UwbMeasureManager rangingManager;
  /**
   * Hold the measurement arrays from the most recent ranging intent; each intent replaces them
   * wholesale rather than merging.
   */
  public UwbTwoWayMeasurementData twoWayData[];
  public UwbTDoAMeasurementData tdoaData[];
  public static NxpUwbAdapterProvider dataLock;
  /**
   * Rebuilt as eight zeros on every ranging intent; the TDoA path fills only index 0.
   */
  public int tempAddress[];

  /**
   * Packs the shorts two bytes each, big-endian, because ByteBuffer defaults to that order:
   * {0x0102, 0x0A0B} becomes {0x01, 0x02, 0x0A, 0x0B}, and an empty array gives an empty result.
   */
  public static byte[] toByteArray(short input[]) {
    ByteBuffer buffer = ByteBuffer.allocate(input.length * 2);
    for (int i = 0; i < input.length; i++) {
      buffer.putShort(input[i]);
    }
    return buffer.array();
  }

  /**
   * The four action checks are separate ifs, and each action matches at most one of them; only the
   * session-state branch returns early.
   */
  @Override
  public void onIntent(Intent intent) {
    StringBuilder stringBuilder;
    if (Objects.equals(intent.getAction(), "uwb.intent.action.UWB_DATA_TRANSCEIVE_STATUS") ) {
      // getExtras must be non-null, so an intent of this action without extras throws
      // NullPointerException out of onIntent.
      UwbDataStatusEvent statusEvent = (UwbDataStatusEvent) Objects
              .requireNonNull(intent.getExtras())
              .getParcelable("UWB_DATA_TRANSCEIVE_STATUS");
      Logger2.info("MiUwbNxpAdapter", "UwbDataStatusEvent Data  is " + statusEvent);
      // Data is passed on only when both address and rxData are present; the first two bytes of address are read
      // big-endian as the address.
      if (statusEvent.address != null && statusEvent.rxData != null) {
        // Mode 2 also logs the received bytes in hex; every mode is delivered in the same way.
        if(statusEvent.mode ==2){
          Logger2.info("MiUwbNxpAdapter", "UwbDataStatusEvent Data  is " + HexUtil.bytesToHex(statusEvent.rxData));
        }
        // Example: an address of {0x12, 0x34} gives 0x1234, while an address shorter than two
        // bytes makes getShort throw BufferUnderflowException.
        callback.onDataReceived(
            statusEvent.address == null ? 0 : ByteBuffer.wrap(statusEvent.address).getShort(),
            statusEvent.rxData);
      }
    }
    if (Objects.equals(intent.getAction(), "uwb.intent.action.UWB_RANGING_DATA")) {
      Object extra = ((UwbSessionStatusEvent) Objects
              .requireNonNull(intent.getExtras())
              .getParcelable("SESSION_STATUS"));
      // A missing SESSION_STATUS extra counts as status 0, so the ranging data is still processed.
      int sessionStatus = extra != null ? ((UwbSessionStatusEvent) extra).sessionStatus : 0;
      UwbRangingDataEvent rangingData = (UwbRangingDataEvent) Objects
              .requireNonNull(intent.getExtras())
              .getParcelable("RANGING_DATA");
      // Any nonzero session status drops the ranging data without reporting it.
      if (sessionStatus == 0) {
        // Ranging data is required once the status is 0; a missing RANGING_DATA extra throws here.
        Objects.requireNonNull(rangingData);
        int measureCount = rangingData.noOfRangingMeasures;
        int measureType = rangingData.rangingMeasuresType;
        MiUwbMeasureResult result;
        // A single result object is reused for every measurement; its fields are overwritten at
        // the start of each pass before it goes to updateFrom.
        result = new MiUwbMeasureResult();
        // Type 0 takes the TDoA path; every other value is read as two-way.
        if(measureType == 0){
          UwbTDoAMeasurementData tdoaMeasureData[] = new UwbTDoAMeasurementData[measureCount];
          tdoaMeasureData = rangingData.rangingTdoaMeasures;
          tdoaData = tdoaMeasureData;
          tempAddress = new int[8];
          if (measureCount > 0) {
            // Only the first measurement's address is stored, and a null macAddress is kept as 0.
            tempAddress[0] = tdoaData[0].macAddress == null? 0 : (int) ByteBuffer.wrap(tdoaData[0].macAddress).getShort();
            int nlos = tdoaData[0].nlos;
          }
          // TDoA measurements are not turned into results, so nothing is reported
        } else{
          UwbTwoWayMeasurementData twoWayMeasureData[] = new UwbTwoWayMeasurementData[measureCount];
          twoWayMeasureData = rangingData.rangingTwoWayMeasures;
          twoWayData = twoWayMeasureData;
          tempAddress = new int[8];
          int i = 0;
          // Reads measureCount entries from rangingTwoWayMeasures, which must hold at least that many. With a count of
          // 0 it goes straight to onRangingDone.
          while(i < measureCount) {
            result.distance = twoWayData[i].distance;
            // getShort is signed, so bytes {0xA1, 0x02} give -24318 rather than 41218, and the
            // lookup below uses that signed value.
            result.shortAddress = twoWayData[i].macAddress == null ? 0 : ByteBuffer.wrap(twoWayData[i].macAddress).getShort();
            result.altitudeAoa = twoWayData[i].aoaElevation;
            result.azimuthAoa = twoWayData[i].aoaAzimuth;
            UwbMeasureManager rangingManager = this.rangingManager;
            // The lookup and the update run under the manager's lock; any exception they throw is
            // swallowed, so the loop goes on with the next measurement.
            synchronized (rangingManager.lock) {
              try {
                UwbMeasure measure;
                measure = rangingManager.findMeasure(result.shortAddress);
                // A measurement whose address has no matching UwbMeasure is dropped.
                if (measure != null) {
                  measure.result.updateFrom(result);
                }
              } catch (Exception e) {
                // ignored
              }
            }
            UwbMeasureManager measureManager = this.rangingManager;
            short shortAddress = twoWayData[i].macAddress == null ? 0 : ByteBuffer.wrap(twoWayData[i].macAddress).getShort();
            measureManager.findMeasure(shortAddress);
            Logger2.info("MiUwbNxpAdapter",
                    i + " uwb address is "
                    + HexUtil.bytesToHex(twoWayData[i].macAddress)
                    + " distance  is .... "
                    + (twoWayData[i].distance)
                    + " getAoaElevation:"
                    + twoWayData[i].aoaElevation
                    + " getAoaAzimuth:"
                    + twoWayData[i].aoaAzimuth);
            i++;
          }

          // Called once per two-way ranging intent, after every measurement has been applied; the
          // TDoA path never calls it.
          callback.onRangingDone();
        }
      }
    }
    if (Objects.equals(intent.getAction(), "uwb.intent.action.RFRAME_SESSION_DATA")) {
      NxpUwbRframeDataEvent rframeData = (NxpUwbRframeDataEvent) Objects
              .requireNonNull(intent.getExtras())
              .getParcelable("UWB_RFRAME_DATA");
      Logger2.info("MiUwbNxpAdapter", "Rframe Data  is " + rframeData);
      // A missing UWB_RFRAME_DATA extra is logged as null by the line above and then throws here.
      Objects.requireNonNull(rframeData);
      stringBuilder = new StringBuilder();
      int ret = rframeData.rframeMeasuresCount;
      stringBuilder.append("noOfRframeMeasures  is .... ");
      stringBuilder.append(ret);
      Logger2.info("MiUwbNxpAdapter", stringBuilder.toString());
      ret = 0;
      // Logs one line per measurement; rframeMeasures must hold at least rframeMeasuresCount entries.
      while (ret < rframeData.rframeMeasuresCount) {
        stringBuilder = new StringBuilder();
        stringBuilder.append("mNlos :");
        stringBuilder.append(rframeData.rframeMeasures[ret].nlos);
        stringBuilder.append(" SnrMainPath : ");
        stringBuilder.append(rframeData.rframeMeasures[ret].snrMainPath);
        stringBuilder.append(" SnrFirstPath : ");
        stringBuilder.append(rframeData.rframeMeasures[ret].snrFirstPath);
        stringBuilder.append(" rssi : ");
        stringBuilder.append(rframeData.rframeMeasures[ret].rssi);
        Logger2.info("MiUwbNxpAdapter", stringBuilder.toString());
        ret++;
      }
    }
    if (intent.getAction().equals("uwb.intent.action.UWB_SESSION_STATE")) {
      UwbSessionStatusEvent sessionStatusEvent = (UwbSessionStatusEvent) Objects
              .requireNonNull(intent.getExtras())
              .getParcelable("SESSION_STATUS");
      stringBuilder = new StringBuilder();
      stringBuilder.append(" notification is received, Session state is : ");
      stringBuilder.append(sessionStatusEvent.sessionStatus);
      Logger2.info("MiUwbNxpAdapter", stringBuilder.toString());
      // Only status 1 counts as ready; any other status is logged as unknown and leaves
      // sessionReady unchanged.
      if (sessionStatusEvent.sessionStatus != 1) {
        Logger2.e("MiUwbNxpAdapter", "Unknown Session State Received");
        return;
      }
      // sessionReady is set inside the lock before notify, so a waiter that rechecks it after
      // waking sees true; notify wakes only one waiting thread.
      synchronized (sessionStateLock) {
        sessionReady = true;
        sessionStateLock.notify();

      }
    }
  }

  public boolean sendPayload(short receiverAddress, byte[] payload) {
    // Splits the address high byte first, so 0x1234 becomes {0x12, 0x34}, which matches how
    // onIntent reads addresses back.
    byte[] shortAddress = {(byte) (receiverAddress>>8), (byte) receiverAddress};
    int status = uwbService.sendData(sessionId, shortAddress, payload);
    // Only a non-null payload is logged; the send above happens either way.
    if (payload != null) {
      Logger2.info("MiUwbNxpAdapter",
              "sendPayload  mSessionId "
                      + sessionId
                      + " receiverAddress"
                      + shortAddress[0]
                      + " "
                      + shortAddress[1]
                      + " payload size "
                      + payload.length
                      + " status "
                      + status);
      Logger2.info("MiUwbNxpAdapter", "payload: " + HexUtil.bytesToHex(payload));
    }
    // Status 0 is the only success value; any other status returns false.
    return status ==0;
  }


}
