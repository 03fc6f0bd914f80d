/*
 * Listens to AlphabetIndexer transitions. onBegin sets the indexer's m field to false as soon as
 * an AUTO_ALPHA property appears in the batch, and onUpdate reads that same field. The order in
 * which the animation framework calls the two methods therefore decides which branch onUpdate
 * takes.
 */
package app.indexer;

import java.util.Collection;
import java.util.Iterator;

import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;
import miuix.animation.property.FloatProperty;
import miuix.animation.property.ViewProperty;
import miuix.miuixbasewidget.widget.AlphabetIndexer;

public final class IndexerTransitionListener extends TransitionListener {
    public final AlphabetIndexer indexer;

    public IndexerTransitionListener(AlphabetIndexer indexer) {
        this.indexer = indexer;
    }

    @Override
    public final void onBegin(Object toTag, Collection<UpdateInfo> collection) {
        super.onBegin(toTag, collection);
        Iterator<UpdateInfo> it = collection.iterator();
        // The loop stops at the first AUTO_ALPHA entry, and a batch without one leaves m
        // unchanged.
        while (it.hasNext()) {
            if (it.next().property == ViewProperty.AUTO_ALPHA) {
                this.indexer.m = false;
                return;
            }
        }
    }

    @Override
    public final void onUpdate(Object toTag, Collection<UpdateInfo> collection) {
        super.onUpdate(toTag, collection);
        Iterator<UpdateInfo> it = collection.iterator();
        while (it.hasNext()) {
            UpdateInfo updateInfo = it.next();
            FloatProperty floatProperty = updateInfo.property;
            AlphabetIndexer alphabetIndexer = this.indexer;
            if (floatProperty == ViewProperty.SCALE_X) {
                updateInfo.getFloatValue();
                int v = AlphabetIndexer.v;
                throw null;
            }
            // The AUTO_ALPHA branch is taken only while m is false, and onBegin sets m to false
            // when the transition includes that property.
            if (floatProperty == ViewProperty.AUTO_ALPHA && !alphabetIndexer.m) {
                updateInfo.getFloatValue();
                throw null;
            }
        }
    }
}
