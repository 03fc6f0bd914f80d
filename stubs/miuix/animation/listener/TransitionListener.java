package miuix.animation.listener;

import java.util.Collection;

/** Stand-in for miuix's animation transition listener (the maker's UI library, not served). */
public class TransitionListener {
    public void onBegin(Object toTag, Collection<UpdateInfo> updateList) {
    }

    public void onUpdate(Object toTag, Collection<UpdateInfo> updateList) {
    }

    public void onComplete(Object toTag) {
    }

    public void onCancel(Object toTag) {
    }
}
