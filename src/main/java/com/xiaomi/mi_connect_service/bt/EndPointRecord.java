/*
 * Mutable holder of an endpoint, an int array and a timestamp; neither constructor sets any field.
 */
package com.xiaomi.mi_connect_service.bt;

import com.xiaomi.mi_connect_service.EndPoint;

public final class EndPointRecord {
    public long timestamp;
    public int[] values;
    public EndPoint endPoint;

    public EndPointRecord() {
    }

    public EndPointRecord(int i) {
    }
}
