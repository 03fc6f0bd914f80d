package qi;

/** A Description collecting text; d appends a value's text. */
public class d_2 implements Description {
    public final StringBuilder text = new StringBuilder();

    public d_2 d(Object value) {
        text.append(value);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
