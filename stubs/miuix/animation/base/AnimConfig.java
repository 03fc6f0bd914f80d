package miuix.animation.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import miuix.animation.listener.TransitionListener;

/** Stand-in for miuix's animation config (the maker's UI library, not served): the transition listeners. */
public class AnimConfig {
    public final List<TransitionListener> listeners = new ArrayList<>();

    public AnimConfig addListeners(TransitionListener... added) {
        Collections.addAll(listeners, added);
        return this;
    }
}
