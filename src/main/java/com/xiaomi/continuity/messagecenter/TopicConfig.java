/*
 * Carries a topic name across a Parcel. Writing goes through ParcelableUtil with a
 * ParcelableTaskWrapper, whose writeToParcelInner calls writeFields to put a version int and the
 * name. Reading in CREATOR expects a length int before the version and then jumps past the whole
 * record.
 */
package com.xiaomi.continuity.messagecenter;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.util.ParcelableUtil;

import java.util.Objects;

/**
 * Topic 配置
 */
public class TopicConfig implements Parcelable {
    /**
     * Written into each parcel; reading receives it, but the constructor ignores it.
     */
    private static final int localVer = 0;
    /**
     * topic name
     */
    private String mTopicName;

    /**
     * TopicConfig
     *
     * @param topicName topic name
     */
    public TopicConfig(@NonNull String topicName) {
        mTopicName = topicName;
    }

    /**
     * 序列化时所需要的静态成员变量, 需满足此命名规范, 反序列化时框架依赖此成员变量来实现反序列化
     */
    public static final Creator<TopicConfig> CREATOR = new Creator<TopicConfig>() {
        @Override
        public TopicConfig createFromParcel(Parcel parcel) {
            // The length counts from the position after it, so moving to position + length skips
            // any bytes in the record beyond the name; e.g. with a length of 20, the next read
            // starts 20 bytes after the version.
            int length = parcel.readInt();
            int position = parcel.dataPosition();
            int version = parcel.readInt();
            TopicConfig info = new TopicConfig(parcel, version);
            parcel.setDataPosition(position + length);
            return info;
        }

        @Override
        public TopicConfig[] newArray(int size) {
            return new TopicConfig[size];
        }
    };

    /**
     * 反序列化时使用的构造方法
     *
     * @param parcel 序列化数据的载体
     * @param version 数据版本
     */
    public TopicConfig(Parcel parcel, int version) {
        // The version argument is unused; only the name is read, in the order writeFields puts it.
        mTopicName = parcel.readString();
    }

    /**
     * Order must match the parcel constructor: version int first, then the name.
     */
    public static void writeFields(TopicConfig input, Parcel dest, int flags) {
        dest.writeInt(localVer);
        dest.writeString(input.mTopicName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 获取topic name
     *
     * @return topic name
     */
    public String getTopicName() {
        return mTopicName;
    }

    /**
     * 设置topic name
     *
     * @param topicName topic name
     */
    public void setTopicName(@NonNull String topicName) {
        // A null name is rejected with NullPointerException, while the constructor stores its
        // argument as given.
        Objects.requireNonNull(topicName);
        mTopicName = topicName;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        ParcelableUtil.writeToParcel(dest, flags, new ParcelableTaskWrapper(this));
    }
}
