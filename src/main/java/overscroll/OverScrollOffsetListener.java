/*
 * Holds an OverScrollAxis together with a from value and a to value for an offset callback. The
 * offset is fixed at zero.
 */
package overscroll;

public final class OverScrollOffsetListener implements OverScrollAxis.Callbacks.OffsetCallback {
    public final int from;
    public final OverScrollAxis owner;
    public final int to;
    public final int offset;

    public OverScrollOffsetListener(OverScrollAxis overScrollAxis, int from, int to) {
        this.owner = overScrollAxis;
        this.from = from;
        this.to = to;
        this.offset = 0;
    }
}
