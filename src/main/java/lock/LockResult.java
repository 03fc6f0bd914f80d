/*
 * Holds one unlock outcome as public fields and prints them all in toString. A null identify or
 * tag prints as the text null.
 */
package lock;

import androidx.annotation.NonNull;

public final class LockResult {

    public String identify;
    public String tag;
    public int source;

    @NonNull
    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("LockResult{identify='").append(identify).append("', tag='").append(tag)
                .append("', source='");
        return builder.append(source).append("'}").toString();
    }
}
