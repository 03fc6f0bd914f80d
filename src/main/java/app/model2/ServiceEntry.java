/*
 * Immutable pair of an app id and a service type, which Room maps to the appid and serviceType
 * columns.
 */
package app.model2;

import androidx.room.ColumnInfo;

public final class ServiceEntry {

    @ColumnInfo(name = "appid")
    public final int appId;

    @ColumnInfo(name = "serviceType")
    public final String serviceType;

    public ServiceEntry(int appId, String serviceType) {
        this.appId = appId;
        this.serviceType = serviceType;
    }
}
