package com.xiaomi.continuity.channel;

import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.PayloadInfo;

/**
 * Only onException has a default body; every other callback must be implemented.
 */
public interface ServiceChannelListener {
    /**
     * Does nothing unless overridden, so by default exceptions are dropped silently.
     */
    default void onException(int i) {
    }

    void OnChannelFeatureChanged(@NonNull String str, int i, @NonNull ChannelFeatureInfo channelFeatureInfo);

    boolean hasFeature(@NonNull String str);

    void onChannelConfirm(@NonNull String str, @NonNull String str2, int i, @NonNull ConfirmInfoInner confirmInfoInner);

    void onChannelCreateFailed(@NonNull String str, @NonNull String str2, int i, int i2);

    void onChannelCreated(@NonNull String str, @NonNull String str2, @NonNull ChannelInfoV2 channelInfoV2);

    void onChannelRelease(int i, int i2);

    void onReceived(int i, @NonNull byte[] bArr, @NonNull PayloadInfo payloadInfo, int i2);

    void onReceivedSharedMemory(int i, @NonNull ParcelFileDescriptor parcelFileDescriptor, @NonNull PayloadInfo payloadInfo, int i2);

    void onRequestSocketPort(@NonNull String str, @NonNull String str2, int i);

    void onServerRegisterStatus(@NonNull String str, int i);
}
