/*
 * Copies the readable bytes of a SharedMemory region into a heap byte array, accepting sizes from
 * 1 byte to 1 MiB. The mapping is unmapped and the SharedMemory closed on every non-null path, so
 * the caller's object cannot be used after the call; bad sizes, null input and mapping failures
 * all give an empty array.
 */
package com.xiaomi.notification.messagecenter;

import android.os.SharedMemory;

import com.xiaomi.continuity.netbus.utils.Log;

import java.nio.ByteBuffer;

public class SharedMemoryUtils {
    private static final String TAG = "message-center-SharedMemoryUtils";
    private static final int MEM_MSG_MAX_SIZE = 1024 * 1024;

    /**
     * 解析共享内存数据为字节数组。
     */
    public static byte[] parseSharedMemoryToByteArrays(SharedMemory sharedMemory) {
        if (sharedMemory != null) {
            ByteBuffer byteBuffer = null;
            try {
                byteBuffer = sharedMemory.mapReadOnly();
                // Counts only the bytes between position and limit of the read-only mapping.
                int dataSize = byteBuffer.limit() - byteBuffer.position();
                // Example: a 2 MiB region gives 2097152, above 1048576, so an empty array is
                // returned.
                if (dataSize <= 0 || dataSize > MEM_MSG_MAX_SIZE) {
                    Log.e(TAG, "sharedMemory size error : " + dataSize);
                    return new byte[0];
                }
                byte[] data = new byte[dataSize];
                byteBuffer.get(data);
                return data;
            } catch (Exception e) {
                Log.e(TAG, "addSubscribeListenerUpgrade Exception : " + e.getMessage());
            } finally {
                if (byteBuffer != null) {
                    SharedMemory.unmap(byteBuffer);
                }
                sharedMemory.close();
            }
        } else {
            Log.e(TAG, "parseSharedMemoryToByteArrays sharedMemory null");
        }
        return new byte[0];
    }
}
