package retrofit2;

/** A result on its way to the callback; this$0 is the call adapter it came through. */
public final class h_2$a_2$a {
    public h_2.a_2 this$0;
}
