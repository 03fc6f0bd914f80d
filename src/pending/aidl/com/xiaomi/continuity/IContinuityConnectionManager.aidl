package com.xiaomi.continuity;

import com.xiaomi.continuity.channel.ChannelConfirmOptions;
import com.xiaomi.continuity.channel.ClientChannelOptions;
import com.xiaomi.continuity.channel.ClientChannelOptionsV2;
import com.xiaomi.continuity.channel.ConnectionStateFilter;
import com.xiaomi.continuity.channel.IChannelInnerListener;
import com.xiaomi.continuity.channel.IConnectionStateListener;
import com.xiaomi.continuity.channel.ISendResultCallback;
import com.xiaomi.continuity.channel.ReturnValueWrapper;
import com.xiaomi.continuity.channel.ServerChannelOptions;
import com.xiaomi.continuity.channel.ServerChannelOptionsV2;
import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.netbus.LinkAddress;

/** Channels between continuity services of two devices. */
interface IContinuityConnectionManager {
    ReturnValueWrapper chooseBizBestMedium(String ability, in Bundle options);
    String getApiFeature();
    int GetChannelOptions(int channelId, in Bundle options, out Bundle resultBundle);
    int SetChannelOptions(int channelId, in Bundle options);
    int registerChannelListenerV2(String packageName, in ServiceName serviceName, in ServerChannelOptionsV2 options, IChannelInnerListener listener);
    int registerChannelListener(String packageName, in ServiceName serviceName, in ServerChannelOptions options, IChannelInnerListener listener);
    int unregisterChannelListener(in ServiceName serviceName);
    int send(int channelId, in byte[] data, in Bundle msgInfo, ISendResultCallback callback);
    int sendSharedMemory(int channelId, in ParcelFileDescriptor pfd, in Bundle msgInfo, ISendResultCallback callback);
    int createChannelbyAddress(String packageName, in LinkAddress linkAddress, in ServiceName serviceName, in ClientChannelOptions options, IChannelInnerListener listener);
    int createChannelbyAddressV2(String packageName, in LinkAddress linkAddress, in ServiceName serviceName, in ClientChannelOptionsV2 options, IChannelInnerListener listener);
    int createChannel(String packageName, String deviceId, in ServiceName serviceName, in ClientChannelOptions options, IChannelInnerListener listener);
    int createChannelV2(String packageName, String deviceId, in ServiceName serviceName, in ClientChannelOptionsV2 options, IChannelInnerListener listener);
    void confirmChannelV3(int channelId, int accept, in ChannelConfirmOptions options);
    void confirmChannelV2(int channelId, int accept, String userData);
    void confirmChannel(int channelId, int accept);
    void destroyChannel(int channelId);
    int registerConnectionStateListener(String packageName, IConnectionStateListener listener, in ConnectionStateFilter filter);
    void unregisterConnectionStateListener(IConnectionStateListener listener);
    Bundle getChannelInfoExt(int channelId, int detailType);
    void notifyChannelServerConnected(in ServiceName serviceName, int channelId);
    void notifyChannelServerCreated(int status, int channelId);
    boolean hasFeature(String feature);
}
