package dispatch;

import android.net.Uri;
import android.os.Bundle;

/**
 * Serves the lock requests of one resource (scope and name) that the lock provider hands on; the
 * provider hands them on only while isIntercept is true.
 */
public interface ResourceHandler {
    void insert(Uri uri, String identity, String tag);

    void delete(Uri uri, String identity, String tag);

    void update(Uri uri, String identity, String tag);

    Bundle query();

    boolean isIntercept();
}
