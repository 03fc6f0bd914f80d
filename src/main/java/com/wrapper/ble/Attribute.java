/*
 * Holds an attribute's UUID, integer properties and permissions, and a byte value. Both
 * constructors and setValue replace a null value with an empty array, and value reads and writes
 * are synchronized on the instance.
 */
package com.wrapper.ble;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wrapper.btcommon.BtUtils;

import java.util.Objects;
import java.util.UUID;

public class Attribute {
    @NonNull
    private UUID uuid;

    @NonNull
    private byte[] value;

    private int properties;

    private int permissions;

    /**
     * The id is derived from the UUID by BtUtils.getAppId, so it changes whenever setUuid does.
     */
    public int getAppId() {
        return BtUtils.getAppId(this.uuid);
    }

    public int getPermissions() {
        return this.permissions;
    }

    public int getProperties() {
        return this.properties;
    }

    @NonNull
    public UUID getUuid() {
        return this.uuid;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller that writes into it alters the
     * attribute's value; the lock covers only reading the reference, not the contents.
     */
    @NonNull
    public synchronized byte[] getValue() {
        return this.value;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    public void setProperties(int properties) {
        this.properties = properties;
    }

    public void setUuid(@NonNull UUID uuid) {
        Objects.requireNonNull(uuid);
        this.uuid = uuid;
    }

    /**
     * Null maps to an empty array to keep getValue non-null; a non-null array is kept by
     * reference.
     */
    public synchronized void setValue(@Nullable byte[] value) {
        if (value == null) {
            this.value = new byte[0];
        } else {
            this.value = value;
        }
    }

    public Attribute(@NonNull UUID uuid) {
        Objects.requireNonNull(uuid);
        this.uuid = uuid;
        this.value = new byte[0];
    }

    public Attribute(@NonNull UUID uuid, int properties, int permissions, @Nullable byte[] value) {
        Objects.requireNonNull(uuid);
        this.uuid = uuid;
        this.properties = properties;
        this.permissions = permissions;
        if (value != null) {
            this.value = value;
        } else {
            this.value = new byte[0];
        }
    }
}
