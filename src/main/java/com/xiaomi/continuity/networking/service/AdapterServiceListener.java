/*
 * Turns trusted-device events into per-service callbacks on a ServiceListener, limited by an
 * optional ServiceFilter. Online and info-changed events go through handleServiceListener. It
 * narrows the device's medium bits, tests each reported service against the filter, and compares
 * the result with what was last notified to choose between online, service-changed, device-changed
 * and offline callbacks. ListenerCookie keeps that notified state in two maps, one keyed by device
 * id and one by service key; put and remove update both together. Offline events only withdraw
 * services the cookie recorded as online.
 */
package com.xiaomi.continuity.networking.service;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.ServiceFilter;
import com.xiaomi.continuity.networking.ServiceListener;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

/**
 * Adapter for Trusted Device Listener.
 * Translate Trusted Device to Service Listener.
 */
public class AdapterServiceListener implements SdkTrustedDeviceListener {
  private static final String TAG = "lyra-net-AdapterServiceListener";

  private ServiceListener serviceListener;

  /**
   * JSON form of the filter, or an empty string when there is none; equals and hashCode use only
   * this value.
   */
  private String filterJson;

  /**
   * Holds the filter and the state of every notification sent so far, so later events can be
   * turned into differences.
   */
  private ListenerCookie cookie;

  public AdapterServiceListener(@NonNull ServiceListener serviceListener, ServiceFilter filter) {
    this.serviceListener = serviceListener;
    this.filterJson = filter == null ? "" : filter.toJsonString();
    this.cookie = new ListenerCookie();
    this.cookie.filter = filter;
  }

  /**
   * For each reported service, one of two branches runs. A pair already notified is either
   * refreshed (with change callbacks) or withdrawn if it no longer matches. A new pair is
   * announced only if it matches. After the loop, services stored for this device but missing from
   * this event's list are withdrawn.
   */
  private void handleServiceListener(TrustedDeviceInfo trustedDeviceInfo, List<BusinessServiceInfo> businessServiceInfoList) {
    ServiceFilter filter = getFilter();
    // Works on a copy so that setMediumTypes does not alter the caller's object.
    TrustedDeviceInfo trustedDevice = new TrustedDeviceInfo(trustedDeviceInfo);
    int notCaredMedium = removeNotCaredMedium(trustedDevice, filter);
    // The narrowed copy is what put stores, so the snapshots that isDeviceSame later compares also
    // hold only the cared mediums.
    trustedDevice.setMediumTypes(notCaredMedium);
    for (BusinessServiceInfo serviceInfo : businessServiceInfoList) {
      if (cookie.hasOnline(trustedDevice, serviceInfo)) {
        Log.i(TAG, "service found.");
        boolean matchService = FilterHelper.ofService(filter).test(serviceInfo);
        boolean matchDevice = FilterHelper.ofDevice(filter).test(trustedDevice);
        if (matchService && matchDevice) {
          // Compares against the stored snapshot before put overwrites it; after put the
          // comparison would always see itself.
          if (!cookie.isServiceSame(trustedDevice, serviceInfo)) {
            Log.i(TAG," listener.onServiceChanged:" + serviceInfo + "," + trustedDevice.getDeviceId());
            serviceListener.onServiceChanged(serviceInfo, trustedDevice);
          }
          if(!cookie.isDeviceSame(trustedDevice, serviceInfo,filter)){
            Log.i(TAG," listener.onDeviceChanged:" + serviceInfo + "," + trustedDevice.getDeviceId());
            serviceListener.onDeviceChanged(trustedDevice);
          }
          cookie.put(trustedDevice, serviceInfo);
        } else {
          cookie.remove(trustedDevice, serviceInfo);
          Log.i(TAG," listener.onServiceOffline for not match:" + ",matchService:" + matchService + ",matchDevice:" + matchDevice +
              ",serviceInfo:" + serviceInfo + ",deviceId:" + trustedDevice.getDeviceId());
          serviceListener.onServiceOffline(serviceInfo, trustedDevice, 3);
        }
      } else {
        boolean matchService = FilterHelper.ofService(filter).test(serviceInfo);
        boolean matchDevice = FilterHelper.ofDevice(filter).test(trustedDevice);
        // A pair is recorded only when announced, so filtered-out services never reach the cookie
        // and never produce offline callbacks.
        if (matchService && matchDevice) {
          cookie.put(trustedDevice, serviceInfo);
          Log.i(TAG," listener.onServiceOnline:" + serviceInfo + "," + trustedDevice.getDeviceId());
          serviceListener.onServiceOnline(serviceInfo, trustedDevice);
        } else {
          Log.d(TAG, "service not match filter," + "matchService:" + matchService + ",matchDevice:" + matchDevice
              + ",serviceInfo:" + serviceInfo + ",deviceId:" + trustedDevice.getDeviceId());
        }
      }
    }
    // Example: the cookie holds "a:x" and "a:y" for this device, and the event lists only "a:x".
    // Then "a:y" is lost and reported offline with reason 3.
    List<BusinessServiceInfo> lostServices
        = cookie.genLostService(trustedDevice.getDeviceId(), businessServiceInfoList);
    if (!lostServices.isEmpty()) {
      Log.i(TAG, "Lost Service." + lostServices);
      for (BusinessServiceInfo serviceInfo : lostServices) {
        if (cookie.hasOnline(trustedDevice, serviceInfo)) {
          cookie.remove(trustedDevice, serviceInfo);
          Log.i(TAG," listener.onServiceOffline for lost:" + serviceInfo + "," + trustedDevice.getDeviceId());
          serviceListener.onServiceOffline(serviceInfo, trustedDevice, 3);
        }
      }
    }
  }

