/*
 * Builds predicates that decide whether a trusted device or a business service passes a
 * ServiceFilter. A device passes ofDevice only if the device type, trusted type and medium type
 * checks all pass. Each of the three rejects a null device. Each treats a null or empty filter set
 * as accepting, except the medium check, which falls back to a fixed bit mask. Trusted and medium
 * checks accept on any shared bit, device type uses set membership, and a service is matched by
 * name and then by package.
 */
package com.xiaomi.continuity.networking.service;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.DeviceTypeV2;
import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.ServiceFilter;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;
import com.xiaomi.continuity.networking.Utils;

import java.util.Iterator;
import java.util.function.Predicate;

import org.json.JSONArray;

public class FilterHelper {
    /**
     * The filter's getters are read on every test, so a returned predicate reflects the filter as
     * it is at evaluation time.
     */
    public static Predicate<TrustedDeviceInfo> ofDevice(@NonNull final ServiceFilter serviceFilter) {
        return trustedDeviceInfo -> matchesDevice(serviceFilter, trustedDeviceInfo);
    }

    private static boolean matchesDevice(ServiceFilter serviceFilter, TrustedDeviceInfo trustedDeviceInfo) {
        // && short-circuits, so a device rejected by type never reaches the trusted or medium
        // checks.
        return ofDeviceType(serviceFilter).test(trustedDeviceInfo) && ofDeviceTrusted(serviceFilter).test(trustedDeviceInfo) && ofDeviceMedium(serviceFilter).test(trustedDeviceInfo);
    }

    private static boolean typeMatches(int type, JSONArray types) {
        if (types == null) {
            return false;
        }
        int nTypeLen = types.length();
        if (nTypeLen == 0) {
            return true;
        }
        for (int idx = 0; idx < nTypeLen; idx++) {
            Object typeObj = types.opt(idx);
            if (typeObj instanceof String) {
                if (type == DeviceTypeV2.fromString((String) typeObj)) {
                    return true;
                }
            } else if (types.optInt(idx) == type) {
                return true;
            }
        }
        return false;
    }

    public static Predicate<TrustedDeviceInfo> ofDeviceTrusted(@NonNull final ServiceFilter serviceFilter) {
        return deviceInfo -> matchesTrustedType(serviceFilter, deviceInfo);
    }

    private static boolean matchesTrustedType(ServiceFilter serviceFilter, TrustedDeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            // Example: filter {1, 4} against trustedTypes 6 (binary 110): 1 & 6 is 0 but 4 & 6 is
            // 4, so the device passes.
            if (serviceFilter.getTrustedTypeFilter() == null || serviceFilter.getTrustedTypeFilter().isEmpty()) {
                return true;
            }
            Iterator<Integer> it = serviceFilter.getTrustedTypeFilter().iterator();
            while (it.hasNext()) {
                if ((it.next().intValue() & deviceInfo.getTrustedTypes()) != 0) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static Predicate<TrustedDeviceInfo> ofDeviceMedium(@NonNull final ServiceFilter serviceFilter) {
        return trustedDeviceInfo -> matchesMediumType(serviceFilter, trustedDeviceInfo);
    }

    private static boolean matchesMediumType(ServiceFilter serviceFilter, TrustedDeviceInfo trustedDeviceInfo) {
        if (trustedDeviceInfo != null) {
            if (serviceFilter.getMediumTypeFilter() == null || serviceFilter.getMediumTypeFilter().isEmpty()) {
                // With no medium filter the device needs at least one of bits 2, 32 or 128:
                // mediumTypes 34 passes via bit 2, while 1 or 64 fails.
                return (trustedDeviceInfo.getMediumTypes() & 2) != 0 || (trustedDeviceInfo.getMediumTypes() & 32) != 0 || (trustedDeviceInfo.getMediumTypes() & 128) != 0;
            }
            // An explicit filter replaces that default: any value sharing a bit with mediumTypes
            // accepts, so {1} accepts mediumTypes 1, which the default rejects.
            Iterator<Integer> it = serviceFilter.getMediumTypeFilter().iterator();
            while (it.hasNext()) {
                if ((it.next().intValue() & trustedDeviceInfo.getMediumTypes()) != 0) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static Predicate<TrustedDeviceInfo> ofDeviceType(@NonNull final ServiceFilter serviceFilter) {
        return deviceInfo -> matchesDeviceType(serviceFilter, deviceInfo);
    }

    private static boolean matchesDeviceType(ServiceFilter serviceFilter, TrustedDeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            if (serviceFilter.getDeviceTypeFilter() == null || serviceFilter.getDeviceTypeFilter().isEmpty()) {
                return true;
            }
            // Plain membership of the device's type in the set, with no bit matching.
            return serviceFilter.getDeviceTypeFilter().contains(deviceInfo.getDeviceType());
        }
        return false;
    }

    public static Predicate<BusinessServiceInfo> ofService(@NonNull final ServiceFilter serviceFilter) {
        return serviceInfo -> matchesService(serviceFilter, serviceInfo);
    }

    private static boolean matchesService(ServiceFilter serviceFilter, BusinessServiceInfo serviceInfo) {
        if (serviceInfo != null) {
            // A null service filter accepts every non-null service; otherwise the name is compared
            // with Utils.strEqualsNotNull before the package is looked at.
            if (serviceFilter.getServiceFilter() == null) {
                return true;
            }
            if (Utils.strEqualsNotNull(serviceInfo.getServiceName(), serviceFilter.getServiceFilter().getName())) {
                String filterPkgName = serviceFilter.getServiceFilter().getPackageName();
                // A null or empty package in the filter accepts any package, so a filter for name
                // x alone matches service x from every package.
                if (TextUtils.isEmpty(filterPkgName)) {
                    return true;
                }
                return Utils.strEqualsNotNull(serviceInfo.getPackageName(), filterPkgName);
            }
            return false;
        }
        return false;
    }
}
