package okhttp3.internal.connection;

import java.io.IOException;
import okhttp3.a0_2;
import okhttp3.e0_2;
import okhttp3.z_2;

/** One call of a request on the app's HTTP client. */
public class e_2 {
    private final RealCall call;

    public e_2(z_2 client, a0_2 request, boolean forWebSocket) {
        this.call = new RealCall(client.client, request.request, forWebSocket);
    }

    /** Runs the call now and waits for its response. */
    public e0_2 a() throws IOException {
        return new e0_2(call.execute());
    }
}
