/*
 * Builds an ordered list of UwbParameterTLV entries, each a named parameter with a declared length
 * and value bytes. Each setter wraps its argument as a byte array whose size matches that length:
 * one byte as given, a short as two big-endian bytes through HexUtil.shortToBytes, and an int as
 * four big-endian bytes through ByteBuffer. Every setter goes through putParameter, which replaces
 * an entry that UwbParameterTLV.equals reports as equal and appends otherwise, so whether
 * repeating a setter replaces or adds depends on that equals. Callers read the result from the
 * public parameters list.
 */
package uwb3;

import com.ralvelor.uwb.UwbParameterTLV;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class UwbParameterSetter {
    /**
     * Raw list of UwbParameterTLV in first-insertion order; a replacement keeps the original
     * entry's position.
     */
    public final ArrayList parameters = new ArrayList();

    /**
     * One-byte setters store the value unchanged, so a negative byte such as -1 is carried as
     * 0xFF.
     */
    public final void setAoaResultRequest(byte value) {
        putParameter(new UwbParameterTLV("AOA_RSULT_REQ", 1, new byte[]{value}));
    }

    /**
     * Two-byte setters: for 300 (0x012C) the value bytes are {0x01, 0x2C}, high byte first.
     */
    public final void setBlinkRandomInterval(short value) {
        putParameter(new UwbParameterTLV("BLINK_RANDOM_INTERVAL", 2, HexUtil.shortToBytes(value)));
    }

    public final void setBlockStrideLength(byte value) {
        putParameter(new UwbParameterTLV("BLOCK_STRIDE_LENGTH", 1, new byte[]{value}));
    }

    public final void setBprfPhrDataRate(byte value) {
        putParameter(new UwbParameterTLV("BPRF_PHR_DATA_RATE", 1, new byte[]{value}));
    }

    public final void setChannelNumber(byte value) {
        putParameter(new UwbParameterTLV("CHANNEL_NUMBER", 1, new byte[]{value}));
    }

    public final void setDeviceRole(byte value) {
        putParameter(new UwbParameterTLV("DEVICE_ROLE", 1, new byte[]{value}));
    }

    public final void setDeviceType(byte value) {
        putParameter(new UwbParameterTLV("DEVICE_TYPE", 1, new byte[]{value}));
    }

    public final void setHoppingMode(byte value) {
        putParameter(new UwbParameterTLV("HOPPING_MODE", 1, new byte[]{value}));
    }

    public final void setInBandTerminationAttemptCount(byte value) {
        putParameter(new UwbParameterTLV("IN_BAND_TERMINATION_ATTEMPT_COUNT", 1, new byte[]{value}));
    }

    public final void setKeyRotation(byte value) {
        putParameter(new UwbParameterTLV("KEY_ROTATION", 1, new byte[]{value}));
    }

    public final void setKeyRotationRate(byte value) {
        putParameter(new UwbParameterTLV("KEY_ROTATION_RATE", 1, new byte[]{value}));
    }

    public final void setMacAddressMode(byte value) {
        putParameter(new UwbParameterTLV("MAC_ADDRESS_MODE", 1, new byte[]{value}));
    }

    public final void setMacFcsType(byte value) {
        putParameter(new UwbParameterTLV("MAC_FCS_TYPE", 1, new byte[]{value}));
    }

    /**
     * The short is encoded as its two raw bytes, so (short) 0xFFFF becomes {0xFF, 0xFF}.
     */
    public final void setMaxRrRetry(short value) {
        putParameter(new UwbParameterTLV("MAX_RR_RETRY", 2, HexUtil.shortToBytes(value)));
    }

    public final void setMultiNodeMode(byte value) {
        putParameter(new UwbParameterTLV("MULTI_NODE_MODE", 1, new byte[]{value}));
    }

    public final void setNoOfControlee(byte value) {
        putParameter(new UwbParameterTLV("NO_OF_CONTROLEE", 1, new byte[]{value}));
    }

    public final void setNumberOfStsSegments(byte value) {
        putParameter(new UwbParameterTLV("NUMBER_OF_STS_SEGMENTS", 1, new byte[]{value}));
    }

    public final void setPreambleCodeIndex(byte value) {
        putParameter(new UwbParameterTLV("PREAMBLE_CODE_INDEX", 1, new byte[]{value}));
    }

    public final void setPreambleDuration(byte value) {
        putParameter(new UwbParameterTLV("PREAMBLE_DURATION", 1, new byte[]{value}));
    }

    public final void setPrfMode(byte value) {
        putParameter(new UwbParameterTLV("PRF_MODE", 1, new byte[]{value}));
    }

    public final void setPsduDataRate(byte value) {
        putParameter(new UwbParameterTLV("PSDU_DATA_RATE", 1, new byte[]{value}));
    }

    /**
     * Four-byte setters: for 200 the value bytes are {0x00, 0x00, 0x00, 0xC8}, most significant
     * first.
     */
    public final void setRangingInterval(int i) {
        ByteBuffer allocate = ByteBuffer.allocate(4);
        allocate.putInt(i);
        byte[] array = allocate.array();
        putParameter(new UwbParameterTLV("RANGING_INTERVAL", 4, array));
    }

    public final void setRangingRoundControl(byte value) {
        putParameter(new UwbParameterTLV("RANGING_ROUND_CONTROL", 1, new byte[]{value}));
    }

    /**
     * Takes no argument and always stores the fixed byte 2.
     */
    public final void setRangingRoundUsage() {
        putParameter(new UwbParameterTLV("RANGING_ROUND_USAGE", 1, new byte[]{2}));
    }

    public final void setRangingTimeStruct(byte value) {
        putParameter(new UwbParameterTLV("RANGING_TIME_STRUCT", 1, new byte[]{value}));
    }

    public final void setResponderSlotIndex(byte value) {
        putParameter(new UwbParameterTLV("RESPONDER_SLOT_INDEX", 1, new byte[]{value}));
    }

    public final void setResultReportConfig(byte value) {
        putParameter(new UwbParameterTLV("RESULT_REPORT_CONFIG", 1, new byte[]{value}));
    }

    public final void setRframeConfig(byte value) {
        putParameter(new UwbParameterTLV("RFRAME_CONFIG", 1, new byte[]{value}));
    }

    /**
     * Takes no argument and always stores the fixed byte 1.
     */
    public final void setRngDataNtf() {
        putParameter(new UwbParameterTLV("RNG_DATA_NTF", 1, new byte[]{1}));
    }

    /**
     * Same two-byte big-endian encoding as the other short setters; the far and near values become
     * separate entries and are not checked against each other.
     */
    public final void setRngDataNtfProximityFar(short value) {
        putParameter(new UwbParameterTLV("RNG_DATA_NTF_PROXIMITY_FAR", 2, HexUtil.shortToBytes(value)));
    }

    public final void setRngDataNtfProximityNear(short value) {
        putParameter(new UwbParameterTLV("RNG_DATA_NTF_PROXIMITY_NEAR", 2, HexUtil.shortToBytes(value)));
    }

    public final void setScheduledMode(byte value) {
        putParameter(new UwbParameterTLV("SCHEDULED_MODE", 1, new byte[]{value}));
    }

    public final void setSessionPriority(byte value) {
        putParameter(new UwbParameterTLV("SESSION_PRIORITY", 1, new byte[]{value}));
    }

    public final void setSfdId(byte value) {
        putParameter(new UwbParameterTLV("SFD_ID", 1, new byte[]{value}));
    }

    public final void setSlotDuration(short value) {
        putParameter(new UwbParameterTLV("SLOT_DURATION", 2, HexUtil.shortToBytes(value)));
    }

    public final void setStsConfig(byte value) {
        putParameter(new UwbParameterTLV("STS_CONFIG", 1, new byte[]{value}));
    }

    /**
     * Same four-byte big-endian layout as setRangingInterval; a negative int such as -1 becomes
     * {0xFF, 0xFF, 0xFF, 0xFF}.
     */
    public final void setStsIndex(int i) {
        ByteBuffer allocate = ByteBuffer.allocate(4);
        allocate.putInt(i);
        byte[] array = allocate.array();
        putParameter(new UwbParameterTLV("STS_INDEX", 4, array));
    }

    public final void setStsLength(byte value) {
        putParameter(new UwbParameterTLV("STS_LENGTH", 1, new byte[]{value}));
    }

    /**
     * The int is stored as given, with no range check.
     */
    public final void setSubSessionId(int i) {
        ByteBuffer allocate = ByteBuffer.allocate(4);
        allocate.putInt(i);
        byte[] array = allocate.array();
        putParameter(new UwbParameterTLV("SUB_SESSION_ID", 4, array));
    }

    public final void setTdoaReportFrequency(short value) {
        putParameter(new UwbParameterTLV("TDOA_REPORT_FREQUENCY", 2, HexUtil.shortToBytes(value)));
    }

    public final void setTxAdaptivePayloadPower(byte value) {
        putParameter(new UwbParameterTLV("TX_ADAPTIVE_PAYLOAD_POWER", 1, new byte[]{value}));
    }

    /**
     * As in the other int setters, the TLV length 4 matches the buffer size; changing one without
     * the other would make the declared length disagree with the data.
     */
    public final void setUwbInitiationTime(int i) {
        ByteBuffer allocate = ByteBuffer.allocate(4);
        allocate.putInt(i);
        byte[] array = allocate.array();
        putParameter(new UwbParameterTLV("UWB_INITIATION_TIME", 4, array));
    }

    // Replaces an equal parameter already in the list, otherwise appends it.
    public final void putParameter(UwbParameterTLV parameter) {
        // contains and indexOf both rely on UwbParameterTLV.equals, so the list is searched twice;
        // the equal entry found is overwritten by the new object.
        if (this.parameters.contains(parameter)) {
            int index = this.parameters.indexOf(parameter);
            if (index != -1) {
                this.parameters.set(index, parameter);
            }
        } else {
            // No equal entry exists, so the parameter goes to the end of the list.
            this.parameters.add(parameter);
        }
    }
}
