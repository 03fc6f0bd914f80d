/*
 * Room entity for the endPoints table, with one row per endpoint keyed by keyHash. keyHash is
 * computed from publicKey by ByteUtils.ensureThreeBytes, except when clone reuses an existing
 * hash. The other columns are public fields that callers and Room read and write directly. clone
 * builds its copy through one of the two ignored constructors, then copies every remaining field
 * across.
 */
package app.endpoint2;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Arrays;

import app.ble3.ByteUtils;

@Entity(tableName = "endPoints")
public final class EndPointEntity {
    @NonNull
    @PrimaryKey
    public final byte[] keyHash;
    public int protocol;
    public String name;
    public byte[] publicKey;
    public boolean active;
    public String address;
    public String alias;
    public int state;
    public int level;
    public int kind;
    public byte priority;
    public byte[] extra;
    public long timestamp;
    public int count;
    public String nickname;
    public String model;
    public String deviceId;
    public int version;
    public String label;
    public String tag;
    public byte[] payload;
    public EndPointEntity(int protocol, String name, byte[] publicKey, boolean active,
                          String address, String alias, int kind,
                          byte[] extra, byte priority, int state, int level, int version,
                          String label, String tag, byte[] payload) {
        this.address = "";
        this.alias = "";
        this.payload = new byte[0];
        this.protocol = protocol;
        this.name = name;
        this.keyHash = ByteUtils.ensureThreeBytes(publicKey);
        this.publicKey = publicKey;
        this.active = active;
        this.address = address;
        this.alias = alias;
        this.kind = kind;
        this.state = state;
        this.level = level;
        this.priority = priority;
        this.extra = extra == null ? new byte[0] : extra.clone();
        this.version = version;
        this.label = label;
        this.tag = tag;
        this.payload = payload;
    }

    @Ignore
    public EndPointEntity(byte[] publicKey) {
        this.name = "";
        this.address = "";
        this.alias = "";
        this.payload = new byte[0];
        this.publicKey = publicKey;
        this.keyHash = ByteUtils.ensureThreeBytes(publicKey);
    }

    @Ignore
    private EndPointEntity(byte[] keyHash, byte[] publicKey) {
        this.name = "";
        this.address = "";
        this.alias = "";
        this.payload = new byte[0];
        this.publicKey = publicKey;
        this.keyHash = keyHash;
    }

    @Override
    @NonNull
    public EndPointEntity clone() {
        // Returns null only when both key arrays are null. Otherwise the key arrays and extra are
        // copied, while strings and payload are shared with the original.
        if (this.publicKey == null && this.keyHash == null) {
            return null;
        } else {
            // The copy is keyed by a copy of publicKey or, when that is null, takes a copy of
            // keyHash as it is and keeps publicKey null.
            EndPointEntity entity = this.publicKey != null ? new EndPointEntity(Arrays.copyOf(this.publicKey, this.publicKey.length))
                    : new EndPointEntity(Arrays.copyOf(this.keyHash, this.keyHash.length), null);
            entity.protocol = this.protocol;
            entity.name = this.name;
            entity.active = this.active;
            entity.address = this.address;
            entity.alias = this.alias;
            entity.state = this.state;
            entity.level = this.level;
            entity.kind = this.kind;
            entity.priority = this.priority;
            // A null extra stays null in the copy, because neither constructor used above sets
            // extra.
            if (this.extra != null) {
                entity.extra = Arrays.copyOf(this.extra, this.extra.length);
            }
            entity.timestamp = this.timestamp;
            entity.count = this.count;
            entity.nickname = this.nickname;
            entity.model = this.model;
            entity.deviceId = this.deviceId;
            entity.version = this.version;
            entity.label = this.label;
            entity.tag = this.tag;
            // Same array reference, so writing into payload's bytes changes both entities.
            entity.payload = this.payload;
            return entity;
        }
    }
}
