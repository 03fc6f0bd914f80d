package miuix.animation.property;

/** Stand-in for miuix's view properties (the maker's UI library, not served): the ones called. */
public class ViewProperty extends FloatProperty {
    public static final ViewProperty TRANSLATION_X = new ViewProperty("translationX");
    public static final ViewProperty TRANSLATION_Y = new ViewProperty("translationY");
    public static final ViewProperty SCALE_X = new ViewProperty("scaleX");
    public static final ViewProperty ALPHA = new ViewProperty("alpha");
    public static final ViewProperty AUTO_ALPHA = new ViewProperty("autoAlpha");

    public ViewProperty(String name) {
        super(name);
    }
}
