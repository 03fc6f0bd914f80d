/*
 * Marker for closeable Bonjour sessions; BonjourScope implements it.
 */
package com.xiaomi.mi_connect_service.bonjour;

public interface BonjourSession extends BonjourCloseable {
}
