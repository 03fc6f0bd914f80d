/*
 * Parcelable wrapper around a single resource type string, one of the values allowed by
 * ResourceConstants.Type; Call embeds it as requiredResource.
 */
package com.xiaomi.resource.lock.common;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * 各个支持的硬件资源
 */
public class Resource implements Parcelable {

    //请求的资源类型，见 {@link ResourceConstants.Type}
    @ResourceConstants.Type
    public final String type;

    public Resource(@ResourceConstants.Type String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Resource{" +
                "type='" + type + '\'' +
                '}';
    }

    // 传输
    public Resource(Parcel in) {
        // Reads the single string that writeToParcel writes, so both sides must change together if
        // fields are added.
        type = in.readString();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(type);
    }

    /**
     * Parcel reaches this through the stored class name when Call reads requiredResource with
     * Resource's class loader.
     */
    public static final Creator<Resource> CREATOR = new Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel in) {
            return new Resource(in);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };
}
