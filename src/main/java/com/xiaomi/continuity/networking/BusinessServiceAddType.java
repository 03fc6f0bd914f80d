package com.xiaomi.continuity.networking;

/**
 * How a business service was added to the device repository: from an app's static config or at
 * run time by the app itself.
 */
public enum BusinessServiceAddType {
    ServiceAddTypeStatic(0),
    ServiceAddTypeDynamic(1);

    private final int value;

    BusinessServiceAddType(int value) {
        this.value = value;
    }

    public int toInteger() {
        return value;
    }
}