  /**
   * Returns the cared subset of the device's medium bits. Without a medium filter, mediums 0xA3
   * give 0xA2, because 0x1 is dropped. With a filter of [0x1, 0x4], mediums 0x6 give 0x4.
   */
  private int removeNotCaredMedium(TrustedDeviceInfo trustedDeviceInfo, ServiceFilter filter) {
    int mediums = trustedDeviceInfo.getMediumTypes();
    if (filter == null || filter.getMediumTypeFilter() == null || filter.getMediumTypeFilter().isEmpty()) {
      // Without a medium filter only mediums 0x2, 0x80 and 0x20 are kept.
      int caredMediums = ((mediums & 0x2) != 0 ? 0x2 : 0) |
              ((mediums & 0x80) != 0 ? 0x80 : 0) |
              ((mediums & 0x20) != 0 ? 0x20 : 0);
      return caredMediums;
    } else {
      int caredMediums = 0;
      // Each filter entry is kept whole if it shares any bit with the device's mediums.
      for (int caredMedium : filter.getMediumTypeFilter()) {
        if ((mediums & caredMedium) != 0) {
          caredMediums |= caredMedium;
        }
      }
      return caredMediums;
    }
  }

  /**
   * Two adapters with the same filter JSON are equal even if they wrap different ServiceListeners.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AdapterServiceListener)) {
      return false;
    }
    return ((AdapterServiceListener) obj).filterJson.equals(this.filterJson);
  }

  public ServiceFilter getFilter() {
    return cookie.filter;
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.filterJson);
  }

  /**
   * Follows the same path as a device coming online, so both events are diffed against the cookie
   * in the same way.
   */
  @Override
  public void onTrustedDeviceInfoChanged(TrustedDeviceInfo trustedDeviceInfo, List<BusinessServiceInfo> businessServiceInfoList,
      int mediumType) {
    Log.i(TAG, "deviceInfoChanged, filter: " + filterJson);
    handleServiceListener(trustedDeviceInfo, businessServiceInfoList);
  }

  /**
   * Applies no filter test and no medium narrowing. It withdraws only the pairs hasOnline confirms
   * and passes the caller's reason through unchanged.
   */
  @Override
  public void onTrustedDeviceOffline(TrustedDeviceInfo trustedDeviceInfo, List<BusinessServiceInfo> businessServiceInfoList,
      int reason) {
    Log.i(TAG, "serviceOffline, filter: " + filterJson);
    for (BusinessServiceInfo serviceInfo : businessServiceInfoList) {
      if (cookie.hasOnline(trustedDeviceInfo, serviceInfo)) {
        cookie.remove(trustedDeviceInfo, serviceInfo);
        Log.i(TAG," listener.onServiceOffline:" + serviceInfo + "," + trustedDeviceInfo.getDeviceId());
        serviceListener.onServiceOffline(serviceInfo, trustedDeviceInfo, reason);
      }
    }
  }


  @Override
  public void onTrustedDeviceOnline(TrustedDeviceInfo trustedDeviceInfo, List<BusinessServiceInfo> businessServiceInfoList) {
    Log.i(TAG, "deviceOnline, filter: " + filterJson);
    handleServiceListener(trustedDeviceInfo, businessServiceInfoList);
  }

