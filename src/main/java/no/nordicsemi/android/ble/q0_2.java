package no.nordicsemi.android.ble;

/** A request with no data of its own (bonding). */
public final class q0_2 extends m0_2 {
    public q0_2(a_2 type) {
        super(type);
    }
}
