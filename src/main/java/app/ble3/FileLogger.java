/*
 * Writes log entries to files on a background Handler thread, one line per entry with time, pid,
 * tid, level, tag and message, followed by any stack trace. Callers share one instance through
 * getInstance and send LogEntry objects as what-0 messages. The handler picks the file named from
 * the current time through fileNameFormat, opening it via createLogFile, which prunes logDir to
 * two older files and writes a BasicInfo header; entries are then appended through a shared stream
 * that is flushed every twentieth write. With sizeTracking on, trackSizeAndRotate moves a file
 * aside once it reaches 25 MiB and records a warning beside it. Messages run one at a time on the
 * handler's looper, which orders the writes that share the stream and size fields.
 */
package app.ble3;

import android.os.Handler;

import com.xiaomi.continuity.netbus.utils.LogFileFilter;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class FileLogger {
    /**
     * Counts writes since the last flush; it is static, so every instance shares it, and
     * handleMessage resets it to 0 at 20.
     */
    public static int writeCount = 0;
    public static FileLogger instance;
    public File backupDir;
    public File cacheDir;
    public LogHandler handler;
    public File logDir;
    /**
     * Gates what-1 roll requests; while false they are ignored.
     */
    public boolean ready = false;
    public SimpleDateFormat timeFormat;
    public String versionName;
    public SimpleDateFormat fileNameFormat;
    public String instanceId;
    public FileOutputStream stream;
    public File currentFile;
    public int pid;
    /**
     * When true, each written entry's byte count is passed to trackSizeAndRotate.
     */
    public boolean sizeTracking;
    /**
     * Running byte count of currentFile; -1 means unknown, so the next trackSizeAndRotate reads
     * the real length from disk.
     */
    public long currentSize = -1L;

    public static FileLogger getInstance() {
        synchronized (FileLogger.class) {
            if (instance == null) {
                instance = new FileLogger();
            }
        }
        return instance;
    }

    /**
     * Adds appendedBytes to the running size and, once it reaches 25 MiB, renames the file and
     * logs the event. Example: with currentSize at 26,214,000 and a 500-byte entry the total
     * 26,214,500 passes 26,214,400, so 20.log is renamed to 20.log_0.log, a warning line is
     * appended to 20.log_log_size_track, and currentFile and currentSize are reset.
     */
    public final void trackSizeAndRotate(File file, long appendedBytes) {
        FileOutputStream fileOutputStream = null;
        long size = this.currentSize;
        // After a reset, file.length() already includes the bytes just written through the stream,
        // so appendedBytes is not added a second time.
        if (size == -1) {
            this.currentSize = file.length();
        } else {
            this.currentSize = size + appendedBytes;
        }
        // 26214400 is 25 * 1024 * 1024.
        if (this.currentSize < 26214400L) { // 25 MB
            return;
        }
        // The companion name keeps the full original name, .log included; createLogFile builds the
        // same name when it prunes old files.
        File rotatedFile = new File(this.logDir, file.getName() + "_" + 0 + ".log");
        if (!rotatedFile.exists()) {
            try {
                rotatedFile.createNewFile();
            } catch (IOException e) {
                Log.e("FileLogger", e.getMessage(), e);
            }
        }
        file.renameTo(rotatedFile);
        File trackFile = new File(this.logDir, file.getName() + "_log_size_track");
        if (!trackFile.exists()) {
            try {
                trackFile.createNewFile();
            } catch (IOException e) {
                Log.e("FileLogger", e.getMessage(), e);
            }
        }
        try {
            // Append mode, so repeated warnings for the same file build up in one track file.
            fileOutputStream = new FileOutputStream(trackFile, true);
            StringBuilder sb = new StringBuilder();
            int processId = this.pid;
            int threadId = android.os.Process.myTid();
            String warning = "Warning : Log file length is " + this.currentSize + " bytes, exceeding 26214400 bytes!";
            // Same line layout that handleMessage uses for entries, with level W.
            String line = sb.append(String.format("%s %d %d %s %s: %s\n", timeFormat.format(new Date(System.currentTimeMillis())), processId, threadId, "W", "FileLogger", warning)).toString();
            fileOutputStream.write(line.getBytes());
            fileOutputStream.flush();
        } catch (Exception e) {
            Log.e("FileLogger", e.getMessage(), e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    Log.e("FileLogger", e.getMessage(), e);
                }
            }
        }
        // Clearing currentFile sends the next entry through createLogFile, which recreates the
        // same-named file and makes the handler replace the stream; -1 makes the size be reread
        // from that new file.
        this.currentFile = null;
        this.currentSize = -1;
    }

    /**
     * Returns the file for the current time inside the given directory, creating it when absent;
     * returns null if that path is a directory or creation fails. Pruning always works on logDir,
     * whatever directory is passed.
     */
    public final File createLogFile(File file) {
        File result;
        if (!this.logDir.exists()) {
            this.logDir.mkdirs();
        }
        File logFile = new File(file, this.fileNameFormat.format(new Date()) + ".log");
        // An existing file is reused as it is, with no pruning and no new header.
        if (logFile.exists()) {
            result = logFile.isDirectory() ? null : logFile;
        } else {
            File[] listFiles = this.logDir.listFiles(new LogFileFilter());
            // Pruning runs only when logDir already holds more than two matching files, before the
            // new one is added.
            if (listFiles != null && listFiles.length > 2) {
                ArrayList arrayList = new ArrayList();
                for (File existingFile : listFiles) {
                    arrayList.add(existingFile);
                }
                // keep only the two newest log files
                while (arrayList.size() > 2) {
                    // Each pass finds the file whose name, with .log removed, is the smallest
                    // integer and deletes it until two remain; for example 11.log, 12.log, 13.log
                    // and 14.log lose 11 and then 12. A name that does not parse makes
                    // Integer.parseInt throw NumberFormatException, which this method does not
                    // catch.
                    int index = 0;
                    for (int i = 1; i < arrayList.size(); i++) {
                        if (Integer.parseInt(((File) arrayList.get(i)).getName().replaceFirst(".log", "")) < Integer.parseInt(((File) arrayList.get(index)).getName().replaceFirst(".log", ""))) {
                            index = i;
                        }
                    }
                    File retrievedFile = (File) arrayList.get(index);
                    if (retrievedFile.exists() && !retrievedFile.delete()) {
                        Logger2.warn("FileLogger", "Deleting " + retrievedFile.getName() + " failed.");
                    }
                    // Also removes the rotation and size-track companions that trackSizeAndRotate
                    // creates for the deleted file.
                    File rotatedFile = new File(this.logDir, retrievedFile.getName() + "_" + 0 + ".log");
                    if (rotatedFile.exists() && !rotatedFile.delete()) {
                        Logger2.warn("FileLogger", "Deleting " + rotatedFile.getName() + " failed.");
                    }
                    File trackFile = new File(this.logDir, retrievedFile.getName() + "_log_size_track");
                    if (trackFile.exists() && !trackFile.delete()) {
                        Logger2.warn("FileLogger", "Deleting " + trackFile.getName() + " failed.");
                    }
                    arrayList.remove(index);
                }
            }
            try {
                // createNewFile returns false if the file appeared in the meantime; the method
                // then returns null and writes no header.
                if (logFile.createNewFile()) {
                    writeBasicInfo(logFile);
                    return logFile;
                }
                result = null;
            } catch (IOException e) {
                Log.e("FileLogger", "", e);
                result = null;
            }
        }
        return result;
    }

    /**
     * Appends one BasicInfo line with versionName and instanceId in UTF-8; errors are logged and
     * the file is left without the header.
     */
    public final void writeBasicInfo(File file) {
        FileOutputStream fileOutputStream = null;
        try {
            String info = "BasicInfo: {VersionName=" + this.versionName + ", InstanceId=" + this.instanceId + "}\n";
            fileOutputStream = new FileOutputStream(file, true);
            fileOutputStream.write(info.getBytes(StandardCharsets.UTF_8));
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            Log.e("FileLogger", "", e);
        } catch (IOException e) {
            Log.e("FileLogger", "", e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    Log.e("FileLogger", "", e);
                }
            }
        }
    }

    /**
     * Immutable payload of a what-0 message: the values formatted into one line, plus an optional
     * throwable whose stack trace is appended after it.
     */
    public final class LogEntry {
        public final int pid;
        public final int tid;
        public final String level;
        public final String tag;
        public final String message;
        public final long timestamp;
        public final Throwable throwable;

        public LogEntry(int pid, int tid, String level, String tag, String message, long timestamp, Throwable throwable) {
            this.pid = pid;
            this.tid = tid;
            this.level = level;
            this.tag = tag;
            this.message = message;
            this.timestamp = timestamp;
            this.throwable = throwable;
        }
    }

    /**
     * Inner class, so it reads and writes the enclosing logger's file, stream and counter fields
     * directly on the looper it is given.
     */
    public final class LogHandler extends Handler {
        public LogHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            FileLogger fileLogger = FileLogger.this;
            switch (msg.what) {
                case 0:
                    LogEntry logEntry = (LogEntry) msg.obj;
                    String format = fileLogger.fileNameFormat.format(new Date());
                    File file;
                    // The current file is reused only while its name still contains the name
                    // formatted for the current time; a change in that value, or a currentFile
                    // cleared by rotation, opens a new file.
                    if (fileLogger.currentFile != null && !TextUtils.isEmpty(fileLogger.currentFile.getName()) && fileLogger.currentFile.getName().contains(format)) {
                        file = fileLogger.currentFile;
                    } else {
                        file = fileLogger.createLogFile(fileLogger.logDir);
                        fileLogger.currentFile = file;
                        try {
                            // The previous stream is closed before it is replaced, so its
                            // descriptor is released.
                            if (fileLogger.stream != null) {
                                fileLogger.stream.close();
                            }
                            fileLogger.stream = new FileOutputStream(file, true);
                            Log.d("FileLogger", "create log cache file:" + file.getName());
                        } catch (IOException | NullPointerException e) {
                            Log.e("FileLogger", "", e);
                            return;
                        }
                    }
                    try {
                        StringBuilder sb = new StringBuilder();
                        sb.append(String.format("%s %d %d %s %s: %s\n", fileLogger.timeFormat.format(new Date(logEntry.timestamp)), logEntry.pid, logEntry.tid, logEntry.level, logEntry.tag, logEntry.message));
                        if (logEntry.throwable != null) {
                            StringBuilder stackTrace = new StringBuilder();
                            Writer stringWriter = new StringWriter();
                            PrintWriter printWriter = null;
                            try {
                                printWriter = new PrintWriter(stringWriter);
                                logEntry.throwable.printStackTrace(printWriter);
                                stackTrace.append(stringWriter.toString());
                            } finally {
                                try {
                                    stringWriter.close();
                                } catch (IOException ignored) {
                                }
                            }
                            sb.append(stackTrace.toString());
                        }
                        // getBytes uses the platform default charset, and this byte count is what
                        // size tracking adds.
                        byte[] bytes = sb.toString().getBytes();
                        fileLogger.stream.write(bytes);
                        // The counter runs 1 to 19 without flushing; the 20th write flushes and
                        // resets it to 0.
                        int i = FileLogger.writeCount;
                        FileLogger.writeCount = i + 1;
                        if (i + 1 >= 20) {
                            fileLogger.stream.flush();
                            FileLogger.writeCount = 0;
                        }
                        if (fileLogger.sizeTracking) {
                            fileLogger.trackSizeAndRotate(file, bytes.length);
                        }
                        return;
                    } catch (Exception e) {
                        Log.e("FileLogger", "", e);
                        return;
                    }
                case 1:
                    // A what-1 message asks for a new file in cacheDir and is ignored until ready
                    // is true.
                    RollRequest rollRequest = (RollRequest) msg.obj;
                    if (fileLogger.ready) {
                        File createLogFile = fileLogger.createLogFile(fileLogger.cacheDir);
                        if (createLogFile != null) {
                            new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(new Date());
                            throw null;
                        }
                        return;
                    }
                    return;
            }
        }
    }

    /**
     * Marker carried in msg.obj of what-1 messages; it has no fields.
     */
    public final class RollRequest {
    }
}
