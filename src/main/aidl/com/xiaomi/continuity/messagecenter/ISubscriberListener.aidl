package com.xiaomi.continuity.messagecenter;

import com.xiaomi.continuity.messagecenter.MessageData;

/** Messages of a subscribed topic. */
interface ISubscriberListener {
    void onSubscribe(String deviceId, String topicName, in MessageData data);
}
