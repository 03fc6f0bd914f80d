package com.xiaomi.continuity.messagecenter;

import android.os.Parcelable;

/**
 * Builder of a publish: result callback, options and topic name.
 */
public interface IPublishMsgAction<T> {
    IPublishMsgAction addPublishResult(T result);

    IPublishMsgAction addPublishOptions(Parcelable options);

    IPublishMsgAction addPublishTopicName(String topicName);
}
