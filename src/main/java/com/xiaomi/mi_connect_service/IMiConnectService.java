package com.xiaomi.mi_connect_service;

/** The service as DiscoveryManager holds it (MiConnectService implements it). */
public interface IMiConnectService {
}
