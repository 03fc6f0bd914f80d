package com.xiaomi.continuity.messagecenter;

/**
 * 订阅消息收发处理接口
 */
public interface TopicSubscribeCallback {
    /**
     * 接收其端订阅消息
     *
     * @param msgDataType 消息数据类型
     * @param deviceId 消息来源设备id
     * @param topicName topic
     * @param data 消息内容
     */
    void onSubscribe(final String deviceId, final int msgDataType, final String topicName, final MessageData data);
}
