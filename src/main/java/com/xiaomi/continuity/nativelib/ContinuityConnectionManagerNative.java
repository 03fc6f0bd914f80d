/*
 * Declares static native entry points for channel management. These cover creating channels by
 * service name or link address, confirming and destroying them, registering server and
 * connection-state listeners, and sending byte arrays or shared-memory descriptors. Connection
 * options are read and set through Bundles. The class holds no state and no Java logic; every
 * method is implemented in native code, so each signature here must match its native
 * implementation exactly.
 */
package com.xiaomi.continuity.nativelib;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.channel.ChannelConfirmOptions;
import com.xiaomi.continuity.channel.ClientChannelOptionsV2;
import com.xiaomi.continuity.channel.ConnectionInitiationCallback;
import com.xiaomi.continuity.channel.ConnectionStateFilter;
import com.xiaomi.continuity.channel.IConnectionStateListener;
import com.xiaomi.continuity.channel.SendResultCallback;
import com.xiaomi.continuity.channel.ServerChannelOptionsV2;
import com.xiaomi.continuity.channel.ServiceChannelListener;
import com.xiaomi.continuity.netbus.LinkAddress;
import com.xiaomi.continuity.netbus.appinfo.AppInfo;

public class ContinuityConnectionManagerNative {
    public static native int nativeConfirmChannel(int channelId, int measure, ChannelConfirmOptions options);

    /**
     * Both creation variants take the same token, app info, options and listener; this one targets
     * a service name and the next one a LinkAddress.
     */
    public static native int nativeCreateChannel(String serviceName, String channelToken,
                                                 AppInfo appInfo, ClientChannelOptionsV2 options,
                                                 ServiceChannelListener listener);

    public static native int nativeCreateChannelByAddr(LinkAddress address, String channelToken,
                                                       AppInfo appInfo, ClientChannelOptionsV2 options,
                                                       ServiceChannelListener listener);

    public static native int nativeDestroyChannel(int channelId, int flags);

    /**
     * Returns void, so any result can reach Java only through the Bundle arguments or other side
     * effects of the native call.
     */
    public static native void nativeChooseBizBestMedium(String businessId, Bundle params, Bundle status);

    public static native int nativeGetConnectionOptions(int key, Bundle params, Bundle status);

    public static native int nativeSetConnectionOptions(int key, Bundle params);

    /**
     * Keyed by channel token, the same key that the server initiation register and unregister
     * methods below take.
     */
    public static native boolean nativeHasServerConnectionListener(String channelToken);

    public static native void nativeRegisterServerConnectionInitiationListener(String channelToken,
                                                                              ServerChannelOptionsV2 options,
                                                                              ConnectionInitiationCallback serverConnectionInitCallback);

    public static native void nativeUnregisterServerConnectionInitiationListener(String channelToken);

    public static native int nativeRegisterChannelListener(String channelToken, AppInfo appInfo,
                                                           ServerChannelOptionsV2 options,
                                                           ServiceChannelListener listener);

    /**
     * Unlike nativeRegisterChannelListener, which takes a channel token, this unregister call is
     * keyed by a service name plus flags.
     */
    public static native int nativeUnregisterChannelListener(String serviceName, int flags);

    /**
     * Registration returns an int, while unregistration is void and identified only by the
     * listener instance, so callers need to keep that same reference to unregister later.
     */
    public static native int nativeRegisterConnectionStateListener(@NonNull IConnectionStateListener listener,
                                                                   @NonNull ConnectionStateFilter filter);

    public static native void nativeUnregisterConnectionStateListener(@NonNull IConnectionStateListener listener);

    public static native void nativeNotifyChannelServerCreated(int flags, int channelId);

    public static native String nativeDump();

    public static native int nativeSend(int channelId, byte[] data, Bundle options, SendResultCallback listener);

    /**
     * Shared-memory variant of nativeSend: the data travels as a ParcelFileDescriptor instead of a
     * byte array, with the same options Bundle and result callback.
     */
    public static native int nativeSendSharedMemory(int channelId, ParcelFileDescriptor pfd, Bundle options,
                                                    SendResultCallback listener);

    public static native void nativeNotifyChannelServerConnected(String token, int channelId);

    public static native void nativeGetChannelInfoExt(int channelId, int state, Bundle channelInfo);
}
