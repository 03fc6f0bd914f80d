package okhttp3;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import okio.BufferedSink;

/** A form-encoded request body from the names and values its builder collects (a names, b values). */
public class r_2 extends RequestBody {
    private final FormBody form;

    public r_2(List<String> names, List<String> values) {
        FormBody.Builder builder = new FormBody.Builder();
        for (int i = 0; i < names.size(); i++) {
            builder.add(names.get(i), values.get(i));
        }
        this.form = builder.build();
    }

    @Override
    public MediaType contentType() {
        return form.contentType();
    }

    @Override
    public long contentLength() {
        return form.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        form.writeTo(sink);
    }

    public static class a_2 {
        public final List<String> a = new ArrayList<>();
        public final List<String> b = new ArrayList<>();

        public a_2 a(String name, String value) {
            a.add(name);
            b.add(value);
            return this;
        }
    }
}
