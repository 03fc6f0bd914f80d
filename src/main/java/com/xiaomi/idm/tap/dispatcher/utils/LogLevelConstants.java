/*
 * Declares a final class with no members.
 */
package com.xiaomi.idm.tap.dispatcher.utils;

public final class LogLevelConstants {
}
