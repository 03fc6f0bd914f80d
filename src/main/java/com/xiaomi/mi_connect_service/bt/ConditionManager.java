/*
 * Registry of Condition objects keyed by integer id, with a second map grouping ids by device
 * address so waiters can be woken all at once or per device. Signalling takes the shared
 * ReentrantLock first and then the internal syncLock, while map edits take only syncLock. The lock
 * passed in is the one signalAll and removeByAddress hold, and Condition.signalAll requires the
 * caller to hold the lock that created that condition.
 */
package com.xiaomi.mi_connect_service.bt;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import app.ble3.Logger2;

public final class ConditionManager {
    public final ConcurrentHashMap<Integer, Condition> conditions = new ConcurrentHashMap();
    /**
     * Ids are appended per address and duplicates are allowed; clear and removeCondition leave
     * this map alone, so only removeByAddress removes an entry.
     */
    public final ConcurrentHashMap<String, LinkedList<Integer>> addressToIds = new ConcurrentHashMap();
    public final Object syncLock = new Object();
    /**
     * If a registered condition came from a different lock, its signalAll throws
     * IllegalMonitorStateException; the catch blocks log it, and the remaining conditions in that
     * pass are skipped.
     */
    public final ReentrantLock reentrantLock;

    public ConditionManager(ReentrantLock reentrantLock) {
        this.reentrantLock = reentrantLock;
    }

    /**
     * Drops every condition but keeps the address lists.
     */
    public final void clear() {
        synchronized (this.syncLock) {
            this.conditions.clear();
        }
    }

    public final Condition getCondition(Integer key) {
        return this.conditions.get(key);
    }

    /**
     * With a null address nothing is stored, not even the condition. The get-then-put runs under
     * syncLock so two adds for one address share one list.
     */
    public final void addCondition(Integer id, Condition condition, String address) {
        String tag = "ConditionManager";
        if (address != null) {
            synchronized (this.syncLock) {
                this.conditions.put(id, condition);
                LinkedList linkedList = (LinkedList) this.addressToIds.get(address);
                if (linkedList != null) {
                    linkedList.add(id);
                } else {
                    linkedList = new LinkedList();
                    linkedList.add(id);
                    this.addressToIds.put(address, linkedList);
                }
            }
        } else {
            Logger2.error(tag, "Bluetooth device's address is null");
        }

    }

    /**
     * The id stays in its address list; a later removeByAddress simply finds no matching condition
     * for it.
     */
    public final void removeCondition(int id) {
        synchronized (this.syncLock) {
            this.conditions.remove(id);
        }
    }

    /**
     * Does nothing when no lock was given. Conditions stay registered after being woken.
     */
    public final void signalAll() {
        String tag = "ConditionManager";
        if (this.reentrantLock != null) {
            this.reentrantLock.lock();

            try {
                synchronized (this.syncLock) {
                    Iterator iterator = this.conditions.values().iterator();

                    while (iterator.hasNext()) {
                        Condition condition = (Condition) iterator.next();
                        if (condition != null) {
                            condition.signalAll();
                        }
                    }
                }
            } catch (Exception e) {
                Logger2.error(tag, "message is " + e.getMessage());
            } finally {
                this.reentrantLock.unlock();
            }
        }

    }

    /**
     * Wakes and unregisters every condition listed for the address: with ids [3, 5] and conditions
     * {3, 5, 7}, 3 and 5 are signalled and removed while 7 stays. The address entry is removed
     * even when it had no ids.
     */
    public final void removeByAddress(String address) {
        String tag = "ConditionManager";
        if (this.reentrantLock != null && address != null) {
            this.reentrantLock.lock();

            try {
                synchronized (this.syncLock) {
                    LinkedList id = (LinkedList) this.addressToIds.get(address);
                    LinkedList removedIds = new LinkedList();
                    if (id != null && id.size() != 0) {
                        Iterator iterator = this.conditions.entrySet().iterator();

                        while (iterator.hasNext()) {
                            Map.Entry condition = (Map.Entry) iterator.next();
                            Integer mapID = (Integer) condition.getKey();
                            Condition mapCondition = (Condition) condition.getValue();
                            if (id.contains(mapID)) {
                                if (mapCondition != null) {
                                    mapCondition.signalAll();
                                }

                                removedIds.add(mapID);
                            }
                        }
                    }

                    // Removal happens after the scan, from the collected ids.
                    Iterator removeId = removedIds.iterator();

                    while (removeId.hasNext()) {
                        Integer removedId = (Integer) removeId.next();
                        this.conditions.remove(removedId);
                    }

                    this.addressToIds.remove(address);
                }
            } catch (Exception e) {
                Logger2.error(tag, "message is " + e.getMessage());
            } finally {
                this.reentrantLock.unlock();
            }
        }

    }
}
