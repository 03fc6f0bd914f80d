package util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls a method by name, for hidden platform methods that the SDK does not declare.
 */
public final class ReflectionUtils {

    public static Object invokeMethod(Class<?> cls, Object target, String name, Class<?>[] parameterTypes,
            Object... args) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method method = cls.getDeclaredMethod(name, parameterTypes);
        method.setAccessible(true);
        return method.invoke(target, args);
    }
}
