/*
 * Callback that MsgWrapperTask passes to the native publish calls to report each sent message or
 * part.
 */
package com.xiaomi.continuity.messagecenter.msgwrapper;

import com.xiaomi.continuity.messagecenter.MessageDataV2;

public interface PublishResult {
    void onSendFailed(MessageDataV2 msgData, int reason);

    void onSendSuccess(MessageDataV2 msgData, int result);
}
