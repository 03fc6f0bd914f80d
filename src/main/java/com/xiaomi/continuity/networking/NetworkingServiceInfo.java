/*
 * Holds a networking service's required name, optional data and two flags, all fixed at
 * construction and read back through getters, with a labelled text form from toString.
 */
package com.xiaomi.continuity.networking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import b.ToStringBuilderFactory;

import c.ToStringFieldAppender;

public class NetworkingServiceInfo {
    @NonNull
    private final String mServiceName;

    @Nullable
    private final String mServiceData;
    /**
     * Both flags are final and have no setters, so they keep the values passed to the constructor.
     */
    private final boolean mNotifyConnect;
    private final boolean mNeedAddService;

    /**
     * Arguments are stored as passed, without validation; serviceName is expected to be non-null
     * and serviceData may be null.
     */
    public NetworkingServiceInfo(@NonNull String serviceName, @Nullable String serviceData, boolean notifyConnect, boolean needAddService) {
        this.mServiceName = serviceName;
        this.mServiceData = serviceData;
        this.mNotifyConnect = notifyConnect;
        this.mNeedAddService = needAddService;
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder sb = ToStringBuilderFactory.newBuilderWith("NetworkingServiceInfo{mServiceName='");
        ToStringFieldAppender.appendField(sb, mServiceName, '\'', ", mServiceData='");
        ToStringFieldAppender.appendField(sb, mServiceData, '\'', ", mNotifyConnect='");
        // The two boolean flags are appended as true or false, each inside single quotes, before
        // the closing brace ends the text.
        return sb.append(mNotifyConnect).append('\'').append(", mNeedAddService='").append(mNeedAddService)
                .append('\'').append('}').toString();
    }

    @Nullable
    public String getServiceData() {
        return mServiceData;
    }

    @NonNull
    public String getServiceName() {
        return mServiceName;
    }

    public boolean isNeedAddService() {
        return mNeedAddService;
    }

    public boolean isNotifyConnect() {
        return mNotifyConnect;
    }
}
