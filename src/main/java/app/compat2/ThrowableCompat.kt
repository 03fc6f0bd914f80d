package app.compat2

import exception.util.ThrowableUtil

/**
 * Falls back to the base implementation when the SDK level read from android.os.Build is below 19,
 * otherwise uses [Throwable.addSuppressed].
 */
open class ThrowableCompat : ThrowableUtil() {

    object SdkInt {
        @JvmField
        val sdkInt: Int? = try {
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null)
                .takeIf { it is Int } as? Int
        } catch (e: Throwable) {
            null
        }.takeIf { it != null && it > 0 }
    }

    final override fun suppress(cause: Throwable, exception: Throwable) {
        // A null level is outside 1..18, so it also goes to addSuppressed.
        if (SdkInt.sdkInt in 1..18) super.suppress(cause, exception)
        else cause.addSuppressed(exception)
    }

}
