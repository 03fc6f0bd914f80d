/*
 * Declares an empty final class that extends h6_2 and adds no members.
 */
package com.xiaomi.push.service;

import com.xiaomi.push.h6_2;

public final class XMPushService$l extends h6_2 {
}
