/*
 * Puts two strings into a Bundle under their int keys written as decimal strings; equal keys keep
 * value2.
 */
package bundle.util;

import android.os.Bundle;

public final class BundleUtil {
    public static void putPair(int key1, Bundle bundle, String value1, int key2, String value2) {
        bundle.putString(Integer.toString(key1), value1);
        bundle.putString(Integer.toString(key2), value2);
    }
}
