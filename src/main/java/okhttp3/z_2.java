package okhttp3;

import java.util.concurrent.TimeUnit;

/** The app's HTTP client: okhttp's own client built from the timeouts, cookie jar and cache set on its builder. */
public class z_2 implements Call.Factory {
    public final OkHttpClient client;

    public z_2(a_2 builder) {
        OkHttpClient.Builder real = new OkHttpClient.Builder()
                .connectTimeout(builder.y, TimeUnit.MILLISECONDS)
                .readTimeout(builder.z, TimeUnit.MILLISECONDS)
                .writeTimeout(builder.A, TimeUnit.MILLISECONDS);
        if (builder.j != null) {
            real.cookieJar(builder.j);
        }
        if (builder.k != null) {
            real.cache(builder.k.cache);
        }
        this.client = real.build();
    }

    @Override
    public Call newCall(Request request) {
        return client.newCall(request);
    }

    /** Builder: timeouts in milliseconds (y connect, z read, A write), j the cookie jar, k the cache. */
    public static class a_2 {
        public int y = 10000;
        public int z = 10000;
        public int A = 10000;
        public CookieJar j;
        public c_2 k;
    }
}
