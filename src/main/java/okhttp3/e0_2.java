package okhttp3;

/** An HTTP response: e the status code, h the body. */
public class e0_2 {
    public final Response response;
    public final int e;
    public final f0_2 h;

    public e0_2(Response response) {
        this.response = response;
        this.e = response.code();
        this.h = response.body() == null ? null : new f0_2(response.body());
    }
}
