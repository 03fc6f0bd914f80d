package qi;

/** The text a SelfDescribing object is described into. */
public interface Description {
}
