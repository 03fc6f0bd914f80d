/*
 * Single-method contract for objects that produce a byte array of device data.
 */
package device.data;

public interface DeviceDataSource {
    byte[] toDeviceData();
}
