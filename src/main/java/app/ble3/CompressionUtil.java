/*
 * Compresses and decompresses whole byte arrays with gzip in memory, and decides once, from
 * DeviceInfo2, whether compression is in use. Both codec methods catch every exception, print it
 * and return an empty array, so a failure never reaches the caller as an exception or as null.
 */
package app.ble3;

import app.device.DeviceInfo2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class CompressionUtil {
    /**
     * Null means not yet evaluated; because the field is public, setting it back to null makes the
     * next isCompressionEnabled call consult DeviceInfo2 again.
     */
    public static Boolean sSupportCompression;

    public static byte[] compress(byte[] bytes) {
        GZIPOutputStream gzip = null;
        // Starts as a zero-length array, so any exception below makes the method return empty
        // output rather than null.
        byte[] result = new byte[0];
        ByteArrayOutputStream out = null;

        try {
            out = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(out);
            gzip.write(bytes);
            // finish writes the remaining deflated data and the gzip trailer into out; calling
            // toByteArray before it would return a truncated stream.
            gzip.finish();
            result = out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static byte[] decompress(byte[] bytes) {
        GZIPInputStream gunzip = null;
        ByteArrayInputStream in = null;
        byte[] result = new byte[0];
        ByteArrayOutputStream out = null;
        try {
            in = new ByteArrayInputStream(bytes);
            gunzip = new GZIPInputStream(in);
            byte[] buffer = new byte[1024];
            int offset;
            out = new ByteArrayOutputStream();
            // read returns how many bytes it produced, up to 1024, or -1 at end of stream; input
            // that is not valid gzip throws here and the method returns an empty array.
            while ((offset = gunzip.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, offset);
            }
            out.flush();
            result = out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (gunzip != null) {
                try {
                    gunzip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    // Evaluated once and cached for later calls
    public static boolean isCompressionEnabled() {
        if (sSupportCompression == null) {
            // && binds tighter than ||, so this is (supported and version at least 2) or default
            // or forced; for example an unsupported device with forced compression gets true.
            sSupportCompression = DeviceInfo2.isVersionSupported()
                    && DeviceInfo2.getVersion() >= 2 || DeviceInfo2.isCompressionDefault() || DeviceInfo2.isCompressionForced();
        }
        return sSupportCompression;
    }
}
