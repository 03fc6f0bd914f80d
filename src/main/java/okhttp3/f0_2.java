package okhttp3;

import java.io.IOException;

/** An HTTP response body. */
public class f0_2 {
    public final ResponseBody body;

    public f0_2(ResponseBody body) {
        this.body = body;
    }

    /** The whole body as a string; closes the body. */
    public String i() throws IOException {
        return body.string();
    }
}
