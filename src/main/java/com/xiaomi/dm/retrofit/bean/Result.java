/*
 * Wraps a list of Device records in a private field that has no accessors.
 */
package com.xiaomi.dm.retrofit.bean;

import java.util.List;

public class Result {
    private List<Device> devices;
}