  @Override
  public String toString() {
    return "AdapterServiceListener{" +
        "cookie=" + cookie +
        '}';
  }

  /**
   * State of one adapter, mutated only by put and remove. A pair counts as online only when both
   * maps record it.
   */
  public static class ListenerCookie {
    /**
     * Service key to device snapshots. put keeps at most one snapshot per device id in each list.
     */
    Map<String, List<TrustedDeviceInfo>> onlineNotifiedDevice;

    /**
     * Device id to a map of service key to service snapshot.
     */
    Map<String, Map<String, BusinessServiceInfo>> onlineNotifiedServiceOfDevice;

    ServiceFilter filter;

    public ListenerCookie() {
      this.onlineNotifiedDevice = new HashMap<>();
      this.onlineNotifiedServiceOfDevice = new HashMap<>();
    }

    private String toServiceKey(BusinessServiceInfo service) {
       return service.getPackageName() + ":" + service.getServiceName();
    }

    /**
     * Returns stored services of the device whose keys are absent from serviceList. A device with
     * nothing stored gives an empty list.
     */
    public List<BusinessServiceInfo> genLostService(String deviceId, List<BusinessServiceInfo> serviceList) {
      Map<String, BusinessServiceInfo> serviceInfoMap = onlineNotifiedServiceOfDevice.get(deviceId);
      List<BusinessServiceInfo> lostServices = new ArrayList<>();
      if (serviceInfoMap == null) {
        Log.e(TAG, "service map is empty of device: " + deviceId);
        return lostServices;
      }
      // Matching is by package and service name only; other fields of the services are not
      // compared here.
      List<String> servicesKey = serviceList.stream().map((service) -> toServiceKey(service)).collect(Collectors.toList());
      BiConsumer<String, BusinessServiceInfo> consumer = (key, service) -> {
        if (!servicesKey.contains(key)) {
          lostServices.add(service);
        }
      };
      serviceInfoMap.forEach(consumer);
      return lostServices;
    }

    /**
     * Checks both maps: the service key must be stored under the device, and the device id must
     * appear in that key's device list.
     */
    public boolean hasOnline(TrustedDeviceInfo deviceInfo, BusinessServiceInfo service) {
      Map<String, BusinessServiceInfo> serviceInfoMap = onlineNotifiedServiceOfDevice.get(deviceInfo.getDeviceId());
      if (serviceInfoMap == null) {
        return false;
      }
      String serviceKey = toServiceKey(service);
      if (!serviceInfoMap.containsKey(serviceKey)) {
        return false;
      }
      List<TrustedDeviceInfo> deviceList = onlineNotifiedDevice.get(serviceKey);
      if (deviceList != null) {
        for (TrustedDeviceInfo device : deviceList) {
          if (Objects.equals(device.getDeviceId(), deviceInfo.getDeviceId())) {
            return true;
          }
        }
      }
      return false;
    }

    /**
     * Returns false when no snapshot exists for this device and service. Name and trusted types
     * must match exactly. With a medium filter, only filtered bits count: stored 0x22, new 0x02
     * and filter [0x2] give XOR 0x20, which shares no bit with 0x2, so the device still counts as
     * the same.
     */
    public boolean isDeviceSame(TrustedDeviceInfo trustedDeviceInfo, BusinessServiceInfo serviceInfo, ServiceFilter filter) {
      String serviceKey = toServiceKey(serviceInfo);
      List<TrustedDeviceInfo> deviceInfoList = onlineNotifiedDevice.get(serviceKey);
      if (deviceInfoList == null || deviceInfoList.isEmpty()) {
        return false;
      }
      TrustedDeviceInfo originDevInfo = null;
      for (TrustedDeviceInfo deviceInfo : deviceInfoList) {
        if (deviceInfo.getDeviceId().equals(trustedDeviceInfo.getDeviceId())) {
            originDevInfo = deviceInfo;
            break;
        }
      }
      if (originDevInfo == null) {
        return false;
      }
      boolean equalName = originDevInfo.getDeviceName().equals(trustedDeviceInfo.getDeviceName());
      boolean equalTrustedMedium = originDevInfo.getTrustedTypes() == trustedDeviceInfo.getTrustedTypes();
      if (!equalName || !equalTrustedMedium) {
        return false;
      }
      boolean equalMediumType = false;
      if (filter == null || filter.getMediumTypeFilter() == null || filter.getMediumTypeFilter().isEmpty()) {
        equalMediumType = originDevInfo.getMediumTypes() == trustedDeviceInfo.getMediumTypes();
      } else {
        // Only changes in the filtered mediums count.
        int originMediumTypes = originDevInfo.getMediumTypes();
        int newMediumTypes = trustedDeviceInfo.getMediumTypes();
        int changedMediums = originMediumTypes ^ newMediumTypes;
        boolean filtedMediumChanged = false;
        for(int caredMedium : filter.getMediumTypeFilter()) {
          if ((changedMediums & caredMedium) != 0) {
            filtedMediumChanged = true;
            break;
          }
        }
        equalMediumType = !filtedMediumChanged;
      }
      return equalName && equalTrustedMedium && equalMediumType;
    }

