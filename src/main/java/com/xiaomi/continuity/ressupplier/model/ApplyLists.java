/*
 * Keeps apply records grouped per owner, where each owner maps an applyId to a record holding a
 * resource name and an optional mark key, plus a separate table from applyId to listener.
 * addApplyRecord creates an owner's array lazily through RecordArrayFactory. Records are found by
 * applyId, scanning every owner, or by resource name and mark key within one owner. The removal
 * paths drop an owner entry once its array is empty and also drop the listener for the same
 * applyId. Each table is locked on its own map, and no method holds both locks at once.
 */
package com.xiaomi.continuity.ressupplier.model;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.resmanage.ResListener;
import com.xiaomi.continuity.resmanage.ResOwner;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * struct of apply lists
 * 
 */
public class ApplyLists {
    private static final String TAG = "lyra-res-model";
    
    /*
     * records of each owner, keyed by applyId
     */
    private final HashMap<ResOwner, SparseArray<ApplyRecord> > applyRecords;
    
    /**
     * Listeners keyed by applyId, locked separately from applyRecords; addListener keeps the first
     * listener for an id and refuses later ones.
     */
    private final SparseArray<ResListener> appCallbacks;
    
    public ApplyLists() {
        applyRecords = new HashMap<>();
        appCallbacks = new SparseArray<>();
    }
    
    /**
     * Scans owners in map order and removes the id from the first owner that holds it. The
     * listener for the id is removed whether or not a record was found. Example: if owner A holds
     * ids 5 and 7, removing 5 leaves num=1 and A stays; removing 7 afterwards leaves num=0 and A
     * is dropped.
     */
    public final boolean removeApplyRecord(int applyId) {
        // fetch records
        ResOwner ref = null;
        // num stays 0 when no owner matched, so the owner removal below also requires a non-null
        // ref.
        int num = 0;
        int total = 0;
        SparseArray<ApplyRecord> lists = null;
        synchronized (applyRecords) {
            for (Map.Entry<ResOwner, SparseArray<ApplyRecord>> entry : applyRecords.entrySet()) {
                lists = entry.getValue();
                if (lists.get(applyId) != null) {
                    lists.remove(applyId);
                    num = lists.size();
                    ref = entry.getKey();
                    break;
                }
            }
            
            // drop the owner once its last record is gone
            if ((ref != null) && (num == 0)) {
                applyRecords.remove(ref);
            }
            total = applyRecords.size();
        }
        
        final int left = removeListener(applyId);
        Log.i(TAG, "removeApplyRecord by:" + applyId + " <" + ref + ">" + " total:" + total + ", " + num + ", " + left);
        
        return (ref != null);
    }
    
    /**
     * Delegates to fetchApplyRecord with remove=true, which already drops the owner if its array
     * empties. An empty or null markKey matches any record with that name. Returns null, touching
     * neither compact nor the listener table, when nothing matches.
     */
    public final ApplyRecord removeApplyRecord(@NonNull String resName, @NonNull ResOwner ref, String markKey) {
        ApplyRecord r = fetchApplyRecord(resName, ref, markKey, true);
        if (r == null) {
            return null;
        }
        
        // The owner count returned here is used only in the log line.
        int total = compact();
        
        final int applyId = r.getApplyId();
        final int app_total = removeListener(applyId);
        Log.i(TAG, "removeApplyRecord applyId=" + applyId + " " + ref + " key=" + markKey + " rs-total:(" + total + " " + total() + ", " + app_total + ") ");
        return r;
    }
    
    /**
     * Removes at most one null or empty owner entry per call, the first met in map iteration
     * order, and returns the number of owners left.
     */
    private int compact() {
        // drops the first empty owner found
        synchronized (applyRecords) {
            for (Iterator<Map.Entry<ResOwner, SparseArray<ApplyRecord>>> it = applyRecords.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<ResOwner, SparseArray<ApplyRecord>> o = it.next();
                SparseArray<ApplyRecord> c = o.getValue();
                if ((c == null) || (c.size() == 0)) {
                    it.remove();
                    break;
                }
            }
            
            return applyRecords.size();
        }
    }
    
