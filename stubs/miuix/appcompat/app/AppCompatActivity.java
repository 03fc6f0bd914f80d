package miuix.appcompat.app;

/** Stand-in for miuix's AppCompatActivity (the maker's UI library, not served): the calls the floating delegates make. */
public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
    public final Delegate delegate = new Delegate();

    /** Finishes the activity. */
    public void finishNow() {
        finish();
    }

    public static class Delegate {
        public boolean floatingWindowMode;
        public ui.ViewController viewController;

        public boolean isInFloatingWindowMode() {
            return floatingWindowMode;
        }
    }
}
