package com.xiaomi.mi_connect_service

/**
 * Implements ServiceMarker over the given MiConnectBinder and declares no members of its own.
 */
class ServiceListenerAdapter(private val binder: MiConnectService.MiConnectBinder) : ServiceMarker
