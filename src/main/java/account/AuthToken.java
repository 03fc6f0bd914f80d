/*
 * Holds the two non-null parts of an auth token string split on a comma.
 */
package account;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

// auth token string made of two comma-separated parts
public final class AuthToken {
    @NonNull
    public final String token;
    @NonNull
    public final String secret;

    public AuthToken(@NonNull String token, @NonNull String secret) {
        this.token = Objects.requireNonNull(token);
        this.secret = Objects.requireNonNull(secret);
    }

    @Nullable
    public static AuthToken parse(String token) {
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        // Needs exactly two non-empty parts: "abc,xyz" gives token abc and secret xyz, while
        // "a,b,c", ",b" and "a," (split drops the trailing empty part, leaving one item) return
        // null.
        String[] items = token.split(",");
        if (items.length == 2 && !TextUtils.isEmpty(items[0]) && !TextUtils.isEmpty(items[1])) {
            return new AuthToken(items[0], items[1]);
        }
        return null;
    }
}
