/*
 * Holds what is known about one remote device found by discovery: identity hashes, name, version,
 * transport handles, ranging results and connection state. The constructor fills sentinel defaults
 * that BaseGovernor.updateEndPoint relies on when it merges fresh results in. copy and copyTo make
 * snapshots, and equals decides whether two records describe the same device. writeToParcel and
 * CREATOR move a subset of the fields across a Parcel in a fixed order. The hash accessors are
 * synchronized on the instance, while most other fields are public and accessed directly.
 */
package com.xiaomi.mi_connect_service;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.mi_connect_service.bonjour.BonjourService;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.constant.AppRangingTypeEnum;
import app.ble3.ByteUtils;
import app.ble3.Logger2;
import com.xiaomi.wearable.wear.api.DataParser;

import java.util.ArrayList;

public class EndPoint
        implements Parcelable {
    public int id;
    public String name;
    /**
     * The volatile fields valid, discType, physicalType and flags can be read from other threads
     * without locking; the hash arrays go through the synchronized accessors instead.
     */
    public volatile boolean valid;
    public byte[] idHash;
    public byte[] extraHash;
    public int idHashOffset;
    public boolean invite;
    public int versionMajor;
    public int versionMinor;
    public int deviceType;
    public String alias;
    public byte securityMode;
    public byte[] extraData;
    public String serial;
    public IGovernor governor;
    public String wifiMac;
    public String physicalBtAddr;
    public BluetoothDevice bleDevice;
    public BonjourService bonjourService;
    public BonjourService ipBonjourService;
    /**
     * rawDistance holds the last BLE signal reading, and distance holds the smoothed or ranged
     * value; both start at Integer.MAX_VALUE, meaning not yet measured.
     */
    public int rawDistance;
    public boolean completeName;
    public int distance;
    public float azimuth;
    public float altitude;
    public int rangingValue;
    public AppRangingTypeEnum rangingType;
    /**
     * Collects BLE samples for averaging in BaseGovernor; copyTo passes the same instance on, so a
     * record and its copies feed one shared sample window.
     */
    public DistanceCalculator distanceFilter;
    public boolean connected;
    public boolean pairing;
    public volatile AppDiscTypeEnum discType;
    public volatile AppDiscTypeEnum physicalType;
    public volatile int flags;
    public int state;
    public int[] ranges;
    public int commPort;
    /** App and service ids of the RFCOMM session this endpoint is reached through (BtGovernor). */
    public int appId;
    public int serviceId;

    /**
     * Last fallback of equals; because it returns false here, base endpoints match only by hash
     * prefix or by a shared transport handle.
     */
    public boolean matchExtra(Object o1) {
        return false;
    }

    /**
     * Hash arrays are cloned, while the filter, ranges, Bluetooth device and Bonjour services are
     * shared by reference. discType, extraData, serial and completeName are not copied, and a null
     * hash on this side leaves the target's hash untouched.
     */
    public final void copyTo(EndPoint endPoint) {
        endPoint.id = id;
        endPoint.name = name;
        endPoint.valid = valid;
        byte[] hash = idHash;
        if (hash != null) {
            endPoint.setIdHash(hash.clone());
        }
        if ((hash = extraHash) != null) {
            endPoint.setExtraHash(hash.clone());
        }
        // Goes through setGovernor, which logs the old and new values when the target already had
        // a governor.
        endPoint.setIdHashOffset(idHashOffset);
        endPoint.setGovernor(governor);
        endPoint.wifiMac = wifiMac;
        endPoint.bleDevice = bleDevice;
        endPoint.bonjourService = bonjourService;
        endPoint.ipBonjourService = ipBonjourService;
        endPoint.rawDistance = rawDistance;
        endPoint.distance = distance;
        endPoint.azimuth = azimuth;
        endPoint.altitude = altitude;
        endPoint.rangingValue = rangingValue;
        endPoint.rangingType = rangingType;
        endPoint.distanceFilter = distanceFilter;
        endPoint.connected = connected;
        endPoint.pairing = pairing;
        endPoint.alias = alias;
        endPoint.versionMinor = versionMinor;
        endPoint.versionMajor = versionMajor;
        endPoint.deviceType = deviceType;
        endPoint.flags = flags;
        endPoint.securityMode = securityMode;
        endPoint.invite = invite;
        endPoint.state = state;
        endPoint.valid = valid;
        endPoint.physicalBtAddr = physicalBtAddr;
        endPoint.ranges = ranges;
        endPoint.physicalType = physicalType;
        endPoint.commPort = commPort;
        endPoint.appId = appId;
        endPoint.serviceId = serviceId;


    }

    public final EndPoint copy() {
        // discType is passed to the constructor because copyTo does not copy it; copyTo then
        // overwrites the constructor's other defaults.
        EndPoint ed = new EndPoint(this.discType);
        this.copyTo(ed);
        return ed;
    }

    public final synchronized byte[] getExtraHash() {
        return this.extraHash;
    }

    public final synchronized byte[] getIdHash() {
        return this.idHash;
    }

    public final synchronized void setIdHash(byte[] idHash) {
        this.idHash = idHash;
    }

    public final synchronized void setExtraHash(byte[] extraHash) {
        this.extraHash = extraHash;
    }

    public final synchronized void setIdHashOffset(int n) {
        this.idHashOffset = n;
    }

    /**
     * Replaces the governor in every case; the block before the assignment only logs.
     */
    public final void setGovernor(IGovernor g) {
        if (this.governor != null) {
            Logger2.info("EndPoint", "setGovernor: old governor = " + this.governor);
            Logger2.info("EndPoint", "setGovernor: new governor = " + g);
            Logger2.warn("EndPoint", "setGovernor: mListener == null. ");
            this.governor.equals(g);
        }

        this.governor = g;
    }

    public EndPoint(AppDiscTypeEnum discType) {
        this.physicalType = AppDiscTypeEnum.NONE;
        this.invite = false;
        this.valid = true;
        this.physicalBtAddr = "";
        this.id = -1;
        // -128 is the smallest byte value, so any real version reported later is higher and is
        // accepted by the raise-only merge.
        this.versionMajor = -128;
        this.versionMinor = -128;
        this.name = "";
        this.idHash = null;
        this.deviceType = 0;
        this.securityMode = 0;
        this.extraData = null;
        this.serial = null;
        this.governor = null;
        this.wifiMac = "";
        this.bleDevice = null;
        this.bonjourService = null;
        this.ipBonjourService = null;
        this.idHashOffset = -1;
        this.rawDistance = Integer.MAX_VALUE;
        this.distance = Integer.MAX_VALUE;
        this.azimuth = Float.MAX_VALUE;
        this.altitude = Float.MAX_VALUE;
        this.rangingValue = Integer.MAX_VALUE;
        this.rangingType = AppRangingTypeEnum.NONE;
        // The filter starts empty, with room for the ten samples that BaseGovernor collects before
        // averaging.
        DistanceCalculator filter = new DistanceCalculator();
        filter.maxIndex = 0;
        filter.minIndex = 0;
        filter.distances = new ArrayList<>(10);
        this.distanceFilter = filter;
        this.connected = false;
        this.pairing = false;
        this.discType = discType;
        this.flags = -1;
        this.state = 0;
    }

    /**
     * Leaves every field at Java defaults; CREATOR uses it and then sets fields from the parcel.
     */
    public EndPoint() {}

    /**
     * Addresses and IPs are shortened with DataParser.lastSixChars before they are logged.
     */
    public final String toString() {
        return "EndPoint{ id=" + this.id + ", name=" + this.name + ", versionMajor=" + this.versionMajor + ", versionMinor=" + this.versionMinor + ", isInvite=" + this.invite + ", deviceType=" + this.deviceType + ", mBleDevice=" + (this.bleDevice == null ? " " : DataParser.lastSixChars(this.bleDevice.getAddress())) + ", discType=" + (Object)this.discType + ", physicalType=" + (Object)this.physicalType + ", mBonjourService=" + this.bonjourService + ", mWifiAddress=" + DataParser.lastSixChars(this.wifiMac) + ",ip=, " + (this.bonjourService == null ? " " : DataParser.lastSixChars(this.bonjourService.ip)) + ", " + (this.ipBonjourService == null ? " " : DataParser.lastSixChars(this.ipBonjourService.ip)) + ", PhysicalBtAddr=" + DataParser.lastSixChars(this.physicalBtAddr) + ", Connected=" + this.connected + ", idhash=" + (this.idHash != null ? new String(ByteUtils.ensureThreeBytes(this.idHash)) : " ") + ", IdHashOffset=" + this.idHashOffset + ", commPort=" + this.commPort + '}';
    }

    public final int describeContents() {
        return 0;
    }

    @Deprecated
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof EndPoint)) return false;
        EndPoint other = (EndPoint) object;
        // When both hashes have at least three bytes, only the first three bytes decide the result
        // and no other field is consulted: hashes 01 02 03 09 and 01 02 03 compare equal. A
        // shorter or missing hash falls through to the handle checks.
        if (this.idHash != null) {
            if (other.idHash != null && this.idHash.length >= 3 && other.idHash.length >= 3) {
                for (int i = 0; i < 3; ++i) {
                    if (this.idHash[i] == other.idHash[i]) continue;
                    return false;
                }
                return true;
            }
        }
        // Without governors on both sides the records never match by handle, even when they share
        // a Bluetooth device.
        if (this.governor == null) return false;
        if (other.governor == null) return false;
        if (this.bleDevice != null && other.bleDevice != null && this.bleDevice.equals(other.bleDevice)) {
            return true;
        }
        if (this.bonjourService != null && other.bonjourService != null && this.bonjourService.equals(other.bonjourService)) {
            return true;
        }
        if (this.ipBonjourService != null && other.ipBonjourService != null && this.ipBonjourService.equals(other.ipBonjourService)) {
            Logger2.debug("EndPoint", "find endpoint equals by ip.");
            return true;
        }
        return this.matchExtra(object);
    }

    /**
     * The write order must match createFromParcel read for read, so a new field has to go at the
     * same position in both. invite, valid, alias, extraHash, completeName, rangingType,
     * distanceFilter, appId and serviceId are not written.
     */
    public final void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.id);
        out.writeInt(this.versionMajor);
        out.writeInt(this.versionMinor);
        out.writeString(this.name);
        out.writeByteArray(this.idHash);
        out.writeInt(this.idHashOffset);
        out.writeInt(this.deviceType);
        out.writeByte(this.securityMode);
        out.writeByteArray(this.extraData);
        out.writeString(this.serial);
        out.writeParcelable((Parcelable)this.governor, flags);
        out.writeString(this.wifiMac);
        out.writeParcelable((Parcelable)this.bleDevice, flags);
        out.writeParcelable((Parcelable)this.bonjourService, flags);
        out.writeParcelable((Parcelable)this.ipBonjourService, flags);
        out.writeInt(this.rawDistance);
        out.writeInt(this.distance);
        out.writeFloat(this.azimuth);
        out.writeFloat(this.altitude);
        out.writeInt(this.rangingValue);
        // Booleans travel as one byte each, and any nonzero byte reads back as true.
        out.writeByte((byte)(this.connected ? 1 : 0));
        out.writeByte((byte)(this.pairing ? 1 : 0));
        out.writeInt(this.discType.getId());
        out.writeInt(this.physicalType.getId());

        out.writeInt(this.flags);
        out.writeInt(this.state);
        out.writeString(this.physicalBtAddr);
        out.writeIntArray(this.ranges);
        out.writeInt(this.commPort);

    }

    public static final Creator<EndPoint> CREATOR = new Creator() {

        public EndPoint createFromParcel(Parcel in) {
            EndPoint ed = new EndPoint();
            // These defaults are set before reading; valid and invite are not in the parcel, so
            // every parceled copy arrives valid and not invited.
            ed.physicalType = AppDiscTypeEnum.NONE;
            ed.invite = false;
            ed.valid = true;
            ed.physicalBtAddr = "";
            ed.id = in.readInt();
            ed.versionMajor = in.readInt();
            ed.versionMinor = in.readInt();
            ed.name = in.readString();
            ed.idHash = in.createByteArray();
            ed.idHashOffset = in.readInt();
            ed.deviceType = in.readInt();
            ed.securityMode = in.readByte();
            ed.extraData = in.createByteArray();
            ed.serial = in.readString();
            ed.governor = in.readParcelable(IGovernor.class.getClassLoader());
            ed.wifiMac = in.readString();
            ed.bleDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
            ed.bonjourService = in.readParcelable(BonjourService.class.getClassLoader());
            ed.ipBonjourService = in.readParcelable(BonjourService.class.getClassLoader());
            ed.rawDistance = in.readInt();
            ed.distance = in.readInt();
            ed.azimuth = in.readFloat();
            ed.altitude = in.readFloat();
            ed.rangingValue = in.readInt();
            ed.connected = in.readByte() != 0;
            ed.pairing = in.readByte() != 0;
            // valueOf(int) maps the ids written with getId back to the enum constants.
            ed.discType = AppDiscTypeEnum.valueOf(in.readInt());
            ed.physicalType = AppDiscTypeEnum.valueOf(in.readInt());
            ed.flags = in.readInt();
            ed.state = in.readInt();
            ed.physicalBtAddr = in.readString();
            ed.ranges = in.createIntArray();
            ed.commPort = in.readInt();
            return ed;
        }

        public EndPoint[] newArray(int size) {
            return new EndPoint[size];
        }
    };
}