    /**
     * The key is ignored; each call returns a new empty array typed raw, so callers rely on an
     * unchecked conversion.
     */
    public static SparseArray  newRecordArray(ResOwner key) {
        return createRecordArray(key);
    }
    
    private static SparseArray  createRecordArray(ResOwner key) {
        return new SparseArray<ApplyRecord>();
    }

    /**
     * Sums record counts across all owners under the lock; used only for logging.
     */
    private int total() {
        int total = 0;
        synchronized (applyRecords) {
            for (SparseArray<ApplyRecord> c : applyRecords.values()) {
                if (c != null) {
                    total += c.size();
                }
            }
        }
        return  total;
    }
    
    /**
     * Uniqueness of applyId is checked only within the given owner's array. A duplicate returns
     * false and leaves the existing record and its mark key unchanged.
     */
    public final boolean addApplyRecord(int applyId, @NonNull String resName, @NonNull ResOwner ref, String markKey) {
        // Built before taking the lock and discarded on a duplicate; the mark key is set only on a
        // newly stored record.
        final ApplyRecord r = new ApplyRecord(applyId, resName);
        boolean created  = true;
        SparseArray<ApplyRecord> records = null;
        synchronized (applyRecords) {
            records = applyRecords.computeIfAbsent(ref, new RecordArrayFactory());
            ApplyRecord ri = (records.size() <= 0) ? null : records.get(applyId);
            created  = (ri == null);
            if (created) {
                Log.v(TAG, "addApplyRecord applyId=" + applyId + " by:" + ref + " key=" + markKey);
                records.put(applyId, r);
                r.setMarkKey(markKey);
            } else {
                Log.i(TAG, "addApplyRecord skip duplicate " + ref + "@" + resName);
            }
        }
        
        return created;
    }
    
    /**
     * A null listener, or an id that already has one, returns false without changing the table.
     */
    public boolean addListener(int applyId, ResListener c) {
        if (c != null) {
            synchronized (appCallbacks) {
                if (appCallbacks.get(applyId) == null) {
                    appCallbacks.put(applyId, c);
                    return true;
                } else {
                    Log.i(TAG, "addListener skip duplicate applyId=" + applyId);
                }
            }
        }
        return false;
    }
    
    /**
     * An empty resName returns null at once. SparseArray keeps keys sorted, so valueAt walks
     * records in ascending applyId and the lowest matching id wins. Example: with records 3
     * ("cam", "DID:x") and 9 ("cam", null), the key "" returns 3, while the key "DID:y" returns
     * null because neither mark key equals it.
     */
    public final ApplyRecord fetchApplyRecord(@NonNull String resName, @NonNull ResOwner ref, String markKey, boolean remove) {
        SparseArray<ApplyRecord> records = null;
        ApplyRecord r = null;
        if (resName.isEmpty()) {
            Log.i(TAG, "please specified resName");
            return r;
        }
        
        synchronized (applyRecords) {
            records = applyRecords.get(ref);
            if ((records == null) || (records.size() == 0)) {
                return r;
            }
            
            for (int i = 0; i < records.size(); i++) {
                ApplyRecord t = records.valueAt(i);
                boolean flag = (TextUtils.equals(resName, ApplyRecord.resNameOf(t)));
                if (flag && (TextUtils.isEmpty(markKey) || TextUtils.equals(ApplyRecord.markKeyOf(t), markKey))) {
                    r = t;
                    if (remove) {
                        // Removing inside the loop is safe here only because the loop breaks right
                        // after.
                        records.remove(ApplyRecord.applyIdOf(r));
                        if (records.size() == 0) {
                            applyRecords.remove(ref);
                        }
                    }
                    break;
                }
            }
        }
        
        return r;
    }
    
