package com.xiaomi.continuity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * Service identity made of an optional package and a name. Equality and hash use both, and null
 * equals only null.
 */
public class ServiceName implements Parcelable {
    public static final class Builder {
        private String mName;
        private String mPackageName;

        public ServiceName.Builder setName(@NonNull String name) {
            mName = name;
            return this;
        }

        public ServiceName.Builder setPackageName(@NonNull String packageName) {
            mPackageName = packageName;
            return this;
        }

        public ServiceName build() {
            // Builder fields start as null, so build() without a setter leaves that part null.
            return new ServiceName(mPackageName, mName);
        }
    }

    private String name;
    private String packageName;

    public ServiceName(@NonNull String packageName, @NonNull String name) {
        this.packageName = packageName;
        this.name = name;
    }

    public ServiceName(@NonNull String name) {
        this.name = name;
    }

    /**
     * The read order, package and then name, must match writeToParcel.
     */
    public ServiceName(Parcel in) {
        this.packageName = in.readString();
        this.name = in.readString();
    }

    public static final Creator<ServiceName> CREATOR = new Creator<ServiceName>() {
        @Override
        public ServiceName createFromParcel(Parcel in) {
            return new ServiceName(in);
        }
        @Override
        public ServiceName[] newArray(int size) {
            return new ServiceName[size];
        }
    };

    /**
     * Splits on ':' and keeps at most the first two parts. "pkg:svc" gives a package and a name,
     * "svc" gives a name only, and "svc:" also gives a name only, because trailing empty parts are
     * dropped. ":svc" gives a null package, as toMergeString writes it. Null or empty input
     * returns null.
     */
    public static ServiceName parse(String string) {
        if (string == null || string.length() == 0) {
            return null;
        }
        String[] strings = string.split(":");
        if (strings == null || strings.length == 0) {
            return null;
        }
        if (strings.length == 1) {
            if (strings[0].contains(":")) {
                return null;
            }
            return new ServiceName(strings[0]);
        }
        if (strings[0].contains(":") || strings[1].contains(":")) {
            return null;
        }
        if (strings[0].isEmpty()) {
            return new ServiceName(strings[1]);
        }
        return new ServiceName(strings[0], strings[1]);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ServiceName that = (ServiceName) o;

        if (!Objects.equals(packageName, that.packageName)) return false;
        return Objects.equals(name, that.name);
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * A null package is written as ":name", and parse reads that back with a null package, so
     * the result equals the original.
     */
    public String toMergeString() {
        if (packageName == null) {
            return ":" + name;
        }
        return packageName +":" + name;
    }

    @Override
    public String toString() {
        return "ServiceName{" +
                "packageName='" + packageName + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(name);
    }
}
