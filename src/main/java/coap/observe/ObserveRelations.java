/*
 * Relations keyed by string; iterating walks the live map values, and concurrent changes do not
 * make it throw.
 */
package coap.observe;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class ObserveRelations implements Iterable<ObserveRelation> {

   public final ConcurrentHashMap<String, ObserveRelation> relations = new ConcurrentHashMap<>();

    @Override
    public Iterator<ObserveRelation> iterator() {
        return relations.values().iterator();
    }
}
