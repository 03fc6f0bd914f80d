/*
 * Holds one parsed filter entry: a topic name that the parser guarantees non-empty, and an
 * optional switch name that overrides the service-level switch when non-empty.
 */
package com.xiaomi.continuity.messagecenter.statictopic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TopicConfigInfo {
    @NonNull
    private final String mTopicName;
    @Nullable
    private final String mSwitchStr;

    public TopicConfigInfo(@NonNull String topicName, @Nullable String switchStr) {
        mTopicName = topicName;
        mSwitchStr = switchStr;
    }

    @Nullable
    public String getSwitch() {
        return mSwitchStr;
    }

    @NonNull
    public String getTopicName() {
        return mTopicName;
    }

    @NonNull
    @Override
    public String toString() {
        // No separator between the two fields, and a null switch prints as null: topic t without a
        // switch gives TopicConfigInfo{mTopicName='t'mSwitchStr='null'}.
        return new StringBuilder("TopicConfigInfo{mTopicName='").append(mTopicName).append("'mSwitchStr='")
                .append(mSwitchStr).append("'}").toString();
    }
}
