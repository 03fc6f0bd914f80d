package com.xiaomi.miconnect.report.reporter

/**
 * Marks a metadata entry as required.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class Required
