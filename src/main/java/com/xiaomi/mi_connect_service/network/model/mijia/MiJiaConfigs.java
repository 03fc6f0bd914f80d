/*
 * Wraps a public list of MiJiaProduct entries in the field configs.
 */
package com.xiaomi.mi_connect_service.network.model.mijia;

import java.util.List;

public class MiJiaConfigs {
    public List<MiJiaProduct> configs;
}
