/*
 * Declares an empty final class that implements q6_2 and adds no members.
 */
package com.xiaomi.push.service;

import com.xiaomi.push.q6_2;

public final class XMPushService$i implements q6_2 {
}
