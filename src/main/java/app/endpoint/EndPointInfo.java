/*
 * Carries one discovered peer's identity, radio addresses, protocol version, verification state
 * and position readings as plain public fields. fillFrom overwrites every field from an IDM
 * protobuf Endpoint message, and toString renders them all for logs. Nothing in the class guards
 * the values, so callers may change any field directly.
 */
package app.endpoint;

import androidx.annotation.NonNull;

import com.xiaomi.idm.api.proto.IDMServiceProto;

public final class EndPointInfo {

    public String idHash;
    public int idHashOffset;
    public String deviceIdHash;
    public String name;
    public String mac;
    public String ip;
    public String bdAddr;
    public int mcVersion;
    public int verifyStatus;
    public String compareNum;
    public int deviceType;
    public int rssi;
    public int distance;
    public float altitude;
    public float azimuth;
    public boolean hasLyra;


    /**
     * 从idm的protobuf中复制端点字段
     */
    public final void fillFrom(@NonNull IDMServiceProto.Endpoint endPoint) {
        // Copies field by field with no checks, so calling it again replaces every earlier value,
        // including idHashOffset and deviceIdHash, which are set last.
        this.idHash = endPoint.getIdhash();
        this.name = endPoint.getName();
        this.mac = endPoint.getMac();
        this.ip = endPoint.getIp();
        this.bdAddr = endPoint.getBdAddr();
        this.mcVersion = endPoint.getMcVersion();
        this.verifyStatus = endPoint.getVerifyStatus();
        this.compareNum = endPoint.getCompareNum();
        this.deviceType = endPoint.getDeviceType();
        this.rssi = endPoint.getRssi();
        this.distance = endPoint.getDistance();
        this.altitude = endPoint.getAltitude();
        this.azimuth = endPoint.getAzimuth();
        this.idHashOffset = endPoint.getIdHashOffset();
        this.deviceIdHash = endPoint.getDeviceIdHash();
        this.hasLyra = endPoint.getHasLyra();
    }

    @Override
    @NonNull
    public final String toString() {
        // In the output, idHashOffset and deviceIdHash follow the previous quoted value with no
        // comma between them, unlike the other fields.
        return "EndPoint{idhash='" + this.idHash + "'idHashOffset='" + this.idHashOffset + "'deviceIdHash='" + this.deviceIdHash + "', name='" + this.name + "', mac='" + this.mac + "', ip='" + this.ip + "', bdAddr='" + this.bdAddr + "', mcVersion=" + this.mcVersion + ", verifyStatus=" + this.verifyStatus + ", compareNum='" + this.compareNum + "', deviceType=" + this.deviceType + ", rssi=" + this.rssi + ", distance=" + this.distance + ", altitude=" + this.altitude + ", azimuth=" + this.azimuth + ", hasLyra=" + this.hasLyra + "}";
    }
}
