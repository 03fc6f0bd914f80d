/*
 * Unchecked exception with only the implicit no-argument constructor.
 */
package com.xiaomi.mi_connect_service.connections;

public class UnsupportedConnectionTypeException extends RuntimeException {

}
