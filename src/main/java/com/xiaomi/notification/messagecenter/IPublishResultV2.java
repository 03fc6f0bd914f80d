/*
 * Declares the two outcome callbacks for a large-message publish, each receiving the message, a
 * Bundle of extras and a reason code.
 */
package com.xiaomi.notification.messagecenter;

import android.os.Bundle;

import com.xiaomi.continuity.messagecenter.MessageDataV2;

/**
 * 大数据消息发送回调类，回调中带有 android.os.Bundle extra 额外参数
 */
public interface IPublishResultV2 {
    void onSendFailed(MessageDataV2 message, Bundle extra, int reasonCode);

    void onSendSuccess(MessageDataV2 message, Bundle extra, int reasonCode);
}
