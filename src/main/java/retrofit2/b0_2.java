package retrofit2;

import java.util.ArrayList;
import java.util.List;
import okhttp3.Call;
import okhttp3.HttpUrl;

/** The app's REST client: retrofit's own, built from the base URL, call factory and converters set on its builder. */
public final class b0_2 {
    public final Retrofit retrofit;

    b0_2(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    /** Builder: a(url) sets the base URL, b the HTTP client, d the converter factories. */
    public static final class a_2 {
        private HttpUrl baseUrl;
        public Call.Factory b;
        public final List<Converter.Factory> d = new ArrayList<>();

        /** Throws IllegalArgumentException when the URL is malformed. */
        public void a(String url) {
            baseUrl = HttpUrl.get(url);
        }

        public b0_2 b() {
            if (baseUrl == null) {
                throw new IllegalStateException("Base URL required.");
            }
            Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl);
            if (b != null) {
                builder.callFactory(b);
            }
            for (Converter.Factory factory : d) {
                builder.addConverterFactory(factory);
            }
            return new b0_2(builder.build());
        }
    }
}