    /**
     * Returns true when no snapshot is stored, so no change callback is sent; otherwise it uses
     * BusinessServiceInfo.equals against the snapshot.
     */
    public boolean isServiceSame(TrustedDeviceInfo trustedDeviceInfo, BusinessServiceInfo serviceInfo) {
      String deviceId = trustedDeviceInfo.getDeviceId();
      Map<String, BusinessServiceInfo> serviceInfoMap = onlineNotifiedServiceOfDevice.get(deviceId);
      if (serviceInfoMap == null) {
        Log.e(TAG, "It shouldn't have happened");
        return true;
      }
      String serviceKey = toServiceKey(serviceInfo);
      BusinessServiceInfo originServiceInfo = serviceInfoMap.get(serviceKey);
      if (originServiceInfo == null) {
        return true;
      }
      return originServiceInfo.equals(serviceInfo);
    }

    /**
     * Stores copies, so later changes to the caller's objects do not affect the stored snapshots.
     * removeIf before add replaces an older snapshot of the same device instead of duplicating it.
     */
    public void put(TrustedDeviceInfo trustedDeviceInfo, BusinessServiceInfo serviceInfo) {
      String deviceId = trustedDeviceInfo.getDeviceId();
      Map<String, BusinessServiceInfo> serviceInfoMap = onlineNotifiedServiceOfDevice.get(deviceId);
      if (serviceInfoMap == null) {
        serviceInfoMap = new HashMap<>();
        onlineNotifiedServiceOfDevice.put(deviceId, serviceInfoMap);
      }
      String serviceKey = toServiceKey(serviceInfo);
      serviceInfoMap.put(serviceKey, new BusinessServiceInfo(serviceInfo));
      List<TrustedDeviceInfo> deviceInfoList = onlineNotifiedDevice.get(serviceKey);
      if (deviceInfoList == null) {
        deviceInfoList = new ArrayList<>();
      }
      deviceInfoList.removeIf((sameDevice) -> { return sameDevice.getDeviceId().equals(trustedDeviceInfo.getDeviceId()); });
      deviceInfoList.add(new TrustedDeviceInfo(trustedDeviceInfo));
      onlineNotifiedDevice.put(serviceKey, deviceInfoList);
    }

    /**
     * Drops an inner map or device list once it becomes empty, so lookups see absence rather than
     * an empty container. Every call in this class comes after hasOnline returned true, which
     * guarantees the device list for the key exists.
     */
    public void remove(TrustedDeviceInfo trustedDeviceInfo, BusinessServiceInfo serviceInfo) {
      String serviceKey = toServiceKey(serviceInfo);
      Map<String, BusinessServiceInfo> serviceInfoMap = onlineNotifiedServiceOfDevice.get(trustedDeviceInfo.getDeviceId());
      if (serviceInfoMap != null) {
        serviceInfoMap.remove(serviceKey);
        if (serviceInfoMap.isEmpty()) {
          onlineNotifiedServiceOfDevice.remove(trustedDeviceInfo.getDeviceId());
        }
      }
      List<TrustedDeviceInfo> deviceInfoList = onlineNotifiedDevice.get(serviceKey);
      deviceInfoList.removeIf((curDevice) -> { return curDevice.getDeviceId().equals(trustedDeviceInfo.getDeviceId()); });
      if (deviceInfoList.isEmpty()) {
        onlineNotifiedDevice.remove(serviceKey);
      }
    }

    /**
     * Reports map sizes rather than entries, to keep log lines short.
     */
    @Override
    public String toString() {
      return "ListenerCookie{" +
          "filter=" + (filter == null ? null : filter.toJsonString()) +
          ", onlineNotifiedDevice=" + onlineNotifiedDevice.size() +
          ", onlineNotifiedService=" + onlineNotifiedServiceOfDevice.size() +
          '}';
    }
  }

}
