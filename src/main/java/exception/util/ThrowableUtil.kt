/*
 * Adds one throwable to another as a suppressed exception through reflection. The holder looks up
 * the Method once, when it is first used, and suppress then calls it, or does nothing if no method
 * was found.
 */
package exception.util

import java.lang.reflect.Method

public open class ThrowableUtil {
    public open fun suppress(cause: Throwable, exception: Throwable) {
        AddSuppressedHolder.addSuppressedMethod?.invoke(cause, exception)
    }

    public object AddSuppressedHolder {
        @JvmField
        val addSuppressedMethod: Method? =
                Throwable::class.java.methods.firstOrNull { method: Method ->
                    "addSuppressed" == method.name &&
                            method.parameterTypes?.let { types: Array<Class<*>> ->
                                types.size == 1 && types[0] == Throwable::class.java
                            }
                            ?: false
                }

        init {
            // Looks up getSuppressed; the result is not kept.
            Throwable::class.java.methods.firstOrNull { method: Method -> "getSuppressed" == method.name }
        }
    }
}
