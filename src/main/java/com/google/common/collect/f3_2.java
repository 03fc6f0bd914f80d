package com.google.common.collect;

import java.util.HashMap;

public final class f3_2 {
    /**
     * A new, empty, mutable HashMap.
     */
    public static <K, V> HashMap<K, V> Y() {
        return new HashMap<>();
    }
}
