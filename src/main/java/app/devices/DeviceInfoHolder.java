/*
 * Plain holder pairing a raw device list with a write-resource session.
 */
package app.devices;

import java.util.ArrayList;

import app.coap.resource.WriteResource;

public final class DeviceInfoHolder {
    public ArrayList devices;
    public WriteResource session;
}
