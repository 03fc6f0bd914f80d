package com.xiaomi.continuity.messagecenter;

import com.xiaomi.continuity.messagecenter.ISubscriberListener;
import com.xiaomi.continuity.messagecenter.ISubscriberListenerV2;
import com.xiaomi.continuity.messagecenter.MessageData;
import com.xiaomi.continuity.messagecenter.MessageDataV2;
import com.xiaomi.continuity.messagecenter.MessageOptions;
import com.xiaomi.continuity.messagecenter.MessageOptionsV2;
import com.xiaomi.continuity.messagecenter.MessageOptionsV3;
import com.xiaomi.continuity.messagecenter.PublishResult;
import com.xiaomi.continuity.messagecenter.PublishResultV2;
import com.xiaomi.continuity.messagecenter.TopicConfig;

/** Publish and subscribe of topic messages between devices. */
interface IMessageCenter {
    int publish(String topicName, String pkg, in MessageOptions options, in MessageData data, PublishResult result);
    int publishV2(String topicName, String pkg, in MessageOptionsV2 options, in MessageDataV2 data, in Bundle extraStatusInfo, PublishResultV2 result);
    int publishV3(String topicName, String pkg, in MessageOptionsV3 options, in MessageDataV2 data, in Bundle extraStatusInfo, PublishResultV2 result);
    int addSubscribeListenerV2(String topicName, String pkg, ISubscriberListenerV2 subscriberListener);
    int addSubscribeListener(String topicName, String pkg, ISubscriberListener subscriberListener);
    int removeSubscribeListener(String topicName, String pkg);
    int unPublish(String topicName, String pkg);
    int registerTopicConfig(String pkg, in TopicConfig topicConfig);
    int unRegisterTopicConfig(String pkg, String topicName);
}
