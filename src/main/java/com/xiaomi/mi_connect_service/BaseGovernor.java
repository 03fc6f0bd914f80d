/*
 * Merges a freshly discovered copy of a remote endpoint into the stored EndPoint and reports
 * whether anything observable changed. updateEndPoint works through distance, name and validity,
 * id hash, security mode, version, Wi-Fi MAC and angles in turn. Each later flag is ORed with the
 * earlier ones, so the final return is true when any single step changed the stored record. Most
 * fields only move forward: hashes grow, security mode and versions only rise, and ranging data is
 * taken only from a ranging type of equal or higher priority.
 */
package com.xiaomi.mi_connect_service;

import android.text.TextUtils;

import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.constant.AppRangingTypeEnum;
import app.ble3.Logger2;

import java.util.ArrayList;

public abstract class BaseGovernor extends AbstractGovernor {

    @Override
    public boolean updateEndPoint(EndPoint endPoint, EndPoint fresh) {
        // Integer.MAX_VALUE is the "no distance yet" sentinel, also used by EndPoint's
        // constructor; while BLE samples are still being collected it stays in place, so no
        // distance is written.
        int newDistance = Integer.MAX_VALUE;
        boolean changed = false;

        // A lower-priority ranging result never overrides data from a better ranging source; equal
        // priority is allowed so that the same source can refresh its own value.
        if (fresh.rangingType.getPriority() >= endPoint.rangingType.getPriority()) {

            // BLE or lower priority means the reading is a raw signal strength that must be
            // smoothed; higher-priority sources supply a ready distance in fresh.distance.
            if (fresh.rangingType.getPriority() <=
                    AppRangingTypeEnum.BLE.getPriority()) {
                DistanceCalculator filter = fresh.distanceFilter;
                int rawDistance = fresh.rawDistance;
                // Locking on the filter serialises sample collection, which matters because copyTo
                // hands the same DistanceCalculator instance to every copy.
                synchronized (filter) {
                    if (rawDistance != Integer.MAX_VALUE) {
                        filter.addSample(rawDistance);
                        // A distance is produced only once ten samples have accumulated; earlier
                        // calls just add the sample and leave newDistance at the sentinel.
                        if (filter.distances.size() >= 10) {
                            filter.logDistances();
                            // average the samples, skipping the two outlier positions
                            ArrayList<Integer> samples = filter.distances;
                            double sum = 0.0;
                            int index = -1;
                            for (Integer sample : samples) {
                                int value = sample;
                                index++;
                                if (index != filter.maxIndex && index != filter.minIndex) {
                                    sum += (double) value;
                                }
                            }
                            // The divisor assumes two positions were skipped: with ten samples,
                            // the eight remaining values are summed and divided by 8, and that
                            // integer mean is converted by rssiToDistance.
                            newDistance = DistanceCalculator.rssiToDistance((int) (sum / (samples.size() - 2)));
                            // Clearing the list and resetting both indices starts the next
                            // ten-sample window from scratch.
                            samples.clear();
                            filter.maxIndex = 0;
                            filter.minIndex = 0;
                        }
                    }
                }
            } else {
                newDistance = fresh.distance;
            }

            if(newDistance != Integer.MAX_VALUE) {
                // && binds tighter than ||, so the distance is taken when the same ranging type
                // reports a different value, or when a strictly higher-priority type reports at
                // all.
                if (fresh.rangingType == endPoint.rangingType && endPoint.distance != newDistance
                        || fresh.rangingType.getPriority() > endPoint.rangingType.getPriority()) {
                    endPoint.distance = newDistance;
                    if (fresh.rangingType.getPriority() <=
                            AppRangingTypeEnum.BLE.getPriority()) {
                        endPoint.rawDistance = fresh.rawDistance;
                    } else {
                        endPoint.rangingValue = fresh.rangingValue;
                    }
                    endPoint.rangingType = fresh.rangingType;
                    changed = true;
                    Logger2.info("BaseGovernor","distance updated");
                }
            }
        }

        //update name
        boolean nameUpdated = false;
        if(!TextUtils.equals(endPoint.name, fresh.name)
                || endPoint.valid != fresh.valid) {
            endPoint.name = fresh.name;
            endPoint.valid = fresh.valid;
            nameUpdated = true;
        }
        Logger2.verbose("BaseGovernor","-updateName- name updated ? " + nameUpdated);
        // update id hash
        boolean idhashUpdated = false;
        // The id hash never shrinks: it is copied when none is stored or when the fresh one is
        // longer, and it is cloned so that later writes to the fresh array do not reach the stored
        // one.
        if (fresh.getIdHash() != null) {
            if(endPoint.getIdHash() == null){
                endPoint.setIdHash(fresh.getIdHash().clone());
                idhashUpdated = true;
                Logger2.info("BaseGovernor","idHash updated,last one is null");
            }else{
                if(fresh.getIdHash().length > endPoint.getIdHash().length){
                    endPoint.setIdHash(fresh.getIdHash().clone());
                    idhashUpdated = true;
                    Logger2.info("BaseGovernor","idHash updated,last one in shorter");
                }
            }
        } else {
            Logger2.warn("BaseGovernor","-updateIdHash- fresh.getIdHash == null !");
        }

        idhashUpdated = idhashUpdated || nameUpdated;

        //securitymode updated
        boolean securityModeUpdated = false;
        // Security mode only increases, and results discovered through IP_P2P are never allowed to
        // raise it.
        if (fresh.discType.getId() != AppDiscTypeEnum.IP_P2P.getId()
                && fresh.securityMode > endPoint.securityMode) {
            Logger2.info("BaseGovernor","SecurityMode updated,fresh one is %d , last one is %d",fresh.securityMode,endPoint.securityMode);
            endPoint.securityMode = fresh.securityMode;
            securityModeUpdated = true;
        }else{
            securityModeUpdated = securityModeUpdated || idhashUpdated;
        }

        //update version major
        boolean versionUpdated = false;
        // Versions start at -128 in EndPoint, so the first real value is larger and is taken;
        // major and minor are raised independently.
        if (fresh.versionMajor > endPoint.versionMajor) {
            Logger2.info("BaseGovernor","version major updated,fresh one is %d , last one is %d",fresh.versionMajor,endPoint.versionMajor);
            endPoint.versionMajor = fresh.versionMajor;
            versionUpdated = true;
        }

        // update version minor
        if (fresh.versionMinor > endPoint.versionMinor) {
            endPoint.versionMinor = fresh.versionMinor;
            versionUpdated = true;
            Logger2.info("BaseGovernor","version minor updated,fresh one is %d , last one is %d",fresh.versionMinor,endPoint.versionMinor);
        }

        versionUpdated = versionUpdated || securityModeUpdated;

        //update wifi address
        boolean macUpdated = false;
        String address = fresh.wifiMac;
        // Empty addresses and both all-zero spellings are treated as absent and never overwrite a
        // stored MAC.
        if (!TextUtils.isEmpty(address) && !TextUtils.equals(address, "00:00:00:00:00:00")
                && !TextUtils.equals(address, "0:0:0:0:0:0")) {
            if (!address.equals(endPoint.wifiMac)) {
                endPoint.wifiMac = address;
                macUpdated = true;
                Logger2.info("BaseGovernor","wifi mac updated");
            }
        } else {
            Logger2.verbose("BaseGovernor","-updateMac- illegal mac :" + address);
        }

        macUpdated = macUpdated || versionUpdated;

        //update ranging angle
        boolean angleUpdated = false;
        // Angles exist only for ranging above BLE priority; Float.MAX_VALUE marks an axis that was
        // not measured.
        if (fresh.rangingType.getPriority() >
                AppRangingTypeEnum.BLE.getPriority()) {

            if (fresh.azimuth != Float.MAX_VALUE) {
                // When the distance step has already copied rangingType, the types are now equal,
                // so this test reduces to whether the angle differs.
                if (fresh.rangingType == endPoint.rangingType
                        && endPoint.azimuth != fresh.azimuth
                        || fresh.rangingType.getPriority() >
                        endPoint.rangingType.getPriority()) {
                    endPoint.azimuth = fresh.azimuth;
                    angleUpdated = true;
                    Logger2.debug("BaseGovernor","azimuth need update");
                }
            }
            if (fresh.altitude != Float.MAX_VALUE) {
                if (fresh.rangingType == endPoint.rangingType
                        && endPoint.altitude != fresh.altitude
                        || fresh.rangingType.getPriority() >
                        endPoint.rangingType.getPriority()) {
                    endPoint.altitude = fresh.altitude;
                    angleUpdated = true;
                    Logger2.debug("BaseGovernor","altitude need update");
                }
            }
            if(angleUpdated){
                Logger2.info("BaseGovernor","ranging angle result update");
            }
        }

        angleUpdated = angleUpdated || macUpdated;

        // angleUpdated already carries every earlier flag through the chain, so the result is true
        // if any field changed.
        return changed || angleUpdated;
    }
}
