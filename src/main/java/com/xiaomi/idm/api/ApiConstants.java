/*
 * Declares an empty final class with no fields or methods.
 */
package com.xiaomi.idm.api;

public final class ApiConstants {
}
