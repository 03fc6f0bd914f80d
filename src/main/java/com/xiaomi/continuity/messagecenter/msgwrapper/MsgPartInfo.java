/*
 * Turns one received MessageData part into its header fields and payload. The base data must be
 * exactly 6 bytes, holding three big-endian shorts: the message id, the total part count and this
 * part's number. The extend data is the part's payload. Malformed headers yield null instead of an
 * object. The part id joins the remote device id and the message id, so parts of one message from
 * one sender share the same key.
 */
package com.xiaomi.continuity.messagecenter.msgwrapper;

import com.xiaomi.continuity.messagecenter.MessageData;
import com.xiaomi.continuity.netbus.utils.Log;

import java.nio.ByteBuffer;

import text.StringFormatter;

public class MsgPartInfo {
    private static final String TAG = "message-center-MsgPartInfo";

    /**
     * The same 6-byte layout that MsgWrapperTask.generateMessageData writes on the sending side.
     */
    private static final int PACKET_HEADER_PART_SIZE = 6; // for base content => 6: msgId(short -> 16) + totalPart(short -> 16) + currentPart(short -> 16)

    private String mPartId;
    private int msgId;
    private short mTotalPart;
    private short mCurrentPartNum;
    private byte [] mMsgContent;

    private MsgPartInfo(){
    }

    public static MsgPartInfo parseMsgPartInfo(MessageData data, String remoteDeviceId){
        byte [] payload = data.getBaseData();
        byte [] msgContent = data.getExtendData();

        if (payload == null || payload.length != PACKET_HEADER_PART_SIZE) {
            Log.e(TAG, "parseMsgPartInfo packet header error : " + ((payload != null)?payload.length:""));
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(payload);
        // ByteBuffer.wrap reads big-endian by default, which matches the order in which the sender
        // put the three shorts.
        short msgId = byteBuffer.getShort();
        short totalNum = byteBuffer.getShort();
        short currentNum = byteBuffer.getShort();

        // Rejects negative values and a part number above the total. For example, total 3 with
        // current 4 is rejected, while current 0 is not caught here.
        if (totalNum < 0 || currentNum < 0 || totalNum < currentNum){
            Log.e(TAG, StringFormatter.formatPair(totalNum, currentNum, "parseMsgPartInfo error total : ", ", current : "));
            return null;
        }

        MsgPartInfo msgPartInfo = new MsgPartInfo();
        // For example, device "devA" and message id 5 give the part id "devA:5".
        msgPartInfo.mPartId = remoteDeviceId + ":" + msgId;
        msgPartInfo.mTotalPart = totalNum;
        msgPartInfo.mCurrentPartNum = currentNum;
        // The short is widened to int, so a negative id stays negative.
        msgPartInfo.msgId = msgId;
        msgPartInfo.mMsgContent = msgContent;
        Log.i(TAG, "msgPartInfo : " + msgPartInfo.toString());
        return msgPartInfo;
    }

    public short getCurrentPartNum() {
        return mCurrentPartNum;
    }

    public byte[] getMsgContent() {
        return mMsgContent;
    }

    public String getPartId() {
        return mPartId;
    }

    public short getTotalPart() {
        return mTotalPart;
    }

    public int getMsgId() {
        return msgId;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("MsgPartInfo{")
                .append("mPartId=\'").append(mPartId).append('\'')
                .append(", msgId=").append(msgId)
                .append(", mTotalPart=").append(mTotalPart)
                .append(", mCurrentPartNum=").append(mCurrentPartNum)
                .append(", mMsgContent length =").append(mMsgContent.length)
                .append('}');
        return stringBuilder.toString();
    }
}
