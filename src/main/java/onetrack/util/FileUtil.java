/*
 * Reads small text files from an onetrack folder under the safe context's files directory and
 * memoizes their contents in one shared cache capped at 1048576 characters. readFileContent checks
 * the cache first and only touches disk on a miss.
 */
package onetrack.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import transmitter.PubSubLog;

public final class FileUtil {

    public static final ContentLruCache cache = new ContentLruCache(1048576);

    public static String readFileContent(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        // A hit returns the stored text, even an empty one, without checking whether the file has
        // changed since.
        CacheEntry entry = cache.get(fileName);
        if (entry != null) {
            return entry.content;
        } else {
            BufferedReader reader = null;
            try {
                File file = new File(getCacheDir(), fileName);
                String line;
                StringBuilder builder = new StringBuilder();
                // A missing file is not an error: it yields an empty string, and that empty string
                // is cached.
                if (file.exists()) {
                    reader = new BufferedReader(new FileReader(file));
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line breaks, so a file with lines "a" and "b" comes back
                        // as "ab".
                        builder.append(line);
                    }
                }
                line = builder.toString();
                CacheEntry cacheEntry = new CacheEntry();
                cacheEntry.content = line;
                cache.put(fileName, cacheEntry);
                return line;
            } catch (Exception e) {
                // On a read failure nothing is cached, so the next call goes to disk again.
                PubSubLog.warn("FileUtil", "get error:" + e.toString());
            } finally {
                IoUtils.closeQuietly(reader);
            }
            return "";
        }
    }

    public static final class CacheEntry {
        public String content;
    }


    public static String getCacheDir() {
        String cacheDir = FbeUtil.getSafeContext().getFilesDir().getAbsolutePath() + File.separator + "onetrack";
        File filePath = new File(cacheDir);
        if (!filePath.exists()) {
            try {
                filePath.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cacheDir;
    }


}
