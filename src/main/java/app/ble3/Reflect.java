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

    public static Object invokeMethod(Object target, String name, Class<?>[] types, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // a host service that is not there (null) has no such method either: its callers catch that
        if (target == null) throw new NoSuchMethodException(name + " on null");
        return findMethod(target.getClass(), name, types).invoke(target, args);
    }

    public static Object invoke(Object target, String name, Class<?>[] types, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return invokeMethod(target, name, types, args);
    }

    public static Object callMethod(Object target, String name, Class<?>[] types, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return invokeMethod(target, name, types, args);
    }

    public static Object callMethodWithTypes(Object target, String name, Class<?>[] types, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return invokeMethod(target, name, types, args);
    }

    public static Object invokeStatic(Class<?> clazz, String name, Class<?>[] types, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return findMethod(clazz, name, types).invoke(null, args);
    }

    public static Object invokeStaticMethod(Class<?> clazz, String name, Class<?>[] types, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return invokeStatic(clazz, name, types, args);
    }

    public static Object invokeOrDefault(Object target, String name, Object def) {
        try {
            return invokeMethod(target, name, null);
        } catch (Throwable e) {
            Logger2.warn("Reflect", name + ": " + e);
            return def;
        }
    }

    public static Object invoke(Object target, String name, Object def) {
        return invokeOrDefault(target, name, def);
    }

    public static Object callMethod(Object target, String name, Object def) {
        return invokeOrDefault(target, name, def);
    }

    public static Object callOrDefault(Object target, String name, Object def) {
        return invokeOrDefault(target, name, def);
    }

    public static Object getField(Object target, String name) throws NoSuchFieldException, IllegalAccessException {
        return findField(target.getClass(), name).get(target);
    }

    public static Object getFieldValue(Object target, String name) throws NoSuchFieldException, IllegalAccessException {
        return getField(target, name);
    }

    /** Reads the field as declared by the named class. */
    public static Object getFieldValue(String className, String name, Object target)
            throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        return findField(Class.forName(className), name).get(target);
    }

    public static Object getClassFieldValue(String className, String name, Object target)
            throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        return getFieldValue(className, name, target);
    }

    public static Object getStaticField(Class<?> clazz, String name) throws NoSuchFieldException, IllegalAccessException {
        return findField(clazz, name).get(null);
    }

    public static void setField(Object target, String name, Object value) throws NoSuchFieldException, IllegalAccessException {
        findField(target.getClass(), name).set(target, value);
    }
}
