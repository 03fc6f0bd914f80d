package com.xiaomi.continuity.netbus.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Copies LogUtil lines into one file a day ("yyyyMMdd.log") under logPath, or under the app's
 * files dir in "log" when logPath is empty. Lines are written on a background thread; only the
 * newest days are kept (3 in release builds, 7 otherwise).
 */
public final class FileLogger {
    private static final String TAG = "FileLogger";
    private static final String LOG_SUFFIX = ".log";
    private static volatile FileLogger sInstance;

    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
    private final SimpleDateFormat mFileNameFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private File mLogDir;
    private File mCurrentFile;
    private int mKeepDays;
    private Handler mHandler;

    private FileLogger() {
    }

    public static FileLogger getInstance() {
        if (sInstance == null) {
            synchronized (FileLogger.class) {
                if (sInstance == null) {
                    sInstance = new FileLogger();
                }
            }
        }
        return sInstance;
    }

    /**
     * A log file is a plain file named by its day, e.g. "20240131.log".
     */
    public static boolean isLogFile(File file) {
        return file != null && file.isFile() && file.getName().matches("\\d{8}\\" + LOG_SUFFIX);
    }

    public synchronized void init(Context context, String logPath, boolean isRelease) {
        if (mHandler != null) {
            return;
        }
        mLogDir = TextUtils.isEmpty(logPath) ? new File(context.getFilesDir(), "log") : new File(logPath);
        mKeepDays = isRelease ? 3 : 7;
        HandlerThread thread = new HandlerThread("lyra_file_logger", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    public void log(String priority, String tag, String msg, Throwable throwable) {
        Handler handler = mHandler;
        if (handler == null) {
            return;
        }
        long time = System.currentTimeMillis();
        int pid = Process.myPid();
        int tid = Process.myTid();
        handler.post(() -> write(String.format(Locale.US, "%s %d %d %s %s: %s\n",
                mTimeFormat.format(new Date(time)), pid, tid, priority, tag, msg), throwable, time));
    }

    private void write(String line, Throwable throwable, long time) {
        File file = new File(mLogDir, mFileNameFormat.format(new Date(time)) + LOG_SUFFIX);
        boolean newDay = !file.equals(mCurrentFile);
        if (newDay) {
            if (!mLogDir.exists() && !mLogDir.mkdirs()) {
                android.util.Log.e(TAG, "create log dir failed: " + mLogDir);
                return;
            }
            mCurrentFile = file;
        }
        if (throwable != null) {
            StringWriter writer = new StringWriter();
            throwable.printStackTrace(new PrintWriter(writer));
            line += writer;
        }
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            android.util.Log.e(TAG, "write log failed", e);
        }
        if (newDay) {
            deleteOldFiles();
        }
    }

    private void deleteOldFiles() {
        File[] files = mLogDir.listFiles(new LogFileFilter());
        if (files == null || files.length <= mKeepDays) {
            return;
        }
        // Day names sort in date order.
        Arrays.sort(files);
        for (int i = 0; i < files.length - mKeepDays; i++) {
            if (!files[i].delete()) {
                android.util.Log.w(TAG, "Deleting " + files[i].getName() + " failed.");
            }
        }
    }
}
