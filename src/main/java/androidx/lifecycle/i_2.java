package androidx.lifecycle;

/** A lifecycle owner as the action bar reads it: z() is its lifecycle, whose b is the current state. */
public interface i_2 {
    a_2 z();

    final class a_2 {
        public Lifecycle.State b = Lifecycle.State.INITIALIZED;
    }
}
