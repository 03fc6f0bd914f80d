package jalvadex.usb;

/**
 * Green flash pattern that a casting result shows on the device.
 */
public final class CastingState {
    public final int greenFlash;

    public CastingState(int greenFlash) {
        this.greenFlash = greenFlash;
    }
}
