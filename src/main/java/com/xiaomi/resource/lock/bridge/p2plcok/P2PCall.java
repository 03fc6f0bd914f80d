/*
 * Call subtype created through Call(int), so every inherited field starts at its Java default.
 */
package com.xiaomi.resource.lock.bridge.p2plcok;

import com.xiaomi.resource.lock.common.Call;

/**
 * 冲突解决模块的传输对象
 */
public class P2PCall extends Call {
    public P2PCall() {
        super(0);
    }
}
