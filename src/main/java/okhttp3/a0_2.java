package okhttp3;

/** An HTTP request: okhttp's own request, made by its builder. */
public class a0_2 {
    public final Request request;

    public a0_2(Request request) {
        this.request = request;
    }

    /** Builder: f sets the url, a adds a header, d sets the method and body, b builds. */
    public static class a_2 {
        private final Request.Builder builder = new Request.Builder();

        public a_2 f(String url) {
            builder.url(url);
            return this;
        }

        public a_2 a(String name, String value) {
            builder.addHeader(name, value);
            return this;
        }

        public a_2 d(String method, RequestBody body) {
            builder.method(method, body);
            return this;
        }

        public a0_2 b() {
            return new a0_2(builder.build());
        }
    }
}
