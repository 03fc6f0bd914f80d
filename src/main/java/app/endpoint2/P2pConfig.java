package app.endpoint2;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Row in table "p2pConfig": the Wi-Fi P2P group (ssid, pwd) kept for a TV GO key, valid until
 * validDuration (epoch milliseconds).
 */
@Entity(tableName = "p2pConfig")
public final class P2pConfig {
    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "TVgo")
    public String tvgo;
    public String ssid;
    public String pwd;
    public long validDuration;

    public P2pConfig(@NonNull String tvgo, String ssid, String pwd, long validDuration) {
        this.tvgo = tvgo;
        this.ssid = ssid;
        this.pwd = pwd;
        this.validDuration = validDuration;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return pwd;
    }

    public long getExpireTime() {
        return validDuration;
    }
}
