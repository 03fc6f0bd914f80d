/*
 * Raw Function that casts each element to String and packs it with BleRelayConfig.parseConfigKey
 * for stream mapping.
 */
package com.xiaomi.mi_connect_service.apps.dispatcher.config;

import java.util.function.Function;

public final class ConfigKeyParseFunction implements Function {
    @Override
    public final Object apply(Object configKey) {
        return BleRelayConfig.parseConfigKey((String) configKey);
    }
}
