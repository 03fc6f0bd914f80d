package com.xiaomi.dist.utils;

/**
 * The type for indicating an exception when a proxy is executed.
 */
public class Proxies$ProxyExecuteException extends RuntimeException {
}
