/*
 * Holds a single shared status constant, DEFAULT_STATUS, whose value is zero.
 */
package com.xiaomi.mi_connect_service;

public final class UwbConstants {
    public static final int DEFAULT_STATUS = 0x00;
}
