package miuix.appcompat.app;

import androidx.appcompat.app.AppCompatActivity;

/** Stand-in for miuix's AppCompatActivity (the maker's UI library, not served): the calls the floating delegates make. */
public class o_2 extends AppCompatActivity {
    public final Delegate v = new Delegate();

    /** Finishes the activity. */
    public void Q() {
        finish();
    }

    public static class Delegate {
        public boolean floatingWindowMode;
        public ui.ViewController A;

        public boolean l() {
            return floatingWindowMode;
        }
    }
}
