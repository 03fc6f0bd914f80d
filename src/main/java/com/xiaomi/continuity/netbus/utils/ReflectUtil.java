package com.xiaomi.continuity.netbus.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers for hidden framework methods and fields.
 */
public class ReflectUtil {

    /**
     * Calls {@code methodName} on {@code obj}; {@code parameterTypes} null means a method without
     * parameters (the arguments are then not passed).
     */
    public static Object callObjectMethod(Object obj, String methodName, Class<?>[] parameterTypes, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // a host service that is not there (null) has no such method either: its callers catch that
        if (obj == null) throw new NoSuchMethodException(methodName + " on null");
        return findMethod(obj.getClass(), methodName, parameterTypes)
                .invoke(obj, parameterTypes == null ? new Object[0] : args);
    }

    /** Calls a method without parameters; returns null when the call fails. */
    public static Object callObjectMethod(Object obj, String methodName, Class<?>[] parameterTypes) {
        return callObjectMethod(obj, methodName, (Object) null);
    }

    /** Calls a method without parameters; returns {@code defaultValue} when the call fails. */
    public static Object callObjectMethod(Object obj, String methodName, Object defaultValue) {
        try {
            return callObjectMethod(obj, methodName, null, new Object[0]);
        } catch (Exception | LinkageError e) {
            return defaultValue;
        }
    }

    public static Object callStaticObjectMethod(Class<?> clazz, String methodName, Class<?>[] parameterTypes, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return findMethod(clazz, methodName, parameterTypes).invoke(null, parameterTypes == null ? new Object[0] : args);
    }

    public static Object getObjectField(Object obj, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        return findField(obj.getClass(), fieldName).get(obj);
    }

    public static Object getObjectFieldWithGivenClassName(String className, String fieldName, Object obj)
            throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        return findField(Class.forName(className), fieldName).get(obj);
    }

    public static Object getStaticObjectField(Class<?> clazz, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        return findField(clazz, fieldName).get(null);
    }

    public static void setObjectField(Object obj, String fieldName, Object value) throws NoSuchFieldException, IllegalAccessException {
        findField(obj.getClass(), fieldName).set(obj, value);
    }

    private static Method findMethod(Class<?> clazz, String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
        try {
            return clazz.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
                try {
                    Method method = c.getDeclaredMethod(name, parameterTypes);
                    method.setAccessible(true);
                    return method;
                } catch (NoSuchMethodException ignored) {
                }
            }
            throw e;
        }
    }

    private static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return clazz.getField(name);
    }
}
