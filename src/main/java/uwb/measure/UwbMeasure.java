/*
 * Holds the state of one UWB ranging peer: its ranging result, the paired Bluetooth device,
 * identity byte fields and many status flags. Two inner classes decode packed status bytes into
 * one field per bit. UwbMeasureManager looks these objects up by result.shortAddress or by
 * Bluetooth address. reset() restores the identity data to fresh defaults but leaves the result,
 * the parsed flags and the connection booleans as they are.
 */
package uwb.measure;

import android.bluetooth.BluetoothDevice;

import com.xiaomi.mi_connect_service.uwbController.measurement.MiUwbMeasureResult;

import java.util.Timer;

import app.ble3.Logger2;

import uwb3.HexUtil;

public final class UwbMeasure
{
    /**
     * Non-static inner instance, so each flag set belongs to this measure; parseDeviceState fills
     * it.
     */
    public final DeviceStateFlags deviceState = new DeviceStateFlags();

    public final TagStateFlags tagState = new TagStateFlags();

    /**
     * The field is final, so one result object serves for the whole life of this measure. toString
     * reads its shortAddress, data, distance and both angles.
     */
    public final MiUwbMeasureResult result = new MiUwbMeasureResult();//测距结果

    public final Object lock = new Object();

    public BluetoothDevice measureMentDevice;//uwb测距设备
    public Timer timeoutTimer;

    public byte deviceType = 0;


    public long pid = 0L;
    public long lastUpdateTime;

    public boolean active;

    /**
     * Fixed sizes: 3 bytes each, and 2 for tvMacInfo. reset() swaps in new zeroed arrays of these
     * same lengths, so any caller still holding an old array keeps its old contents.
     */
    public byte[] didInfo = new byte[3];
    public byte[] accountInfo = new byte[3];
    public byte[] tvMacInfo = new byte[2];
    public byte[] tvAccountInfo = new byte[3];
    public byte[] tvIdmInfo = new byte[3];
    public byte[] idmInfo = new byte[3];


    /**
     * Reassigns the arrays instead of zero-filling them. The result, flags, timer, timestamps and
     * connection booleans are not touched.
     */
    public void reset()
    {
        this.mac = 0;
        this.deviceType = 0;
        this.pid = 0L;
        this.didInfo = new byte[3];
        this.accountInfo = new byte[3];
        this.tvMacInfo = new byte[2];
        this.tvAccountInfo = new byte[3];
        this.tvIdmInfo = new byte[3];
        this.idmInfo = new byte[3];
        this.payload = null;
    }

    public boolean connectRequested = false;
    public boolean connected = false;
    public boolean findingDevice = false;
    /**
     * dataSession starts as true, while every other flag in this group starts as false.
     */
    public boolean dataSession = true;
    public boolean bleConnected = false;
    public boolean switchPending = false;

    public final Object timerLock = new Object();
    public byte[] payload = null;
    public short mac = 0;
    public boolean synced;


    /**
     * The label uwbaddress is printed twice: first for result.shortAddress, then for result.data
     * in hex.
     */
    @Override
    public String toString()
    {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("MeasureMent{ uwbaddress=");
        localStringBuilder.append(this.result.shortAddress);
        localStringBuilder.append(", uwbaddress=");
        localStringBuilder.append(HexUtil.bytesToHex(this.result.data));
        localStringBuilder.append(", deviceType=");
        localStringBuilder.append(this.deviceType);
        localStringBuilder.append(", distance=");
        localStringBuilder.append(this.result.distance);
        localStringBuilder.append(",Altitude Aoa=");
        localStringBuilder.append(this.result.altitudeAoa);
        localStringBuilder.append(",Azimuth Aoa=");
        localStringBuilder.append(this.result.azimuthAoa);
        localStringBuilder.append(",}");
        return localStringBuilder.toString();
    }


    public final class DeviceStateFlags
    {
        public byte binding = 0;
        public byte authorization = 0;
        public byte idmSupport = 0;
        public byte tvPlazaMode = 0;
        public byte miLinkSupport = 0;
        public byte occupied = 0;
        public byte reset = 0;
        public short tvScreenOff = 0;

