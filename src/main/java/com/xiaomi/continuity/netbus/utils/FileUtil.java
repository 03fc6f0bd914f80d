/*
 * Zips a directory tree, deletes a single file or a whole tree, checks whether a path exists, and
 * reads an app asset as UTF-8 text. The public compress opens the zip stream and passes the root
 * directory to the private recursive compress, which walks the tree and writes one entry per
 * regular file. Errors are logged rather than thrown, so compress, deleteDirectory and
 * loadFileFromAsset give callers no failure signal.
 */
package com.xiaomi.continuity.netbus.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * The two filters let the recursive compress list a directory's plain files and its subfolders
     * in separate passes.
     */
    private static final FileFilter FOLDER_FILTER = pathname -> pathname.isDirectory();
    private static final FileFilter FILE_FILTER = pathname -> pathname.isFile();

    /**
     * Writes each readable regular file under dirPath into a new zip at zipPath; if dirPath is
     * missing no zip is created.
     */
    public static void compress(String dirPath, String zipPath) {
        File dir = new File(dirPath);

        if (!dir.exists()) {
            Log.d(TAG, "Compressing dirPath does not exist.");
            return;
        }

        try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipPath))) {
            // The root name "/" makes entry names absolute-style, so dir/sub/a.txt is stored as
            // "/sub/a.txt".
            compress(dir, zipOutputStream, "/");
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Directories get no entry of their own, so empty folders are absent from the archive; a
     * folder's files are written before its subfolders are descended into.
     */
    private static void compress(File sourceFile, ZipOutputStream zipOutputStream, String name) {
        if (sourceFile.isDirectory()) {
            File[] files = sourceFile.listFiles(FILE_FILTER);

            if (files != null) {
                for (File file : files) {
                    compress(file, zipOutputStream, new File(name, file.getName()).getAbsolutePath());
                }
            }

            File[] folders = sourceFile.listFiles(FOLDER_FILTER);

            if (folders != null) {
                for (File folder : folders) {
                    compress(folder, zipOutputStream, new File(name, folder.getName()).getAbsolutePath());
                }
            }
        } else {
            if (sourceFile.exists()) {
                // A failure opening or reading one file is logged and the walk continues with the
                // next one.
                try (InputStream inputStream = new FileInputStream(sourceFile)) {
                    zipOutputStream.putNextEntry(new ZipEntry(name));
                    byte[] buffer = new byte[1024];
                    int len;

                    // Copies in 1 KB chunks until read returns -1 at end of file.
                    while ((len = inputStream.read(buffer)) >= 0) {
                        zipOutputStream.write(buffer, 0, len);
                    }
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * 删除文件夹及其下面的文件夹以及文件
     */
    public static void deleteDirectory(String deleteFilePath) {
        // A null, empty or missing path returns quietly with nothing deleted.
        if (TextUtils.isEmpty(deleteFilePath)) {
            return;
        }
        File dirFile = new File(deleteFilePath);
        if (!dirFile.exists()) {
            return;
        }
        // Children are removed depth-first because File.delete cannot remove a non-empty
        // directory.
        if (dirFile.isDirectory()) {
            File[] files = dirFile.listFiles();
            if (files != null && files.length > 0) {
                File[] deleteFileList = dirFile.listFiles();
                for (File deleteFile : deleteFileList) {
                    if (deleteFile != null && deleteFile.exists()) {
                        deleteDirectory(deleteFile.getAbsolutePath());
                    }
                }
            }
        }
        // Also removes a plain file passed in directly; the result is ignored, so a failed delete
        // goes unreported.
        dirFile.delete();
    }

    /**
     * 删除单个文件
     */
    public static boolean deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        // False for a missing path, a directory, or a delete that fails.
        return file.exists() && !file.isDirectory() && file.delete();
    }

    public static boolean fileExists(String filePath) {
        // A null or empty path counts as not existing.
        return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
    }

    public static String loadFileFromAsset(Context context, String fileName) {
        String json = "";

        try (InputStream is = context.getAssets().open(fileName)) {
            // The buffer is sized from available() and filled with one read; any exception leaves
            // the result as the empty string.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return json;
    }
}
