/*
 * Callback contract through which a channel service reports the lifecycle and traffic of channels
 * to its listener, identified by device id, service name and channel id. It also asks whether the
 * listener supports a named feature.
 */
package com.xiaomi.continuity.channel;

import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.PayloadInfo;

public interface ServiceChannelListener {
    /**
     * The only method with a default body, so implementers may ignore exceptions; every other
     * method must be implemented.
     */
    default void onException(int i) {
    }

    void OnChannelFeatureChanged(@NonNull String deviceId, int channelId, @NonNull ChannelFeatureInfo channelFeatureInfo);

    boolean hasFeature(@NonNull String feature);

    void onChannelConfirm(@NonNull String deviceId, @NonNull String serviceName, int channelId, @NonNull ConfirmInfoInner confirmInfoInner);

    void onChannelCreateFailed(@NonNull String deviceId, @NonNull String serviceName, int channelId, int errCode);

    void onChannelCreated(@NonNull String deviceId, @NonNull String serviceName, @NonNull ChannelInfoV2 channelInfoV2);

    void onChannelRelease(int channelId, int errCode);

    void onReceived(int channelId, @NonNull byte[] data, @NonNull PayloadInfo payloadInfo, int mediumType);

    void onReceivedSharedMemory(int channelId, @NonNull ParcelFileDescriptor parcelFileDescriptor, @NonNull PayloadInfo payloadInfo, int mediumType);

    void onRequestSocketPort(@NonNull String deviceId, @NonNull String serviceName, int channelId);

    void onServerRegisterStatus(@NonNull String serviceName, int serviceEnable);
}
