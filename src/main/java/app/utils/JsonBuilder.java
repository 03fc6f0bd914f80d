package app.utils;

import androidx.annotation.NonNull;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.util.HashMap;

/**
 * A simple JSON builder for a limited structure of contents.
 */
@KeepForSdk
public final class JsonBuilder {


    /**
     * Appends a map of key (String) and value (String) pairs.
     *
     * @param builder to append the key value pairs to
     * @param values  key value pairs
     */
    @KeepForSdk
    public static void appendJsonMap(@NonNull StringBuilder builder,
                                     @NonNull HashMap<String, String> values) {
        // An empty map yields "{}". Keys and values are written verbatim between quotes, in
        // HashMap iteration order.
        builder.append("{");
        boolean isFirstValue = true;
        for (String key : values.keySet()) {
            if (!isFirstValue) {
                builder.append(",");
            }

            String value = values.get(key);
            builder.append("\""); // key string
            builder.append(key);
            builder.append("\":");
            // A null value becomes the bare literal, e.g. {"a":"1","b":null}.
            if (value == null) {
                builder.append("null");
            } else {
                builder.append("\""); // value string
                builder.append(value);
                builder.append("\"");
            }
            isFirstValue = false;
        }
        builder.append("}");
    }
}
