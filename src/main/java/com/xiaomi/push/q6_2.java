package com.xiaomi.push;

/** Marker of the push service's listeners, implemented by XMPushService$i. */
public interface q6_2 {
}
