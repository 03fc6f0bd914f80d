/*
 * At class load, fills a local SparseLongArray mapping keys 1, 2, 3 and 4 to 1, 2, 4 and 8.
 */
package app.connection;

import android.util.SparseLongArray;

public final class StateFlagTable {
    static {
        SparseLongArray longArray = new SparseLongArray();
        longArray.put(1, 1);
        longArray.put(2, 2);
        longArray.put(4, 8);
        longArray.put(3, 4);
    }
}
