package com.xiaomi.wearable.spp;

/** State of the SPP send queue (spp.queue.SppController): free, a packet taken to send, or waiting for its reply. */
public enum SppState {
    IDLE,
    READY,
    WAITING
}
