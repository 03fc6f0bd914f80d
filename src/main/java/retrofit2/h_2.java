package retrofit2;

/** The default call adapter; its a_2 hands a call's result to the callback on the callback executor. */
public final class h_2 {
    public static final class a_2 {
        /** The call whose result is handed on. */
        public Call<?> b;
    }
}
