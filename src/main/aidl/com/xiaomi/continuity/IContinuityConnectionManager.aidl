package com.xiaomi.continuity;

import com.xiaomi.continuity.channel.IConnectionStateListener;
import com.xiaomi.continuity.channel.ISendResultCallback;

/** Channel service of the continuity runtime ("continuity_connection"). */
interface IContinuityConnectionManager {
    ReturnValueWrapper chooseBizBestMedium(String ability, in Bundle options);
    String getApiFeature();
    int GetChannelOptions(int channelId, in Bundle options, out Bundle resultBundle);
    int SetChannelOptions(int channelId, in Bundle options);
    int registerChannelListener(String packageName, in ServiceName serviceName, in ServerChannelOptions options, IChannelInnerListener listener);
    int registerChannelListenerV2(String packageName, in ServiceName serviceName, in ServerChannelOptionsV2 options, IChannelInnerListener listener);
    int unregisterChannelListener(in ServiceName serviceName);
    int send(int channelId, in byte[] data, in Bundle msgInfo, ISendResultCallback callback);
    int sendSharedMemory(int channelId, in ParcelFileDescriptor pfd, in Bundle msgInfo, ISendResultCallback callback);
    int createChannelbyAddress(String packageName, in LinkAddress linkAddress, in ServiceName serviceName, in ClientChannelOptions options, IChannelInnerListener listener);
    int createChannelbyAddressV2(String packageName, in LinkAddress linkAddress, in ServiceName serviceName, in ClientChannelOptionsV2 options, IChannelInnerListener listener);
    int createChannel(String packageName, String deviceId, in ServiceName serviceName, in ClientChannelOptions options, IChannelInnerListener listener);
    int createChannelV2(String packageName, String deviceId, in ServiceName serviceName, in ClientChannelOptionsV2 options, IChannelInnerListener listener);
    void confirmChannel(int channelId, int accept);
    void confirmChannelV2(int channelId, int accept, String userData);
    void confirmChannelV3(int channelId, int accept, in ChannelConfirmOptions options);
    void destroyChannel(int channelId);
    int registerConnectionStateListener(String packageName, IConnectionStateListener listener, in ConnectionStateFilter filter);
    void unregisterConnectionStateListener(IConnectionStateListener listener);
    Bundle getChannelInfoExt(int channelId, int detailType);
    void notifyChannelServerConnected(in ServiceName serviceName, int channelId);
    void notifyChannelServerCreated(int status, int channelId);
}
