/*
 * Immutable description of an app identity: appId, platform type, signature string and runtime
 * flags. Instances are made only through the Builder, whose build call runs the constructor's
 * non-null checks. Equality and hashing use appId, signature and platform type, so two values that
 * differ only in flags are equal and hash alike.
 */
package com.xiaomi.continuity.netbus.appinfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public class AppInfo {
    @NonNull
    private final String mAppId;
    private final int mPlatformType;
    @NonNull
    private final String mSignature;

    /**
     * 应用运行时标志
     * 为{@link android.content.pm.ApplicationInfo#flags}
     */
    private final int mFlags;

    /**
     * Throws NullPointerException with the given message if appId or signature is null, so a
     * Builder that never set them fails at build.
     */
    private AppInfo(@NonNull final String appId,
                    final int platformType,
                    @NonNull final String signature,
                    final int flags) {
        Objects.requireNonNull(appId, "appId must not be null");

        Objects.requireNonNull(signature, "signature must not be null");

        mAppId = appId;
        mPlatformType = platformType;
        mSignature = signature;
        mFlags = flags;
    }

    /**
     * A null argument fails the instanceof test and returns false.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        // is wrong type?
        if (!(other instanceof AppInfo)) {
            return false;
        }

        // cast to AppInfo
        AppInfo otherAppInfo = (AppInfo) other;

        // check mAppId
        if (!otherAppInfo.getAppId().equals(this.mAppId)) {
            return false;
        }

        // check mSignature
        if (!otherAppInfo.getSignature().equals(this.mSignature)) {
            return false;
        }

        // check platform type
        if (otherAppInfo.getPlatformType() != this.mPlatformType) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal values always have equal
        // hashes.
        return Objects.hash(mAppId, mSignature, mPlatformType);
    }

    @NonNull
    public String getAppId() {
        return mAppId;
    }

    public int getFlags() {
        return mFlags;
    }

    public int getPlatformType() {
        return mPlatformType;
    }

    @NonNull
    public String getSignature() {
        return mSignature;
    }

    @NonNull
    @Override
    public String toString() {
        // Signature and flags are left out of the text, for example "appId=com.example.app,
        // platformType=1".
        return new StringBuilder()
                .append("appId=").append(mAppId).append(", ")
                .append("platformType=").append(mPlatformType)
                .toString();
    }

    /**
     * The setters do no checks; each build makes a new AppInfo from the current values, so one
     * builder can produce several instances.
     */
    public static final class Builder {
        private String mAppId;
        private int mPlatformType;
        private String mSignature;
        private int mFlags;

        public AppInfo build() {
            return new AppInfo(mAppId, mPlatformType, mSignature, mFlags);
        }

        public Builder setAppId(@NonNull final String appId) {
            mAppId = appId;
            return this;
        }

        public Builder setFlags(int flags) {
            mFlags = flags;
            return this;
        }

        public Builder setPlatformType(int platformType) {
            mPlatformType = platformType;
            return this;
        }

        public Builder setSignature(@NonNull final String signature) {
            mSignature = signature;
            return this;
        }
    }
}
