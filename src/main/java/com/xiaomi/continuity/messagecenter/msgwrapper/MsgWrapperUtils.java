/*
 * Static helpers on the receiving side. Part payloads from MsgPartInfo are joined back into the
 * original bytes, and a byte array can be placed into a read-only SharedMemory region. It also
 * derives a code from a part id and reason.
 */
package com.xiaomi.continuity.messagecenter.msgwrapper;

import android.os.SharedMemory;
import android.system.OsConstants;

import com.xiaomi.continuity.netbus.utils.Log;

import text.StringFormatter;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MsgWrapperUtils {
    private static final String TAG = "message-center-MsgWrapperUtils";

    public static int getMsgContentLength(MsgPartInfo msgPartInfo) {
        int length = measureContentLength(msgPartInfo);
        return length;
    }

    public static SharedMemory generateMemory(byte[] sourceMsg) {
        SharedMemory sharedMemory = null;

        try {
            // Sizes the region to exactly the message length.
            sharedMemory = SharedMemory.create("lyra_subscribe_msg_file", sourceMsg.length);
            ByteBuffer buffer = sharedMemory.mapReadWrite();
            buffer.put(sourceMsg);
            // Restricting protection to read-only before unmapping the writable view means later
            // mappings of this region can only read it.
            sharedMemory.setProtect(OsConstants.PROT_READ);
            SharedMemory.unmap(buffer);
        } catch (Exception e) {
            Log.e(TAG, "generateMemory Exception : " + e.getMessage());
        }
        return sharedMemory;
    }

    public static byte[] generateSourceData(List<MsgPartInfo> mMsgPartInfoList) {
        // Sorts the caller's list in place by part number, so payloads are joined in sending order
        // whatever order they arrived in.
        Collections.sort(mMsgPartInfoList, new Comparator<MsgPartInfo>() {
            @Override
            public int compare(MsgPartInfo o1, MsgPartInfo o2) {
                return Integer.compare(o1.getCurrentPartNum(), o2.getCurrentPartNum());
            }
        });

        // The output size is the sum of all part payload lengths; for example, 32768 + 32768 +
        // 4464 = 70000.
        int msgTotalSize = mMsgPartInfoList.stream().mapToInt(MsgWrapperUtils::getMsgContentLength).sum();
        Log.d(TAG, StringFormatter.concat(msgTotalSize, "generateSourceData msgTotalSize : "));
        byte[] sourceData = new byte[msgTotalSize];
        int offSet = 0;
        for (int i = 0; i < mMsgPartInfoList.size() ; ++i) {
            MsgPartInfo msgPartInfo = mMsgPartInfoList.get(i);
            // Each part is copied right after the previous one, and the offset advances by the
            // part's length.
            System.arraycopy(msgPartInfo.getMsgContent(), 0, sourceData, offSet, msgPartInfo.getMsgContent().length);
            offSet = offSet + msgPartInfo.getMsgContent().length;
        }
        return sourceData;
    }

    private static int measureContentLength(MsgPartInfo msgPartInfo) {
        return msgPartInfo.getMsgContent().length;
    }

    public static int generateMsgCodeToHandler(String partId, int reasonCode) {
        // Int addition wraps on overflow, so the result can be any int, including a negative one.
        return partId.hashCode() + reasonCode;
    }
}
