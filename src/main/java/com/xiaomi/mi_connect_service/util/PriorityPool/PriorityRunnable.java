/*
 * Orders pool tasks so that the one with the highest priority plus wait count runs first; run
 * wraps doWork in start and exit log lines.
 */
package com.xiaomi.mi_connect_service.util.PriorityPool;

import app.ble3.Logger2;

/**
 * Runnable ordered by its priority plus the times it has waited.
 */
public abstract class PriorityRunnable implements Runnable, Comparable {
    public int waitTimes;
    public String name;
    public int priority;

    public void doWork() {}

    @Override
    public final int compareTo(Object o) {
        PriorityRunnable priorityRunnable = (PriorityRunnable) o;
        int otherScore = priorityRunnable.priority + priorityRunnable.waitTimes;
        int thisScore = this.priority + this.waitTimes;

        // The subtraction is reversed (other minus this), so higher scores sort first. On a tie
        // the higher base priority wins: priority 5 that has waited 3 times and priority 7 that
        // has waited once both score 8, and the priority 7 task runs first.
        if (otherScore - thisScore == 0) {
            return priorityRunnable.priority - this.priority;
        }
        return otherScore - thisScore;
    }

    @Override
    public final void run() {
        Logger2.debug("PriorityRunnable", "Thread " + name + " is start now : " + priority + " , wait times : " + waitTimes);
        doWork();
        Logger2.info("PriorityRunnable", "Thread " + name + " exit");
    }
}
