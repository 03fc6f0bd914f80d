/*
 * Parcelable record of a discovered service (name, type, IP, port) whose identity for equals and
 * hashCode is its IP address alone.
 */
package com.xiaomi.mi_connect_service.bonjour;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.wearable.wear.api.DataParser;

import java.util.HashMap;

public class BonjourService implements Parcelable {

    /**
     * DNS-SD service type used as the default for serviceType.
     */
    private static final String SERVICE_NAME = "_mi-connect._udp";

    public String name;
    public String serviceType = SERVICE_NAME;
    public String ip;
    public int port;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match createFromParcel: name, serviceType, ip, port.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(serviceType);
        dest.writeString(ip);
        dest.writeInt(port);
    }

    public static final Creator<BonjourService> CREATOR = new Creator<BonjourService>() {
        @Override
        public BonjourService createFromParcel(Parcel source) {
            BonjourService service = new BonjourService();
            new HashMap<String, String>();
            service.name = source.readString();
            service.serviceType = source.readString();
            service.ip = source.readString();
            service.port = source.readInt();
            return service;
        }

        @Override
        public BonjourService[] newArray(int size) {
            return new BonjourService[size];
        }
    };


    @Override
    public boolean equals(Object obj) {
        // Only ip decides equality, so services with the same ip but different names or ports are
        // equal. A service with a null ip equals nothing, not even itself.
        if (obj instanceof BonjourService && ip != null) {
            return ip.equals(((BonjourService) obj).ip);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: hashed by ip alone, and 0 when ip is null.
        return ip != null ? ip.hashCode() : 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("BonjourService{ ");
        sb.append("name=");
        sb.append(name);

        sb.append(", ip=");
        // ip goes through DataParser.lastSixChars instead of being printed in full; the port is
        // labelled mPort.
        sb.append(DataParser.lastSixChars(ip));

        sb.append(", mPort");
        sb.append("=");
        sb.append(port);

        sb.append(" }");
        return sb.toString();
    }
}
