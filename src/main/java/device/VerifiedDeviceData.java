package device;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;

@Entity(tableName = "verifiedDevices")
public final class VerifiedDeviceData {
    @ColumnInfo(name = "miAccountHash")
    public byte[] accountHash;
    @ColumnInfo(name = "endPointIdHash")
    public byte[] endpointIdHash;
    @ColumnInfo(name = "idHashLong")
    public byte[] idHash;
    @ColumnInfo(name = "id")
    @PrimaryKey(autoGenerate = true)
    public Long rowId;
    @ColumnInfo(name = "verifiedStatus")
    public int verifiedStatus;

    /**
     * The DAO calls this when it builds each object from a cursor row.
     */
    public VerifiedDeviceData() {}

    @Override
    public final String toString() {
        // Hashes are shown as hex through PrivacyUtils2.bytesToHexString; the labels repeat the
        // column names except endpointIdHash, which uses the field name.
        StringBuilder builder = new StringBuilder("VerifiedDeviceData{id=");
        builder.append(this.rowId);
        builder.append(", miAccountHash='");
        builder.append(PrivacyUtils2.bytesToHexString(this.accountHash));
        builder.append('\'');
        builder.append(", idHashLong='");
        builder.append(PrivacyUtils2.bytesToHexString(this.idHash));
        builder.append('\'');
        builder.append(", endpointIdHash='");
        builder.append(PrivacyUtils2.bytesToHexString(this.endpointIdHash));
        builder.append('\'');
        builder.append(", verifiedStatus='");
        return builder.append(this.verifiedStatus).append("'}").toString();
    }

    /**
     * Leaves every field at its default and never reads the argument.
     */
    public VerifiedDeviceData(int i) {}
}
