package z3;

import i4.a_2;

/** Holds a waiting handler until its provider is set once; d marks "not set yet". */
public class q_2 {
    public static final a_2 d = new a_2() {
    };

    public j1.r_2 a;
    public a_2 b = d;

    public q_2(j1.r_2 handler) {
        this.a = handler;
    }
}
