package miuix.animation.listener;

import java.util.Collection;

import miuix.animation.property.FloatProperty;

/** Stand-in for miuix's animation update (the maker's UI library, not served): a property and its value. */
public class UpdateInfo {
    public final FloatProperty property;
    public float value;

    public UpdateInfo(FloatProperty property) {
        this.property = property;
    }

    public float getFloatValue() {
        return value;
    }

    public static UpdateInfo findBy(Collection<UpdateInfo> list, FloatProperty property) {
        for (UpdateInfo info : list) {
            if (info.property == property) {
                return info;
            }
        }
        return null;
    }
}
