/*
 * Describes an applicant for a resource by owner id, package name, tag, service name and a link
 * capability value. Equality, used as the key rule in ConflictList maps, accepts several partial
 * matches of id, tag and package. Only mPackageName is final; id, tag, service name and capability
 * can be changed through chained setters.
 */
package com.xiaomi.continuity.resmanage;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class ResOwner {
    public final static int INVALID_OWNER_ID = -1;
    /**
     * Stays -1 unless a constructor that takes an id or setOwnerId sets it; equals treats -1
     * specially.
     */
    private int mOwnerId = INVALID_OWNER_ID;
    private final String mPackageName;
    private String mServiceName = "";
    private String mTag = "";    // 业务方身份。使用packageName:tag来标识一个应用方
    /**
     * Only read by getLinkCap and by toString, which prints it only when non-zero.
     */
    private int mLinkCap = 0;

    /**
     * 对资源申请方的描述信息在该类中封装
     *
     * @param ownerId 申请方句柄
     * @param pkgName 申请方包名
     */
    @Deprecated
    public ResOwner(int ownerId, String pkgName) {
        mOwnerId = ownerId;
        mPackageName = pkgName;
        mServiceName = "";
        mTag = "";
    }

    /**
     * Leaves the id at INVALID_OWNER_ID and the service name empty.
     */
    public ResOwner(String tag, String packageName) {
        mPackageName = packageName;
        mTag = tag;
    }

    @Deprecated
    public ResOwner(String serviceName) {
        mServiceName = serviceName;
        if (serviceName == null) {
            mPackageName = "";
        } else {
            // The limit of 2 splits only at the first colon: "com.app:svc:x" gives package
            // "com.app", while a name with no colon gives an empty package. The tag stays empty,
            // so isValid is false for owners built this way.
            String[] names = serviceName.split(":", 2);
            this.mPackageName = names.length > 1 ? names[0] : "";
        }
    }

    public ResOwner(int ownerId, String tag, String pkgName) {
        mOwnerId = ownerId;
        mTag = tag;
        mPackageName = pkgName;
    }

    /**
     * Folds one value into a running hash; for example genHashCode(1, 2) is 31 + 2 = 33.
     */
    public static int genHashCode(int land, int val) {
        return 31 * land + val;
    }

    public static boolean isValid(ResOwner owner) {
        // Requires a non-empty tag and package; the id and service name are not checked.
        return owner != null
                && !TextUtils.isEmpty(owner.mTag)
                && !TextUtils.isEmpty(owner.mPackageName);
    }

    /**
     * 判断申请方是否相同
     *
     * @return true/false
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }

        ResOwner that = (ResOwner) o;
        // Same id plus the same non-empty tag matches even across packages, and both ids may be -1
        // here.
        if (mOwnerId == that.mOwnerId
                && !TextUtils.isEmpty(mTag)
                && TextUtils.equals(mTag, that.mTag)) {
            return true;
        }
        // The id must not be -1 in this branch, so two owners with default ids cannot match on
        // package alone.
        if (mOwnerId != INVALID_OWNER_ID
                && mOwnerId == that.mOwnerId
                && !TextUtils.isEmpty(mPackageName)
                && TextUtils.equals(mPackageName, that.mPackageName)) {
            return true;
        }
        // Fallback ignores ids: tag and package must both match, using TextUtils.equals, which
        // also treats two nulls as equal.
        return TextUtils.equals(mTag, that.mTag)
                && TextUtils.equals(mPackageName, that.mPackageName);
    }

    public int getLinkCap() {
        return mLinkCap;
    }

    /**
     * 返回申请方句柄
     *
     * @return 句柄
     */
    public int getOwnerId() {
        return this.mOwnerId;
    }

    public String getOwnerName() {
        // Joins package and tag, so owner ("cast", "com.app") gives "com.app:cast".
        return mPackageName + ":" + mTag;
    }

    /**
     * 返回申请方包名
     *
     * @return 包名
     */
    public String getPackageName() {
        return mPackageName;
    }

    public String getServiceName() {
        return mServiceName;
    }

    /**
     * 返回申请方业务名
     *
     * @return 业务名
     */
    public String getTag() {
        return this.mTag;
    }

    /**
     * 生成hashcode用于HashMap操作
     *
     * @return hashcode
     */
    @Override
    public int hashCode() {
        // equals matches owners that share any two of id, tag and package, so two equal owners
        // can differ in any one of them, and no field can feed the hash.
        return 0;
    }

    public ResOwner setLinkCap(int cap) {
        mLinkCap = cap;
        return this;
    }

    /**
     * 重设申请方句柄，需保证句柄的唯一性
     *
     * @param ownerId 句柄
     */
    public ResOwner setOwnerId(int ownerId) {
        mOwnerId = ownerId;
        return this;
    }

    public ResOwner setServiceName(String service) {
        mServiceName = service;
        return this;
    }

    /**
     * 重设申请方业务名
     *
     * @param tag 业务名
     */
    @Deprecated
    public ResOwner setTag(String tag) {
        mTag = tag;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder("ResOwner");
        buf.append(" ID:").append(mOwnerId);
        buf.append(", pkg:").append(mPackageName);
        buf.append(", tag:").append(mTag);
        if (mLinkCap != 0) {
            buf.append(", cap ").append(mLinkCap);
        }
        buf.append(", hash:").append(hashCode());
        return buf.toString();
    }
}
