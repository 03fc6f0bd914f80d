/*
 * Holds the two comma-separated halves of an auth token, with value equality so that pairs holding
 * the same strings compare equal and hash alike.
 */
package app.account2;

import android.text.TextUtils;

public final class TokenPair {
    public final String token;
    public final String security;

    public TokenPair(String token, String security) {
        this.token = token;
        this.security = security;
    }

    public static TokenPair parse(String authToken) {
        if (TextUtils.isEmpty(authToken)) {
            return null;
        }

        // Needs exactly two non-empty parts: "a,b" parses, while "a,b,c", ",b" and "a," return
        // null, the last because split drops trailing empty strings and leaves one element.
        String[] split = authToken.split(",");
        if (split.length == 2
                && !TextUtils.isEmpty(split[0])
                && !TextUtils.isEmpty(split[1])) {
            return new TokenPair(split[0], split[1]);
        }
        return null;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TokenPair stringPair = (TokenPair) o;

        if (token != null ? !token.equals(stringPair.token) : stringPair.token != null)
            return false;
        return security != null ? security.equals(stringPair.security) : stringPair.security == null;
    }

    @Override
    public final int hashCode() {
        // Multiplies by 31 and hashes null as 0, matching the null-tolerant equals; both fields
        // null gives 0.
        int result = token != null ? token.hashCode() : 0;
        result = 31 * result + (security != null ? security.hashCode() : 0);
        return result;
    }
}
