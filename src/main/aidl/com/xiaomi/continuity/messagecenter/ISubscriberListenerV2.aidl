package com.xiaomi.continuity.messagecenter;

import com.xiaomi.continuity.messagecenter.MessageDataV2;

/** Messages of a subscribed topic, with extra status (shared memory under "msg_share_memory"). */
interface ISubscriberListenerV2 {
    void onSubscribe(String deviceId, String topicName, in MessageDataV2 data, in Bundle extra);
}
