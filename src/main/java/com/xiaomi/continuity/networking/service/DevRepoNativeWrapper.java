package com.xiaomi.continuity.networking.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.netbus.ResultCallback;
import com.xiaomi.continuity.netbus.appinfo.AppInfo;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.networking.BusinessServiceAddType;
import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.BusinessServiceInfoV2;
import com.xiaomi.continuity.networking.ServiceInfoOption;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;

import java.io.PrintWriter;
import java.util.List;

/**
 * Wrapper for Device Repository Native Interface.
 * Logs native method names and parameters.
 */
public class DevRepoNativeWrapper {
  private static final String TAG = "networking-DevRepoNativeWrapper";

  /**
   * Native Method: add BusinessServiceInfo with a default option.
   */
  public int addServiceInfo(BusinessServiceAddType serviceAddType, BusinessServiceInfo serviceInfo, AppInfo appInfo) {
    ServiceInfoOption serviceInfoOption = new ServiceInfoOption();
    return DevRepoNative.addServiceInfo(serviceAddType.toInteger(), serviceInfo, serviceInfoOption, appInfo);
  }

  public int addServiceInfo(BusinessServiceAddType serviceAddType, BusinessServiceInfo serviceInfo,
                            ServiceInfoOption serviceInfoOption, AppInfo appInfo) {
    return DevRepoNative.addServiceInfo(serviceAddType.toInteger(), serviceInfo, serviceInfoOption, appInfo);
  }

  /**
   * Overload resolution on the static type of serviceInfo routes BusinessServiceInfoV2 to the V2
   * native call.
   */
  public int addServiceInfo(BusinessServiceAddType serviceAddType, BusinessServiceInfoV2 serviceInfo,
                            ServiceInfoOption serviceInfoOption, AppInfo appInfo) {
    return DevRepoNative.addServiceInfoV2(serviceAddType.toInteger(), serviceInfo, serviceInfoOption, appInfo);
  }

  /**
   * Native Method: Dump meta data.
   */
  public void dump(@NonNull PrintWriter writer, @Nullable String[] args) {
    String result = DevRepoNative.dump();
    writer.println(result);
  }

  /**
   * Native Method: Get int type property.
   * @param defValue default int value
   */
  public int getIntProperty(String key, int defValue) {
    return DevRepoNative.getIntProperty(key, defValue);
  }

  public TrustedDeviceInfo getLocalDeviceInfo() {
    Log.d(TAG, "getLocalDeviceInfo");
    return DevRepoNative.getLocalDeviceInfo();
  }

  /**
   * Native Method: Get business service info by certain trusted device info.
   * @param sharedDeviceId target trusted device to search.
   * @param serviceId service id to search.
   * @return Business Service Info
   */
  public BusinessServiceInfo getServiceInfo(String sharedDeviceId, String serviceId) {
    Log.d(TAG, "getServiceInfo:" + sharedDeviceId + ",serviceKey:" + serviceId);
    return DevRepoNative.getServiceInfo(sharedDeviceId, serviceId);
  }

  /**
   * Native Method: Get business service info list by certain trusted device info.
   * @param sharedDeviceId target trusted device to search.
   * @return Business Service Info
   */
  public List<BusinessServiceInfo> getServiceInfoList(String sharedDeviceId) {
    Log.d(TAG, "getServiceInfoList:" + sharedDeviceId);
    return DevRepoNative.getServiceInfoList(sharedDeviceId);
  }

  public List<BusinessServiceInfoV2> getServiceInfoListV2(String sharedDeviceId) {
    Log.d(TAG, "getServiceInfoListV2:" + sharedDeviceId);
    return DevRepoNative.getServiceInfoListV2(sharedDeviceId);
  }

  /**
   * Native Method: Get business service info list by certain trusted device info.
   *
   * @param sharedDeviceId target trusted device to search.
   * @param filter         service filter to search.
   * @return Business Service Info
   */
  public List<BusinessServiceInfo> getServiceInfoList(String sharedDeviceId, String filter) {
    Log.d(TAG, "getServiceInfoList:%s, filter:%s", sharedDeviceId, filter);
    return DevRepoNative.getServiceInfoListWithFilter(sharedDeviceId, filter);
  }

  /**
   * Get Service Info With Filter.
   */
  public BusinessServiceInfo getServiceInfoWithFilter(String sharedDeviceId, String serviceId, String filter) {
    return DevRepoNative.getServiceInfoWithFilter(sharedDeviceId, serviceId, filter);
  }

  /**
   * Native Method: Get string type property.
   */
  public String getStringProperty(String key, int defaultValue) {
    return DevRepoNative.getStringProperty(key, defaultValue);
  }

  /**
   * Native Method: Get trusted device info by shared device id.
   */
  public TrustedDeviceInfo getTrustedDeviceInfo(String sharedDeviceId) {
    Log.d(TAG, "getTrustedDeviceInfo:" + sharedDeviceId);
    return DevRepoNative.getTrustedDeviceInfo(sharedDeviceId);
  }

  /**
   * Async get trusted device list.
   */
  public int getTrustedDeviceListAsync(String sysDevId, String filter, ResultCallback<Void> callback) {
    Log.d(TAG, "getTrustedDeviceListAsync, filter:" + sysDevId + ", deviceFilter" + filter);
    return DevRepoNative.getTrustedDeviceListAsync(sysDevId, filter, callback);
  }

  /**
   * Native Method: Get trusted device list.
   */
  public List<TrustedDeviceInfo> getTrustedDeviceList() {
    Log.d(TAG, "getTrustedDeviceList:");
    return DevRepoNative.getTrustedDeviceList("");
  }

  /**
   * Get Trusted DeviceList.
   */
  public List<TrustedDeviceInfo> getTrustedDeviceList(String sysDevId) {
    Log.d(TAG, "getTrustedDeviceListByFilter:" + sysDevId);
    return DevRepoNative.getTrustedDeviceList(sysDevId);
  }

  /**
   * Remove Local Service.
   */
  public int removeServiceInfo(BusinessServiceInfo serviceInfo) {
    // Logs the whole serviceInfo through its toString.
    Log.d(TAG, "removeServiceInfo:" + serviceInfo);
    return DevRepoNative.removeServiceInfo(serviceInfo);
  }

  /**
   * Chosen over the BusinessServiceInfo overload by the static argument type; calls the V2 native
   * remove.
   */
  public int removeServiceInfo(BusinessServiceInfoV2 serviceInfoV2) {
    Log.d(TAG, "removeServiceInfoV2:" + serviceInfoV2);
    return DevRepoNative.removeServiceInfoV2(serviceInfoV2);
  }
}
