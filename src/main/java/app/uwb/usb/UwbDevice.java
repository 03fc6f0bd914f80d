/*
 * Holds one UWB peer: an address string and a connection flag, both fixed at creation, plus
 * mutable key and IV arrays for the phone side and the device side.
 */
package app.uwb.usb;

public class UwbDevice {

    public final boolean connected;
    public byte[] phoneSecretKey;
    public byte[] phoneSecretIv;
    public final String uwbAddress;

    public byte[] devSecretKey;
    public byte[] devSecretIv;


    public UwbDevice(final String uwbAddress, final boolean connect) {
        this.uwbAddress = uwbAddress;
        this.connected = connect;
    }

    public String toString() {
        // The key and IV arrays are left out of the string.
        return "UwbDevice{mUwbAddress='" + this.uwbAddress + "', isConnect=" + this.connected + '}';
    }
}
