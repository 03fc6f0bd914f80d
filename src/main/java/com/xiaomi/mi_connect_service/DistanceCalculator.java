/*
 * Converts signal strength to a distance estimate and keeps a sliding window of up to ten samples,
 * along with the positions of its largest and smallest values. While the window fills, addSample
 * updates those positions as each sample arrives; after that it rescans the window after every
 * eviction. logDistances prints the window and both positions.
 */
package com.xiaomi.mi_connect_service;

import app.ble3.Logger2;

import java.util.ArrayList;

public final class DistanceCalculator {

    /**
     * Uses the magnitude of rssi, so -90 gives 100·10^((90-70)/20) = 1000 and -70 gives 100, while
     * Integer.MAX_VALUE passes through unchanged as a no-reading marker.
     */
    public static int rssiToDistance(int rssi) {
        if (rssi == Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        } else {
            return (int) (100 * Math.pow(10, (Math.abs(rssi) - 70) / 20d));
        }
    }

    // 存储蓝牙强度列表
    public ArrayList<Integer> distances;
    public int maxIndex, minIndex;

    /**
     * Both comparisons are strict, so among equal values the earliest position is kept; the bound
     * checks keep get from indexing past the list.
     */
    public final void addSample(int distance) {
        if (distances.size() < 10) {
            distances.add(distance);
            if (maxIndex < distances.size() && distances.get(maxIndex) < distance) {
                maxIndex = distances.size() - 1;
            }

            if (minIndex < distances.size() && distances.get(minIndex) > distance) {
                minIndex = distances.size() - 1;
            }
        } else {
            // Once the window holds ten samples, dropping the oldest shifts every index down by
            // one, so both positions are found again by a full scan, e.g. window 3..12 plus 1
            // makes minIndex 9.
            distances.remove(0);
            distances.add(distance);
            int maxPos = 0;
            int index = 0;
            for (int curDistance : distances) {
                if (distances.get(maxPos) < curDistance) {
                    maxPos = index;
                }
                index += 1;
            }
            maxIndex = maxPos;
            int minPos = 0;
            index = 0;
            for (int curDistance : distances) {
                if (distances.get(minPos) > curDistance) {
                    minPos = index;
                }
                index += 1;
            }
            minIndex = minPos;
        }
    }

    public final void logDistances() {
        final StringBuilder logString = new StringBuilder();
        logString.append("all data: ");
        for (int distance : distances) {
            logString.append(distance).append(" ");
        }
        logString.append("maxIndex[")
                .append(maxIndex)
                .append("] minIndex[")
                .append(minIndex)
                .append("]");
        Logger2.i("DistanceCalculator", logString.toString());
    }
}
