/*
 * Fills the shared PriorityTable once, when this class initializes, and tells which type numbers
 * are valid.
 */
package com.xiaomi.mi_connect_service.constant;

public final class PriorityTableInit {
    /**
     * Loading this class is what fills the map; code that reaches PriorityTable.Holder before then
     * sees it empty.
     */
    public static final PriorityTable PRIORITY_TABLE = PriorityTable.Holder.INSTANCE;

    public static final boolean isValidType(int number) {
        return number == 1 || number == 2;
    }

    static {
        PriorityTable priorityTable = PRIORITY_TABLE;
        priorityTable.stack.push(1);
        priorityTable.stack.push(2);
        // The pop order is 0, 2, 1, giving indices 0, 1 and 2, so type 1 ranks highest and
        // isPriorityAtLeast(1, 2) is true.
        priorityTable.stack.push(0);
        // Values popped first get the lowest priority index
        int index = 0;
        while (!priorityTable.stack.empty()) {
            priorityTable.priorityMap.put(priorityTable.stack.peek(), index);
            priorityTable.stack.pop();
            index++;
        }
    }
}
