package app.utils;

import android.os.Process;
import android.os.StrictMode;

import app.common.Checks;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.annotation.Nullable;

/**
 * Reads and caches the name of the currently running process.
 */
@KeepForSdk
public final class ProcessName {


    @Nullable
    public static String cachedName = null;
    public static int cachedPid = 0;

    /**
     * Returns the name of the currently running process. This value is usually the same as the
     * package name, however it can be configured in the AndroidManifest to run in a separate
     * process, in which case it will be package_name:process_name
     * <p>
     * If the name cannot be read, this returns null and the next call tries again.
     * </p>
     */
    @KeepForSdk
    @androidx.annotation.Nullable
    public static String getProcessName() {
        // Only a successful read fills the cache, so after a failure the next call reads again.
        if (cachedName == null) {
            // get the value from the system.
            int pid = cachedPid;
            // Zero marks the pid as not yet read. The pid is cached even when reading the name
            // fails.
            if (pid == 0) {
                pid = Process.myPid();
                cachedPid = pid;
            }
            // A non-positive pid skips the read and the method returns null.
            if (pid > 0) {
                //noinspection EmptyCatchBlock
                BufferedReader bufferedReader = null;
                try {
                    // Disk reads are allowed only while the file is opened.
                    String filename = new StringBuilder(25).append("/proc/").append(pid).append(
                            "/cmdline").toString();
                    StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
                    try {
                        bufferedReader = new BufferedReader(new FileReader(filename));
                    } finally {
                        // Restoring in finally keeps the relaxed policy from leaking when opening
                        // throws.
                        StrictMode.setThreadPolicy(oldPolicy);
                    }
                    // readLine returns null for an empty file, and that case goes to
                    // Checks.checkNotNull.
                    String line = bufferedReader.readLine();
                    Checks.checkNotNull(line);
                    // trim() strips characters up to and including space at both ends, which
                    // covers the NUL byte that ends cmdline.
                    String processName = line.trim();
                    // This should be the name of the process currently running the code.
                    cachedName = processName;
                } catch (IOException e) {
                    // Failed.
                } finally {
                    // Close failures are ignored, because the name is already cached by then.
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
        return cachedName;
    }
}
