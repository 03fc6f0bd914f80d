package okhttp3;

import java.io.File;

/** The HTTP response cache kept in the given directory. */
public class c_2 {
    /** Largest size the cache grows to on disk. */
    private static final long MAX_SIZE = 10L * 1024 * 1024;
    public final Cache cache;

    public c_2(File directory) {
        this.cache = new Cache(directory, MAX_SIZE);
    }
}
