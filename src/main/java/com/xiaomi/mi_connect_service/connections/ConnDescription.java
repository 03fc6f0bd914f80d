/*
 * Holds connection parameters in a SparseArray keyed by small ints and carries them across
 * processes as a Parcelable; keys 1 to 12 get names in toString. Writing and reading go through
 * writeSparseArray and readSparseArray, so each value must be a type Parcel can write. equals
 * treats a missing key and a key mapped to null alike, and hashCode looks only at keys 1 to 11,
 * which keeps equal descriptions at equal hashes.
 */
package com.xiaomi.mi_connect_service.connections;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import app.ble3.Logger2;

import app.connection.LogConfig;

public class ConnDescription implements Parcelable, Cloneable {
    public static final boolean debugLogEnabled = LogConfig.DEBUG_ENABLED;
    public static final Creator<ConnDescription> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            SparseArray sparseArray = parcel.readSparseArray(ConnDescription.class.getClassLoader());
            // The int constructor leaves params null; it is set right after from the parcel.
            ConnDescription connDescription = new ConnDescription(0);
            connDescription.params = sparseArray;
            return connDescription;
        }

        @Override
        public final Object[] newArray(int size) {
            return new ConnDescription[size];
        }
    };

    /**
     * Public and mutable; every method below reads it directly, so it must be set before they run.
     */
    public SparseArray<Object> params;

    public ConnDescription() {
        params = new SparseArray<>();
    }

    /**
     * Leaves params null, unlike the no-argument constructor.
     */
    public ConnDescription(int i) {
    }

    @SuppressWarnings("unchecked")
    private <T> T getParam(@ConnParamKey int key) {
        // The cast is unchecked, so a wrong value type fails at the caller; any exception from the
        // lookup itself is logged only when debug logging is on and becomes null.
        try {
            return (T) params.get(key);
        } catch (Exception e) {
            if (debugLogEnabled)
                Logger2.logException("ConnectionManager", e.getMessage(), e);
            return null;
        }
    }

    @Override
    @NonNull
    public final Object clone() throws CloneNotSupportedException {
        ConnDescription description = (ConnDescription) super.clone();
        // Gives the copy its own SparseArray, so puts and removes on one do not show in the other;
        // the stored values are shared.
        description.params = params.clone();
        return description;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ConnDescription)) {
            return false;
        }
        ConnDescription description = (ConnDescription) obj;
        // The keys of both descriptions are looked up in each other.
        for (int i = 0; i < params.size(); i++) {
            int keyAt = params.keyAt(i);
            boolean equals;
            Object param = description.getParam(keyAt);
            Object ownParam = getParam(keyAt);
            if (param != null) {
                equals = param.equals(ownParam);
            } else {
                // Both null counts as equal; a key absent on one side reads as null through
                // getParam.
                equals = param == ownParam;
            }
            if (!equals) {
                return false;
            }
        }
        // Catches keys only the other description has: {1:"a"} against {1:"a", 2:"b"} passes the
        // first loop but fails here on key 2.
        for (int i = 0; i < description.params.size(); i++) {
            int keyAt = description.params.keyAt(i);
            Object param = description.getParam(keyAt);
            Object ownParam = getParam(keyAt);
            if (param == null ? ownParam != null : !param.equals(ownParam)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        final int hash = 31;
        int hashcode = 0;
        // Key 12 and any other key are skipped; with only key 1 set to v the result is
        // v.hashCode() times 31 to the tenth power, since each of the ten later rounds multiplies
        // by 31.
        for (int i = 1; i < 12; i++) {
            Object value = params.get(i);
            final int hc = value == null ? 0 : value.hashCode();
            hashcode = hashcode * hash + hc;
        }
        return hashcode;
    }

    @Override
    public final String toString() {
        String keyName;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ConnParam");
        stringBuilder.append("{");
        // Every entry ends with a comma, so {1:"x"} prints as ConnParam{SSID:x,}; a null value
        // prints as "null".
        for (int i = 0; i < params.size(); i++) {
            switch (params.keyAt(i)) {
                case 1:
                    keyName = "SSID";
                    break;
                case 2:
                    keyName = "PASSWORD";
                    break;
                case 3:
                    keyName = "MAC";
                    break;
                case 4:
                    keyName = "BSSID";
                    break;
                case 5:
                    keyName = "CHANNEL";
                    break;
                case 6:
                    keyName = "FREQ";
                    break;
                case 7:
                    keyName = "BAND";
                    break;
                case 8:
                    keyName = "TYPE";
                    break;
                case 9:
                    keyName = "LOCAL_IP";
                    break;
                case 10:
                    keyName = "REMOTE_IP";
                    break;
                case 11:
                    keyName = "CONNECT_METHOD";
                    break;
                case 12:
                    keyName = "REQUEST_ID";
                    break;
                default:
                    keyName = "unknown";
                    break;
            }
            stringBuilder.append(keyName);
            stringBuilder.append(":");
            stringBuilder.append(params.get(params.keyAt(i)));
            stringBuilder.append(",");
        }
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeSparseArray(params);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BandValue {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ConnParamKey {
    }
}
