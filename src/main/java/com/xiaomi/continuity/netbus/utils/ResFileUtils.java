/*
 * Reads an asset through the context's AssetManager into a byte array, logging the error and
 * returning null when opening or reading throws IOException.
 */
package com.xiaomi.continuity.netbus.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public final class ResFileUtils {
    private static final String TAG = "NetBusResFileUtils";

    /**
     * 从asset读取文件内容
     *
     * @param filename json文件名称
     * @param context  上下文
     * @return 文件内容，读取失败时返回null
     */
    public static byte[] assetJsonFile(String filename, Context context) {
        byte[] buffer = null;
        try {
            AssetManager am = context.getAssets();
            InputStream is = am.open(filename);
            // The buffer is sized from available() on the freshly opened asset stream and filled
            // by a single read call.
            int size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            is.close();
        } catch (IOException e) {
            Log.e(TAG, "assetJsonFile error: " + e.getMessage());
            return null;
        }
        return buffer;
    }
}
