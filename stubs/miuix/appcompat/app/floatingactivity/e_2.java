package miuix.appcompat.app.floatingactivity;

import miuix.appcompat.app.o_2;

/** Stand-in for miuix's floating window listener (the maker's UI library, not served): the calls the delegates make. */
public interface e_2 {
    boolean a();

    void b(o_2 activity);

    void c();

    void d(int reason);

    void e();

    void f();

    boolean g();

    void h();

    void i(o_2 activity);
}
