package x3;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The push app of this process: h initializes it, e returns it, b deletes it. Its components (d)
 * are made once per class from the app context.
 */
public final class d_2 {
    private static d_2 instance;

    public final Context context;
    public final String name;
    public final f_2 options;
    public final Components d;
    private boolean deleted;

    private d_2(Context context, String name, f_2 options) {
        this.context = context;
        this.name = name;
        this.options = options;
        this.d = new Components(context);
    }

    public static synchronized d_2 h(Context context, String name, f_2 options) {
        instance = new d_2(context.getApplicationContext(), name, options);
        return instance;
    }

    public static synchronized d_2 e() {
        if (instance == null) {
            throw new IllegalStateException("Default app is not initialized in this process");
        }
        return instance;
    }

    /** Throws once the app has been deleted. */
    public void a() {
        if (deleted) {
            throw new IllegalStateException("App " + name + " was deleted");
        }
    }

    /** The key under which this app's data is kept: its name and application id. */
    public String f() {
        return name + "+" + options.applicationId;
    }

    public void b() {
        synchronized (d_2.class) {
            deleted = true;
            if (instance == this) {
                instance = null;
            }
        }
    }

    public static final class Components {
        private final Context context;
        private final Map<Class<?>, Object> made = new HashMap<>();

        Components(Context context) {
            this.context = context;
        }

        public synchronized <T> T a(Class<T> cls) {
            Object component = made.get(cls);
            if (component == null) {
                try {
                    component = cls.getConstructor(Context.class).newInstance(context);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("No component " + cls.getName(), e);
                }
                made.put(cls, component);
            }
            return cls.cast(component);
        }
    }
}
