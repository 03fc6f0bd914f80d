/*
 * Process-wide table from an int type to its priority index. Holder's static initializer creates
 * it with empty collections, and PriorityTableInit fills it, using the public stack only as
 * scratch space.
 */
package com.xiaomi.mi_connect_service.constant;

import java.util.HashMap;
import java.util.Stack;

public final class PriorityTable {
    public HashMap<Integer, Integer> priorityMap;

    public Stack<Integer> stack;

    public final boolean isPriorityAtLeast(int left, int right) {
        // Both arguments must be keys in the map: for a missing one, get returns null and unboxing
        // it throws NullPointerException.
        return this.priorityMap.get(left).intValue() >= this.priorityMap.get(right).intValue();
    }

    public static final class Holder {

        public static final PriorityTable INSTANCE;

        static {
            PriorityTable table = new PriorityTable();
            table.stack = new Stack<>();
            table.priorityMap = new HashMap<>();
            INSTANCE = table;
        }
    }
}
