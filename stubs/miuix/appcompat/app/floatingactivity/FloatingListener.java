package miuix.appcompat.app.floatingactivity;

import miuix.appcompat.app.AppCompatActivity;

/** Stand-in for miuix's floating window listener (the maker's UI library, not served): the calls the delegates make. */
public interface FloatingListener {
    boolean a();

    void b(AppCompatActivity activity);

    void c();

    void d(int reason);

    void e();

    void f();

    boolean g();

    void h();

    void i(AppCompatActivity activity);
}
