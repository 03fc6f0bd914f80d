package app.ble3;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection on hidden platform members. A method or field is looked up on the class and its
 * superclasses, public or not. The *OrDefault forms (and invoke/callMethod with a default) call a
 * method without arguments and give the default on any failure.
 */
public final class Reflect {
    private Reflect() {}

    private static Method findMethod(Class<?> clazz, String name, Class<?>[] types) throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, types);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
            }
        }
        Method m = clazz.getMethod(name, types);
        m.setAccessible(true);
        return m;
    }

    private static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(clazz.getName() + "." + name);
    }

    public static Object invokeMethod(Object obj, String name, Class<?>[] types, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // a host service that is not there (null) has no such method either: its callers catch that
        if (obj == null) throw new NoSuchMethodException(name + " on null");
        return findMethod(obj.getClass(), name, types).invoke(obj, args);
    }

    public static Object invoke(Object obj, String name, Class<?>[] types, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return invokeMethod(obj, name, types, args);
    }

    public static Object callMethod(Object obj, String name, Class<?>[] types, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return invokeMethod(obj, name, types, args);
    }

    public static Object callMethodWithTypes(Object obj, String name, Class<?>[] types, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return invokeMethod(obj, name, types, args);
    }

    public static Object invokeStatic(Class<?> clazz, String name, Class<?>[] types, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return findMethod(clazz, name, types).invoke(null, args);
    }

    public static Object invokeStaticMethod(Class<?> clazz, String name, Class<?>[] types, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return invokeStatic(clazz, name, types, args);
    }

    public static Object invokeOrDefault(Object obj, String name, Object def) {
        try {
            return invokeMethod(obj, name, null);
        } catch (Throwable e) {
            Logger2.warn("Reflect", name + ": " + e);
            return def;
        }
    }

    public static Object invoke(Object obj, String name, Object def) {
        return invokeOrDefault(obj, name, def);
    }

    public static Object callMethod(Object obj, String name, Object def) {
        return invokeOrDefault(obj, name, def);
    }

    public static Object callOrDefault(Object obj, String name, Object def) {
        return invokeOrDefault(obj, name, def);
    }

    public static Object getField(Object obj, String name) throws NoSuchFieldException, IllegalAccessException {
        return findField(obj.getClass(), name).get(obj);
    }

    public static Object getFieldValue(Object obj, String name) throws NoSuchFieldException, IllegalAccessException {
        return getField(obj, name);
    }

    /** Reads the field as declared by the named class. */
    public static Object getFieldValue(String className, String name, Object obj)
            throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        return findField(Class.forName(className), name).get(obj);
    }

    public static Object getClassFieldValue(String className, String name, Object obj)
            throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        return getFieldValue(className, name, obj);
    }

    public static Object getStaticField(Class<?> clazz, String name) throws NoSuchFieldException, IllegalAccessException {
        return findField(clazz, name).get(null);
    }

    public static void setField(Object obj, String name, Object value) throws NoSuchFieldException, IllegalAccessException {
        findField(obj.getClass(), name).set(obj, value);
    }
}
