package miuix.animation.property;

/** Stand-in for miuix's animated float property (the maker's UI library, not served): its name. */
public class FloatProperty {
    public final String name;

    public FloatProperty(String name) {
        this.name = name;
    }
}
