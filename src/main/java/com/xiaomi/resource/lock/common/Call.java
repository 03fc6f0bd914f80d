/*
 * Parcelable request object passed between processes when a caller asks for a resource. It carries
 * the caller (bizId, packageName, serviceName, source), the wanted Resource, the grab and yield
 * rule lists, a timeout, a remote device id and a profile Bundle. writeToParcel and the private
 * Parcel constructor must handle the same fields in the same order. requireTimestamp, noDecision,
 * listener and hasResolvedConflict are not parcelled, so a received Call holds Java defaults for
 * them until they are set locally.
 */
package com.xiaomi.resource.lock.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.xiaomi.mi_connect_service.LocalAppServerHolder;

import java.util.List;

/**
 * 冲突解决模块的传输对象
 */
public class Call implements Parcelable {

    public String bizId;
    public String packageName;
    public String serviceName;
    public int source;
    //请求资源
    public Resource requiredResource;
    //抢占策略
    public List<String> grabConflictPolicyRules;
    //让出策略
    public List<String> yieldConflictPolicyRules;
    
    //统一冲突规则
    public List<String> grabAllConflictPolicyRules;
    public List<String> grabNoneConflictPolicyRules;
    public List<String> yieldAllConflictPolicyRules;
    public List<String> yieldNoneConflictPolicyRules;

    //资源请求超时时间,单位ms
    public long requestTimeout;
    // 请求时间戳
    public long requireTimestamp;

    //所需要资源的远端设备的设备id
    public String remoteDeviceId;

    public boolean noDecision;

    /**
     * 上层业务 profile
     */
    public Bundle profileBundle;

    /**
     * 上层业务 listener
     */
    public LocalAppServerHolder listener;

    /**
     * 是否已解决冲突
     */
    public boolean hasResolvedConflict;

    public Call() {
        throw null;
    }

    /**
     * Constructor for subclasses such as P2PCall. The argument is ignored and every field keeps
     * its default, to be filled through the public fields.
     */
    public Call(int unused) {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel data carries no field
     * names, so adding, removing or reordering a field on one side only shifts every later read.
     */
    private Call(@NonNull Parcel in) {
        bizId = in.readString();
        packageName = in.readString();
        serviceName = in.readString();
        source = in.readInt();
        // Resource's class loader lets the Parcel resolve the CREATOR named by the class that
        // writeParcelable stored, and a null requiredResource comes back as null.
        requiredResource = in.readParcelable(Resource.class.getClassLoader());
        // A list written as null comes back as null, and an empty list comes back as an empty
        // ArrayList, so each of the six rule lists keeps the null-versus-empty difference across
        // processes.
        grabConflictPolicyRules = in.createStringArrayList();
        yieldConflictPolicyRules = in.createStringArrayList();
        grabAllConflictPolicyRules = in.createStringArrayList();
        grabNoneConflictPolicyRules = in.createStringArrayList();
        yieldAllConflictPolicyRules = in.createStringArrayList();
        yieldNoneConflictPolicyRules = in.createStringArrayList();
        requestTimeout = in.readLong();
        remoteDeviceId = in.readString();
        // Call's class loader is attached to the Bundle so Parcelable values inside it can be
        // resolved when the Bundle is unpacked later.
        profileBundle = in.readBundle(Call.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "Call{" +
                "bizId='" + bizId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", serviceName='" + serviceName + '\'' +
                ", source=" + source +
                ", requiredResource=" + requiredResource +
                ", grabConflictPolicyRules=" + grabConflictPolicyRules +
                ", yieldConflictPolicyRules=" + yieldConflictPolicyRules +
                ", grabAllConflictPolicyRules=" + grabAllConflictPolicyRules +
                ", grabNoneConflictPolicyRules=" + grabNoneConflictPolicyRules +
                ", yieldAllConflictPolicyRules=" + yieldAllConflictPolicyRules +
                ", yieldNoneConflictPolicyRules=" + yieldNoneConflictPolicyRules +
                ", requestTimeout=" + requestTimeout +
                ", requireTimestamp=" + requireTimestamp +
                ", remoteDeviceId='" + remoteDeviceId + '\'' +
                ", profileBundle=" + profileBundle +
                ", listener=" + listener +
                ", hasResolvedConflict=" + hasResolvedConflict +
                ", noDecision=" + noDecision +
                '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(bizId);
        dest.writeString(packageName);
        dest.writeString(serviceName);
        dest.writeInt(source);
        dest.writeParcelable(requiredResource, 0);
        dest.writeStringList(grabConflictPolicyRules);
        dest.writeStringList(yieldConflictPolicyRules);
        dest.writeStringList(grabAllConflictPolicyRules);
        dest.writeStringList(grabNoneConflictPolicyRules);
        dest.writeStringList(yieldAllConflictPolicyRules);
        dest.writeStringList(yieldNoneConflictPolicyRules);
        dest.writeLong(requestTimeout);
        dest.writeString(remoteDeviceId);
        dest.writeBundle(profileBundle);
    }

    /**
     * Required by the Parcelable contract; createFromParcel builds a base Call through the private
     * constructor.
     */
    public static final Creator<Call> CREATOR = new Creator<Call>() {
        @Override
        public Call createFromParcel(Parcel in) {
            return new Call(in);
        }

        @Override
        public Call[] newArray(int size) {
            return new Call[size];
        }
    };
}
