/*
 * Declares static native entry points for a device repository: local and trusted device info,
 * service info lookup (optionally filtered), service registration and removal, properties, an MTU
 * value and a text dump. Filters travel as strings. The synchronous calls return data or an int
 * status, while getTrustedDeviceListAsync reports through a ResultCallback. DevRepoNativeWrapper
 * forwards to these methods, mostly with a log line.
 */
package com.xiaomi.continuity.networking.service;

import com.xiaomi.continuity.netbus.ResultCallback;
import com.xiaomi.continuity.netbus.appinfo.AppInfo;
import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.BusinessServiceInfoV2;
import com.xiaomi.continuity.networking.ServiceInfoOption;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;

import java.util.List;

/**
 * Native Interface for Device Repository.
 */
public class DevRepoNative {

  /**
   * Returns an MTU value chosen by the native side.
   */
  public native static int getFitableMtu();

  public native static int getIntProperty(String key, int defValue);

  public native static String getStringProperty(String key, int defValue);

  public native static TrustedDeviceInfo getLocalDeviceInfo();

  /**
   * Get trustedDeviceInfo.
   * @param devId sharedDeviceId
   */
  public native static TrustedDeviceInfo getTrustedDeviceInfo(String devId);

  public native static List<TrustedDeviceInfo> getTrustedDeviceList(String sysDevId);

  /**
   * Async get trustedDeviceList.
   */
  public native static int getTrustedDeviceListAsync(String serviceFilter, String deviceFilter, ResultCallback<Void> resultCallback);

  public native static BusinessServiceInfo getServiceInfo(String devId, String serviceId);

  /**
   * Get Business Service Info by filter.
   */
  public native static BusinessServiceInfo getServiceInfoWithFilter(String devId, String serviceId, String filter);

  public native static List<BusinessServiceInfo> getServiceInfoList(String devId);

  public native static List<BusinessServiceInfoV2> getServiceInfoListV2(String devId);

  /**
   * Get Business Service Info list by filter.
   *
   * @param devId  sharedDeviceId
   */
  public native static List<BusinessServiceInfo> getServiceInfoListWithFilter(String devId, String filter);

  /**
   * addType is the integer from BusinessServiceAddType.toInteger, as passed in by
   * DevRepoNativeWrapper.
   */
  public native static int addServiceInfo(int addType, BusinessServiceInfo serviceInfo, ServiceInfoOption serviceInfoOption,
      AppInfo appInfo);

  /**
   * V2 variant of addServiceInfo taking BusinessServiceInfoV2; the same pairing applies to
   * getServiceInfoListV2 and removeServiceInfoV2.
   */
  public native static int addServiceInfoV2(int addType, BusinessServiceInfoV2 serviceInfo, ServiceInfoOption serviceInfoOption,
                                          AppInfo appInfo);

  public native static int removeServiceInfo(BusinessServiceInfo serviceInfo);

  public native static int removeServiceInfoV2(BusinessServiceInfoV2 serviceInfo);

  /**
   * Returns the repository state as one string, which DevRepoNativeWrapper.dump prints.
   */
  public native static String dump();
}
