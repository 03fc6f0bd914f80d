/*
 * Returns the boxed Java class for a KClass, so primitive types such as int become
 * java.lang.Integer. Non-primitive classes come back unchanged.
 */
package reflect2

import kotlin.reflect.KClass

fun <T : Any> KClass<T>.toJavaObjectType(): Class<T> =
        java.let {
            if (it.isPrimitive) {
                // The primitive is matched by its Java name, and void maps to java.lang.Void. The
                // cast is unchecked because the when yields classes with a different type
                // argument.
                when (it.name) {
                    "boolean" -> Boolean::class.javaObjectType
                    "char" -> Char::class.javaObjectType
                    "byte" -> Byte::class.javaObjectType
                    "short" -> Short::class.javaObjectType
                    "int" -> Int::class.javaObjectType
                    "float" -> Float::class.javaObjectType
                    "long" -> Long::class.javaObjectType
                    "double" -> Double::class.javaObjectType
                    "void" -> Void::class.java
                    else -> it
                } as Class<T>
            } else {
                it
            }
        }
