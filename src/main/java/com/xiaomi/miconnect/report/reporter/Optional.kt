package com.xiaomi.miconnect.report.reporter

/**
 * Marks a metadata entry as optional.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class Optional
