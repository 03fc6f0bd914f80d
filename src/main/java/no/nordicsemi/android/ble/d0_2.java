package no.nordicsemi.android.ble;

/** A disconnect request. */
public final class d0_2 extends m0_2 {
    public d0_2(a_2 type) {
        super(type);
    }
}
