package com.xiaomi.miot.local.sdk.device;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Room {
    private String id;
    private String name;
}
