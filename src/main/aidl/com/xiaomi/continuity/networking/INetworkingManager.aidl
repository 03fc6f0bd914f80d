package com.xiaomi.continuity.networking;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.BusinessServiceInfoV2;
import com.xiaomi.continuity.networking.DeviceFilter;
import com.xiaomi.continuity.networking.IServiceListener;
import com.xiaomi.continuity.networking.ServiceInfoOption;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;

/** Service info of this and trusted devices, properties and networking policy. */
interface INetworkingManager {
    int addServiceInfo(in BusinessServiceInfo info, String pkg);
    int addServiceInfoV2(in BusinessServiceInfo info, in ServiceInfoOption options, String pkg);
    int addServiceInfoV3(IBinder token, in BusinessServiceInfoV2 info, in ServiceInfoOption options, String pkg);
    int addServiceListener(String pkg, IServiceListener listener);
    int getIntProperty(String deviceId, int type, String pkg);
    TrustedDeviceInfo getLocalDeviceInfo();
    BusinessServiceInfo getServiceInfo(String deviceId, in ServiceName serviceName);
    List<BusinessServiceInfo> getServiceInfoList(String deviceId);
    List<BusinessServiceInfo> getServiceInfoListV2(IBinder token, String deviceId, String deviceFilter);
    BusinessServiceInfo getServiceInfoV2(IBinder token, String deviceId, in ServiceName serviceName, String deviceFilter);
    String getStringProperty(String deviceId, int type, String pkg);
    TrustedDeviceInfo getTrustedDeviceInfo(String deviceId);
    List<TrustedDeviceInfo> getTrustedDeviceList();
    int getTrustedDeviceListAsync(String deviceId, String deviceFilter, in ResultReceiver resultReceiver);
    List<TrustedDeviceInfo> getTrustedDeviceListByFilter(String deviceFilter);
    int removeServiceInfo(in BusinessServiceInfo info, String pkg);
    int removeServiceInfoV2(IBinder token, in BusinessServiceInfoV2 info, String pkg);
    void removeServiceListener(IServiceListener listener);
    int setNetworkAbility(IBinder token, int networkingType, boolean enable);
    int setNetworkingType(int networkingType);
    int setNetworkingTypeV2(IBinder token, int networkingType);
    int updateNetworkingPolicy(int policy, String tag);
    int updateNetworkingPolicyV2(int policy, String tag, in DeviceFilter deviceFilter);
    int updateNetworkingPolicyV3(IBinder token, int policy, String tag, in DeviceFilter deviceFilter);
}
