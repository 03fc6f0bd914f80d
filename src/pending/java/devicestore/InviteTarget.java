package devicestore;

public final class InviteTarget {

    public final InviteManager target;
    public final int kind;

    public InviteTarget(InviteManager target, int kind) {
        this.target = target;
        this.kind = kind;
    }
}
