package com.xiaomi.continuity.messagecenter.msgwrapper;

import java.util.function.ToIntFunction;

/**
 * Maps a message part to the value of {@link MsgWrapperUtils#getMsgContentLength(MsgPartInfo)}.
 */
public final class MsgPartCodeMapper implements ToIntFunction<MsgPartInfo> {
    @Override
    public int applyAsInt(MsgPartInfo value) {
        // Returns the content length of the part as computed by MsgWrapperUtils.
        return MsgWrapperUtils.getMsgContentLength(value);
    }
}
