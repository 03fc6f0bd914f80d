package miuix.animation.controller;

import java.util.LinkedHashMap;
import java.util.Map;

import miuix.animation.property.FloatProperty;

/** Stand-in for miuix's animation target state (the maker's UI library, not served): a tag and property values. */
public class AnimState {
    public final Object tag;
    public final Map<FloatProperty, Double> values = new LinkedHashMap<>();

    public AnimState() {
        this("");
    }

    public AnimState(Object tag) {
        this.tag = tag;
    }

    public AnimState add(FloatProperty property, double value) {
        values.put(property, value);
        return this;
    }
}
