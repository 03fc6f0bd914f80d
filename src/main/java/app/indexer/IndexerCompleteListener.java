/*
 * Listens to an AlphabetIndexer animation. When a transition completes, it calls the indexer's e
 * method, but only while the indexer is not pressed and its s field is true.
 */
package app.indexer;

import java.util.Collection;
import java.util.Iterator;

import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;
import miuix.animation.property.ViewProperty;
import miuix.miuixbasewidget.widget.AlphabetIndexer;

public final class IndexerCompleteListener extends TransitionListener {
    public final AlphabetIndexer indexer;

    public IndexerCompleteListener(AlphabetIndexer indexer) {
        this.indexer = indexer;
    }

    @Override
    public final void onComplete(Object toTag) {
        super.onComplete(toTag);
        AlphabetIndexer indexer = this.indexer;
        // Returning early keeps e from running while the indexer is pressed or when s is false.
        if (indexer.isPressed() || !indexer.s) {
            return;
        }
        indexer.e();
    }

    @Override
    public final void onUpdate(Object toTag, Collection<UpdateInfo> collection) {
        super.onUpdate(toTag, collection);
        // Only entries for the SCALE_X property are acted on; entries for any other property are
        // passed over.
        Iterator<UpdateInfo> it = collection.iterator();
        while (true) {
            if (!it.hasNext()) {
                return;
            }
            UpdateInfo updateInfo = it.next();
            if (updateInfo.property == ViewProperty.SCALE_X) {
                updateInfo.getFloatValue();
                int v = AlphabetIndexer.v;
                throw null;
            }
        }
    }
}
