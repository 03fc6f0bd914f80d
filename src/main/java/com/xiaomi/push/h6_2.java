package com.xiaomi.push;

/** Base of the push service's tasks, subclassed by XMPushService$l with nothing to add. */
public class h6_2 {
}
