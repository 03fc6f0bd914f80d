/*
 * Declares the operations a resource provider implements: synchronous apply, asynchronous apply,
 * release and releaseAll. Each takes a resource name, an owner and an extension map. The nested
 * ConflictList is the output container for synchronous apply: it maps each conflicting owner to
 * the devices it conflicts on. ResApplicant creates one per apply and logs its getInfo text in
 * failure and timeout hooks.
 */
package com.xiaomi.continuity.resmanage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public interface ResSupplier {
    /**
     * 释放资源
     * @param resName 资源
     * @param owner 资源持有者
     * @param extParams 扩展字段
     * @return 返回值
     */
    int release(@NonNull String resName, ResOwner owner, Map<String, Object> extParams);


    /**
     * 申请资源
     * @param resName 资源
     * @param owner 资源持有者
     * @param extParams 扩展字段
     * @param outList 资源申请结果
     * @param listener 回调
     * @return 返回值
     */
    int apply(@NonNull String resName, @NonNull ResOwner owner,
            Map<String, Object> extParams, ConflictList outList,
            ResListener listener);

    /**
     * 异步申请资源
     * @param resName 资源
     * @param owner 资源持有者
     * @param extParams 扩展字段
     * @param timeout 超时时间
     * @param listener 回调
     * @return 返回值
     */
    int asyncApply(@NonNull String resName, @NonNull ResOwner owner,
            Map<String, Object> extParams, long timeout,
            ResListener listener);

    /**
     * 释放全部资源
     *
     * @param resName 资源ID，参考ResManager.LYRA_RES_XX
     * @param owner   资源持有者
     * @param params  扩展字段
     *
     * @return 返回值
     */
    int releaseAll(@NonNull String resName, @NonNull ResOwner owner, Map<String, Object> params);


    @SuppressWarnings("JdkObsolete")
    class ConflictList {
        /**
         * ResOwner.hashCode returns 0 for every owner, so all entries share one bucket. Every
         * lookup is decided by ResOwner.equals and scans the entries linearly.
         */
        private HashMap<ResOwner, String[]> conflictMaps = new HashMap<>();

        /**
         * Null throws. An owner already present, under ResOwner.equals, returns false and keeps
         * its existing devices. A new owner maps to an empty array, not null.
         */
        public boolean add(ResOwner e) {
            if (e == null) {
                throw new NullPointerException("Resource cannot be null");
            }

            if (conflictMaps.containsKey(e)) {
                return false;
            }
            conflictMaps.put(e, new String[0]);
            return true;
        }

        /**
         * Each string becomes an owner through the single-string constructor, so only the text
         * before the first colon becomes the package. Strings that yield equal owners are added
         * once.
         */
        public void addAllFromStrings(String[] devices) {
            if (devices == null || devices.length == 0) {
                return;
            }
            for (String dev : devices) {
                add(new ResOwner(dev));
            }
        }

        /**
         * Unlike add, this overwrites any existing device array for an equal owner and always
         * returns true.
         */
        public boolean addConflict(ResOwner resOwner, String[] conflictDevices) {
            if (resOwner == null || conflictDevices == null) {
                throw new NullPointerException("Resource and conflicts cannot be null");
            }
            conflictMaps.put(resOwner, conflictDevices);
            return true;
        }


        public void clear() {
            conflictMaps.clear();
        }

        public boolean contains(@Nullable Object o) {
            return conflictMaps.containsKey(o);
        }

        /**
         * Returns null for an owner that is absent, and an empty array for one added through add.
         */
        public String[] getConflictDevices(ResOwner resource) {
            return conflictMaps.get(resource);
        }

        /**
         * Returns the internal map itself, so changes made through it change this list.
         */
        public HashMap<ResOwner, String[]> getConflictMap() {
            return conflictMaps;
        }

        /**
         * A live key view; removing from it removes the owner from the list.
         */
        public Set<ResOwner> getConflictSet() {
            return conflictMaps.keySet();
        }

        /**
         * Builds, for example, "ConflictList:[1] ResOwner ID:-1, pkg:a, tag:b, hash:0 device[d1,
         * d2]  " with entries numbered from 1 in HashMap iteration order.
         */
        public String getInfo() {
            StringBuilder out = new StringBuilder(128);
            int i = 1;
            out.append("ConflictList:");
            for (Iterator<ResOwner> it = this.iterator(); it.hasNext(); i++) {
                ResOwner critter = it.next();
                String[] conflictDevices = getConflictDevices(critter);
                out.append("[")
                    .append(i).append("] ")
                    .append(critter).append(" device")
                    .append(Arrays.toString(conflictDevices)).append("  ");
            }
            return out.toString();
        }

        public Iterator<ResOwner> iterator() {
            return conflictMaps.keySet().iterator();
        }

        public boolean remove(Object o) {
            // True only when an entry was present, since stored arrays are never null: add stores
            // an empty array and addConflict rejects null.
            return (conflictMaps.remove(o) != null);
        }

        public int size() {
            return conflictMaps.size();
        }

        @NonNull
        @Override
        public String toString() {
            return getInfo();
        }
    }
}
