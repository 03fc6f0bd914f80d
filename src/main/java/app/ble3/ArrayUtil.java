/*
 * Converts between signed byte arrays and short arrays that hold unsigned byte values (0 to 255),
 * in one, two and three dimensions, and compares short arrays element by element. Each
 * byte-to-short method masks with 0xFF, and each short-to-byte method keeps only the low 8 bits,
 * so a round trip holds for values 0 to 255. getContext reaches the application Context through
 * reflection on the framework's ActivityThread and returns null if any step fails.
 */
package app.ble3;

import android.content.Context;

public final class ArrayUtil {
    /**
     * Narrowing keeps the low 8 bits, so 200 becomes -56 and 256 becomes 0; a null array throws.
     */
    public static byte[] toByteArray(short[] array) {
        byte[] result = new byte[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = (byte) array[i];
        }
        return result;
    }

    public static short[] toShortArray(byte[] array) {
        short[] result = new short[array.length];
        for (int i = 0; i < array.length; i++) {
            // The 0xFF mask reads the byte as unsigned, so -56 becomes 200 rather than -56.
            result[i] = (short) (array[i] & 0xFF);
        }
        return result;
    }

    public static byte[][] toByteMatrix(short[][] array) {
        // The shape is taken from the first row, so an empty outer array throws here, a shorter
        // row throws during copying, and a longer row is cut to the first row's length.
        byte[][] result = new byte[array.length][array[0].length];
        for (int i = 0; i < array.length; i++) {
            for (int j = 0; j < array[0].length; j++) {
                result[i][j] = (byte) array[i][j];
            }
        }
        return result;
    }

    public static short[][] toShortMatrix(byte[][] array) {
        short[][] result = new short[array.length][array[0].length];
        for (int i = 0; i < array.length; i++) {
            for (int j = 0; j < array[0].length; j++) {
                result[i][j] = (short) (array[i][j] & 0xFF);
            }
        }
        return result;
    }

    public static byte[][][] toByteCube(short[][][] array) {
        // Sizes come from array[0] and array[0][0], so every sub-array must match those lengths
        // and no level may be empty.
        byte[][][] result = new byte[array.length][array[0].length][array[0][0].length];
        for (int i = 0; i < array.length; i++) {
            for (int j = 0; j < array[0].length; j++) {
                for (int k = 0; k < array[0][0].length; k++) {
                    result[i][j][k] = (byte) array[i][j][k];
                }
            }
        }
        return result;
    }

    public static short[][][] toShortCube(byte[][][] array) {
        short[][][] result = new short[array.length][array[0].length][array[0][0].length];
        for (int i = 0; i < array.length; i++) {
            for (int j = 0; j < array[0].length; j++) {
                for (int k = 0; k < array[0][0].length; k++) {
                    result[i][j][k] = (short) (array[i][j][k] & 0xFF);
                }
            }
        }
        return result;
    }

    /**
     * Two null-free arrays of equal length are equal only if every position matches; a null
     * argument throws.
     */
    public static boolean arrayEquals(short[] a, short[]b) {
        if (a.length != b.length) {
            return false;
        } else {
            boolean result = true;
            for (int i = a.length - 1; i >= 0; i--) {
                // The loop has no early exit, so every element is compared even after a mismatch
                // is found.
                result &= (a[i] == b[i]);
            }
            return result;
        }
    }

    /**
     * Returns the Application from the current ActivityThread, or null if reflection fails or
     * yields null; failures are logged.
     */
    public static Context getContext() {
        Context context = null;
        try {
            Object currentActivityThread = null;
            try {
                Class<?> clazz = Class.forName("android.app.ActivityThread");
                currentActivityThread = Reflect.invokeStatic(clazz, "currentActivityThread", null);
            } catch (Throwable e) {
                Logger2.error("ContextUtil", "getCurrentActivityThread failed", e);
            }
            if (currentActivityThread != null) {
                context = (Context) Reflect.invoke(currentActivityThread, "getApplication", false);
                if (context != null) {
                    Logger2.debug("ContextUtil", "getContext success context = "
                            + context.toString());
                }
            }
        } catch (Throwable e) {
            Logger2.error("ContextUtil", "getContext failed", e);
        }
        return context;
    }
}
