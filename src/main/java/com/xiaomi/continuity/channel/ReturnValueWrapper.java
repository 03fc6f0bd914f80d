/*
 * Carries a call result in a Bundle: an error code, an optional Serializable and named int values.
 * A wrapper built from a caller's Bundle keeps that same Bundle, so the setters change it. The
 * parcelled form is a versioned block of version 0 followed by the bundle; CREATOR reads it back
 * and then jumps past the block.
 */
package com.xiaomi.continuity.channel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.util.ParcelableUtil;

import java.io.Serializable;

public class ReturnValueWrapper implements Parcelable {
    public static final String KEY_ERROR = "key_err_code";
    public static final String KEY_OBJ_VALUE = "key_obj_value";
    public static final String KEY_INT_VALUE = "key_int_value";
    public static final String KEY_MEDIUM_TYPE = "key_medium_type";
    private final Bundle mValues;

    public ReturnValueWrapper(Bundle bundle) {
        this.mValues = bundle;
    }

    /**
     * The version int read by the creator arrives as version and is not used.
     */
    public ReturnValueWrapper(Parcel parcel, int version) {
        this.mValues = parcel.readBundle();
    }

    public int describeContents() {
        return 0;
    }

    public int getError() {
        return this.mValues.getInt(KEY_ERROR, 0);
    }

    public Serializable getReturnObject() {
        return this.mValues.getSerializable(KEY_OBJ_VALUE);
    }

    public int getValue(String key) {
        // An absent key yields 0, the Bundle default, so a missing value and a stored 0 look the
        // same.
        return this.mValues.getInt(key);
    }

    public void setError(int errorCode) {
        this.mValues.putInt(KEY_ERROR, errorCode);
    }

    public void setReturnObject(Serializable serializable) {
        this.mValues.putSerializable(KEY_OBJ_VALUE, serializable);
    }

    public void setValue(String key, int value) {
        this.mValues.putInt(key, value);
    }

    public void writeToParcel(@NonNull Parcel parcel, int parcelFlags) {
        ParcelableUtil.writeToParcel(parcel, parcelFlags, (dest, flags) -> {
            // Writes to the outer parcel rather than the lambda's dest; the 0 is the version int
            // that the parcel constructor receives as version.
            parcel.writeInt(0);
            parcel.writeBundle(this.mValues);
        });
    }

    public static final Parcelable.Creator<ReturnValueWrapper> CREATOR = new Parcelable.Creator<ReturnValueWrapper>() {
        @Override // android.os.Parcelable.Creator
        public ReturnValueWrapper createFromParcel(Parcel parcel) {
            int blockLength = parcel.readInt();
            int dataPosition = parcel.dataPosition();
            int version = parcel.readInt();
            ReturnValueWrapper returnValueWrapper = new ReturnValueWrapper(parcel, version);
            // Jumping to the recorded end skips whatever the constructor did not read. For
            // example, a length of 40 with position 100 after reading it leaves the parcel at 140.
            parcel.setDataPosition(dataPosition + blockLength);
            return returnValueWrapper;
        }

        @Override // android.os.Parcelable.Creator
        public ReturnValueWrapper[] newArray(int size) {
            return new ReturnValueWrapper[size];
        }
    };
    private static final int localVer = 0;
}
