/*
 * Holds the id and name that identify one topic; each setter returns the same instance so that
 * calls can be chained.
 */
package com.xiaomi.continuity.messagecenter;

/**
 * Topic 凭证，用于识别指定 Topic
 */
public class TopicCertificate {

    private int topicId;
    private String topicName;

    public int getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public TopicCertificate setTopicId(int topicId) {
        this.topicId = topicId;
        return this;
    }

    public TopicCertificate setTopicName(String topicName) {
        this.topicName = topicName;
        return this;
    }
}
