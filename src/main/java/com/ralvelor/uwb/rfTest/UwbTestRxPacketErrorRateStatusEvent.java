/*
 * Carries the counters and signal figures from a receive packet-error-rate test and moves them
 * between processes through Android's Parcel. The event holds a status, thirteen long counters,
 * per-antenna RSSI and SNR floats, and a CFO estimate. Every field is fixed-size, so each parcel
 * has the same layout. writeToParcel lays the values out, and CREATOR.createFromParcel must read
 * them back in the same order and type. toString lists them all for logs.
 */
package com.ralvelor.uwb.rfTest;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * UwbTestRxPacketErrorRateStatusEvent Parcelable object
 */
public class UwbTestRxPacketErrorRateStatusEvent implements Parcelable {
    /** status */
    public int status;

    /** Attempts */
    public long attempts;

    /** AcqDetect */
    public long acqDetect;

    /** AcqReject */
    public long acqReject;

    /** RxFail */
    public long rxFail;

    /** SyncCirReady */
    public long syncCirReady;

    /** SfdFail */
    public long sfdFail;

    /** SfdFound */
    public long sfdFound;

    /** PhrDecError */
    public long phrDecError;

    /** PhrBitError */
    public long phrBitError;

    /** PsduDecError */
    public long psduDecError;

    /** PsduBitError */
    public long psduBitError;

    /** StsFound */
    public long stsFound;

    /** Eof */
    public long eof;

    /** RSSI on Rx1 antenna */
    public float rssiRx1;

    /** RSSI on Rx2 antenna */
    public float rssiRx2;

    /** SNR on Rx1 antenna */
    public float snrRx1;

    /** SNR on Rx2 antenna */
    public float snrRx2;

    /** Rx CFO estimate */
    public int rxCfoEst;

    /** @hide */
    public UwbTestRxPacketErrorRateStatusEvent() {
    }

    /**
     * Returns 0 because the event holds only numbers and no file descriptors.
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Concatenates every field in declaration order, and no null checks are needed since all
     * fields are primitives.
     */
    @Override
    public final String toString() {
        return " UwbTestRxPacketErrorRateStatusEvent"
                + " {"
                + "  Status = "
                + status + ", Attempts = "
                + attempts + ", AcqDetect = "
                + acqDetect + ", AcqReject = "
                + acqReject + ", RxFail = "
                + rxFail + ", SyncCirReady = "
                + syncCirReady + ", SfdFail = "
                + sfdFail + ", SfdFound = "
                + sfdFound + ", PhrDecError = "
                + phrDecError + ", PhrBitError = "
                + phrBitError + ", PsduDecError = "
                + psduDecError + ", PsduBitError = "
                + psduBitError + ", StsFound = "
                + stsFound + ", Eof = "
                + eof + ", RssiRx1 = "
                + rssiRx1 + ", RssiRx2 = "
                + rssiRx2 + ", SnrRx1 = "
                + snrRx1 + ", SnrRx2 = "
                + snrRx2 + ", RxCfoEst = "
                + rxCfoEst
                + '}';
    }

    /**
     * The layout is fixed at 128 bytes: one 4-byte int for status, 13 counters at 8 bytes each
     * (104), four 4-byte floats (16) and a final 4-byte int, so 4 + 104 + 16 + 4 = 128.
     */
    @Override
    public final void writeToParcel (Parcel dest, int flags) {
        dest.writeInt(this.status);
        // The counters are longs, so writing one as an int, or reading it with readInt, would
        // misalign every value after it.
        dest.writeLong(this.attempts);
        dest.writeLong(this.acqDetect);
        dest.writeLong(this.acqReject);
        dest.writeLong(this.rxFail);
        dest.writeLong(this.syncCirReady);
        dest.writeLong(this.sfdFail);
        dest.writeLong(this.sfdFound);
        dest.writeLong(this.phrDecError);
        dest.writeLong(this.phrBitError);
        dest.writeLong(this.psduDecError);
        dest.writeLong(this.psduBitError);
        dest.writeLong(this.stsFound);
        dest.writeLong(this.eof);
        // RSSI and SNR values switch to 4-byte floats, matching the readFloat calls in
        // createFromParcel.
        dest.writeFloat(this.rssiRx1);
        dest.writeFloat(this.rssiRx2);
        dest.writeFloat(this.snrRx1);
        dest.writeFloat(this.snrRx2);
        dest.writeInt(this.rxCfoEst);
    }

    /**
     * Rebuilds the event by reading the same 19 values in write order into a fresh object whose
     * fields start at zero.
     */
    public static final Creator<UwbTestRxPacketErrorRateStatusEvent> CREATOR = new Creator<UwbTestRxPacketErrorRateStatusEvent>() {
        @Override
        public UwbTestRxPacketErrorRateStatusEvent createFromParcel(Parcel in) {
            UwbTestRxPacketErrorRateStatusEvent UwbTestRxPacketErrorRateStatusEventObj = new UwbTestRxPacketErrorRateStatusEvent();
            UwbTestRxPacketErrorRateStatusEventObj.status = in.readInt();
            UwbTestRxPacketErrorRateStatusEventObj.attempts = in.readLong();
            UwbTestRxPacketErrorRateStatusEventObj.acqDetect = in.readLong();
            UwbTestRxPacketErrorRateStatusEventObj.acqReject = in.readLong();
            UwbTestRxPacketErrorRateStatusEventObj.rxFail = in.readLong();
            UwbTestRxPacketErrorRateStatusEventObj.syncCirReady = in.readLong();
            UwbTestRxPacketErrorRateStatusEventObj.sfdFail = in.readLong();
            UwbTestRxPacketErrorRateStatusEventObj.sfdFound = in.readLong();
            UwbTestRxPacketErrorRateStatusEventObj.phrDecError = in.readLong();
            UwbTestRxPacketErrorRateStatusEventObj.phrBitError = in.readLong();
            UwbTestRxPacketErrorRateStatusEventObj.psduDecError = in.readLong();
            UwbTestRxPacketErrorRateStatusEventObj.psduBitError = in.readLong();
            UwbTestRxPacketErrorRateStatusEventObj.stsFound = in.readLong();
            UwbTestRxPacketErrorRateStatusEventObj.eof = in.readLong();
            UwbTestRxPacketErrorRateStatusEventObj.rssiRx1 = in.readFloat();
            UwbTestRxPacketErrorRateStatusEventObj.rssiRx2 = in.readFloat();
            UwbTestRxPacketErrorRateStatusEventObj.snrRx1 = in.readFloat();
            UwbTestRxPacketErrorRateStatusEventObj.snrRx2 = in.readFloat();
            // rxCfoEst is the only int after the floats and is read last, as it was written last.
            UwbTestRxPacketErrorRateStatusEventObj.rxCfoEst = in.readInt();
            return UwbTestRxPacketErrorRateStatusEventObj;
        }

        // Allocates an array of the requested size with all elements null, which Parcel uses when
        // it reads arrays of this event.
        @Override
        public UwbTestRxPacketErrorRateStatusEvent[] newArray(int size) {
            return new UwbTestRxPacketErrorRateStatusEvent[size];
        }
    };
}