        /**
         * Bit layout of the state byte, lowest bit first: 0 binding, 1 authorization, 2
         * idmSupport, 3 tvPlazaMode, 4 miLinkSupport, 5 reset, 6 occupied, 7 tvScreenOff. Every
         * field ends as 0 or 1. For example, 0x85 gives binding 1, idmSupport 1 and tvScreenOff 1,
         * with the rest 0.
         */
        public final void parseDeviceState(byte uwbValue)
        {

            this.binding = ((byte) (uwbValue & 0x1));
            this.authorization = ((byte) ((uwbValue & 0x2) >> 1));
            this.idmSupport = ((byte) ((uwbValue & 0x4) >> 2));
            this.tvPlazaMode = ((byte) ((uwbValue & 0x8) >> 3));
            this.miLinkSupport = ((byte) ((uwbValue & 0x10) >> 4));
            this.reset = ((byte) ((uwbValue & 0x20) >> 5));
            this.occupied = ((byte) ((uwbValue & 0x40) >> 6));
            // Masking with 0xFF first removes the byte's sign extension. Without it, 0x85 (-123 as
            // a byte) shifted right by 7 would give -1 instead of 1.
            this.tvScreenOff = ((short) ((uwbValue & 0xFF) >> 7));
            Logger2.debug("MiUwbMeasureMent", " deviceState is  " + HexUtil.byteToHex(uwbValue) +
                    " binding " + this.binding + " authorization " + this.authorization +
                    " idmSupport " + this.idmSupport + " tvPlazaMode " + this.tvPlazaMode +
                    " miLinkSupport " + this.miLinkSupport + " reset " + this.reset +
                    " occupied " + this.occupied + " tvScreenOff " + this.tvScreenOff);
        }
    }

    public final class TagStateFlags
    {
        public short power = 0;
        public short usb = 0;
        public short hid = 0;
        public short tvMode = 0;

        public short shutdown = 0;
        public short tvScreenOff = 0;
        public short associationStatus = 0;
        public short tvAuthorization = 0;

        public short idmSupport = 0;
        public short tvLogin = 0;
        public short miLinkSupport = 0;


        /**
         * Needs at least two bytes, or indexing throws ArrayIndexOutOfBoundsException. Byte 0,
         * lowest bit first, holds power, usb, hid, idmSupport, tvLogin, tvMode, miLinkSupport and
         * shutdown. Byte 1 holds tvAuthorization in bit 0, associationStatus (0 to 3) in bits 1-2
         * and tvScreenOff in bit 3. Higher bits of byte 1 are ignored.
         */
        final public void parseTagState(byte[] tagStateValue)
        {
            this.power = ((short) (tagStateValue[0] & 0x1));
            this.usb = ((short) ((tagStateValue[0] & 0x2) >> 1));
            this.hid = ((short) ((tagStateValue[0] & 0x4) >> 2));
            this.idmSupport = ((short) ((tagStateValue[0] & 0x8) >> 3));
            this.tvLogin = ((short) ((tagStateValue[0] & 0x10) >> 4));
            this.tvMode = ((short) ((tagStateValue[0] & 0x20) >> 5));
            this.miLinkSupport = ((short) ((tagStateValue[0] & 0x40) >> 6));
            // Same 0xFF masking as in parseDeviceState, so a set top bit gives 1 rather than -1.
            this.shutdown = ((short) ((tagStateValue[0] & 0xFF) >> 7));

            // Sign extension does no harm here because only bits 0 to 3 are masked. For example,
            // 0x05 gives tvAuthorization 1, associationStatus 2 and tvScreenOff 0.
            short shortTmp = (short) (tagStateValue[1]);
            this.tvAuthorization = ((short) (shortTmp & 0x1));
            this.associationStatus = ((short) ((shortTmp & 0x6) >> 1));
            this.tvScreenOff = ((short) ((shortTmp & 0x8) >> 3));

            Logger2.debug("MiUwbMeasureMent", " TagState uwb setAllValue power is " + this.power +
                    " usb is  " + this.usb + " hid is  " + this.hid +
                    " idmSupport is  " + this.idmSupport + " tvLogin is  " + this.tvLogin +
                    " tvMode is  " + this.tvMode + " miLinkSupport is  " + this.miLinkSupport
                    + " shutdown is  " + this.shutdown + " tvAuthorization is  " + this.tvAuthorization +
                    " associationStatus is  " + this.associationStatus + " tvScreenOff is  " + this.tvScreenOff);
        }
    }
}