    /**
     * Returns the record from the first owner holding the id, or null. total counts only the
     * owners scanned, so it is the full record count only when the lookup fails.
     */
    public final ApplyRecord getApplyRecord(int applyId) {
        ApplyRecord r = null;
        SparseArray<ApplyRecord> lists = null;
        int total = 0;
        synchronized (applyRecords) {
            for (Map.Entry<ResOwner, SparseArray<ApplyRecord>> entry : applyRecords.entrySet()) {
                lists = entry.getValue();
                total += lists.size();
                if (lists.size() == 0) {
                    continue;
                }
                
                r = lists.get(applyId);
                if (r != null) {
                    break;
                }
            }
        }
        
        if (r == null) {
            Log.w(TAG, "getApplyRecord fail applyId=" + applyId + " total:" + total);
        }
        
        return r;
    }

    /**
     * get client by applyId
     * 
     * @param applyId - applyId to access resource
     * @return owner of the apply, or null if none
     */
    public final ResOwner getApplyOwner(int applyId) {
        ResOwner ref = null;
        int num = 0;
        int total = 0;
        SparseArray<ApplyRecord> lists;
        synchronized (applyRecords) {
            for (Map.Entry<ResOwner, SparseArray<ApplyRecord> > entry: applyRecords.entrySet()) {
                lists = entry. getValue();
                num  = lists.size();
                // As in getApplyRecord, total covers all records only when no owner matches,
                // because the loop breaks on a match.
                total += num;
                if ((num == 0) || (lists.get(applyId) == null)) {
                    continue;
                }
                ref =  entry. getKey();
                break;
            }
        }
        
        if (ref == null) {
            Log.w(TAG, "getApplyOwner fail applyId=" + applyId + " total:" + total);
        }
        
        return ref;
    }
    
    /**
     * Returns null when no listener is stored for the id.
     */
    public ResListener getListener(int applyId) {
        synchronized (appCallbacks) {
            return appCallbacks. get(applyId);
        }
    }

    /**
     * Returns the number of listeners left, whether or not this id had one.
     */
    public int removeListener(int applyId) {
        int total = 0;
        synchronized (appCallbacks) {
            if (appCallbacks.get(applyId) != null) {
                appCallbacks.remove(applyId);
                total = appCallbacks.size();
            } else {
                Log.i(TAG, "removeListener fail applyId=" + applyId);
                total = appCallbacks.size();
            }
        }

        return total;
    }

    /**
     * applyId and resName are fixed at construction; only the mark key can change. The static
     * accessors are what ApplyLists uses while scanning.
     */
    public static class ApplyRecord {
        private static final String PREFIX_KEY = "DID:";
        
        private final int applyId;
        private final String resName;

        private String markKey;

        public ApplyRecord(int id, String name) {
            applyId = id;
            resName = name;
        }
        
        public static int applyIdOf(ApplyRecord r) {
            return r.applyId;
        }
        
        public static String resNameOf(ApplyRecord r) {
            return r.resName;
        }
        
        public static String markKeyOf(ApplyRecord r) {
            return r.markKey;
        }
        
        /**
         * Example: "abc" gives "DID:abc". A null or empty id gives "", which fetchApplyRecord
         * treats as matching any mark key.
         */
        public static String genMarkKey(String deviceId) {
            return (TextUtils.isEmpty(deviceId)) ? ("") : (PREFIX_KEY + deviceId);
        }
        
        public int getApplyId() {
            return applyId;
        }

        public String getDeviceId() {
            // Looks for the prefix anywhere in the mark key and returns the text after its first
            // occurrence, so "DID:abc" gives "abc". A null mark key, or one without the prefix,
            // gives "".
            final int start = ((markKey == null) ? (-1) : (markKey.indexOf(PREFIX_KEY)));
            return ((start < 0) ? ("") : (markKey.substring(start + PREFIX_KEY.length())));
        }

        public String getMarkKey() {
            return markKey;
        }

        public String getResName() {
            return resName;
        }

        public void setMarkKey(String markKey) {
            this.markKey = markKey;
        }
        
        @Override
        public String toString() {
            StringBuilder bs = new StringBuilder(64);
            bs.append("ApplyRecord di:").append(applyId).append(" res:").append(resName).append(" ").append(markKey);
            
            return bs.toString();
        }
        
    }

}
