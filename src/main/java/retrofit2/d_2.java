package retrofit2;

/** The callback of a call: a on failure, b on a response. */
public interface d_2 {
    void a(h_2.a_2 call, Throwable t);

    void b(h_2.a_2 call, z_2 response);
}
