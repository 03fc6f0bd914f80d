package qi;

/** Something that can describe itself to a Description. */
public interface SelfDescribing {
    void describeTo(Description description);
}
