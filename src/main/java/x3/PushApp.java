package x3;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The push app of this process: initialize sets it up, getInstance returns it, delete deletes it. Its
 * components are made once per class from the app context.
 */
public final class PushApp {
    private static PushApp instance;

    public final Context context;
    public final String name;
    public final PushAppOptions options;
    public final Components components;
    private boolean deleted;

    private PushApp(Context context, String name, PushAppOptions options) {
        this.context = context;
        this.name = name;
        this.options = options;
        this.components = new Components(context);
    }

    public static synchronized PushApp initialize(Context context, String name, PushAppOptions options) {
        instance = new PushApp(context.getApplicationContext(), name, options);
        return instance;
    }

    public static synchronized PushApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default app is not initialized in this process");
        }
        return instance;
    }

    /** Throws once the app has been deleted. */
    public void checkNotDeleted() {
        if (deleted) {
            throw new IllegalStateException("App " + name + " was deleted");
        }
    }

    /** The key under which this app's data is kept: its name and application id. */
    public String getPersistenceKey() {
        return name + "+" + options.applicationId;
    }

    public void delete() {
        synchronized (PushApp.class) {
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

        public synchronized <T> T get(Class<T> cls) {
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
