package com.xiaomi.mi_connect_service

/**
 * Implements ServiceMarker over the given MiConnectBinder (outer), through which the service is reached.
 */
class ServiceListenerAdapter(@JvmField val outer: MiConnectService.MiConnectBinder) : ServiceMarker
