/*
 * Immutable pairing of an InviteManager with an integer query key, both fixed at construction.
 */
package devicestore;

public final class InviteTarget {

    public final InviteManager manager;
    public final int queryKey;

    public InviteTarget(InviteManager target, int kind) {
        this.manager = target;
        this.queryKey = kind;
    }
}
