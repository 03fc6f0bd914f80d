package usb.whitelist;

/**
 * One USB device the UWB stack accepts (UwbConfigTable): vendor and product id, device type (1 or
 * 2) and the interrupt OUT and IN endpoint addresses of its HID interface.
 */
public final class UsbWhiteListEntry {
    public final int vendorId;
    public final int productId;
    public final int deviceType;
    public final int outEndpointAddress;
    public final int inEndpointAddress;
    public final int interfaceClass = 3;

    public UsbWhiteListEntry(int vendorId, int productId, int deviceType, int outEndpointAddress, int inEndpointAddress) {
        this.vendorId = vendorId;
        this.productId = productId;
        this.deviceType = deviceType;
        this.outEndpointAddress = outEndpointAddress;
        this.inEndpointAddress = inEndpointAddress;
    }
}
