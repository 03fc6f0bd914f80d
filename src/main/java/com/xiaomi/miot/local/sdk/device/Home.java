package com.xiaomi.miot.local.sdk.device;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class Home {
    private String key;
    private int number;
    private String name;
    private final List<Room> rooms = new ArrayList<>();
}
