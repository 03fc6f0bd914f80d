/*
 * Gson target for one entry of the resource rules map, holding four name lists read from grab_all,
 * grab_none, yield_all and yield_none.
 */
package com.xiaomi.resource.lock.common;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 对每个资源排斥关系进行封装
 */
public final class ResourceRules {
    /**
     * None of the four lists has an initializer, so any key missing from the JSON leaves its
     * getter returning null, and callers need a null check before iterating.
     */
    @SerializedName(value = "grab_all")
    private List<String> grabAllList;
    @SerializedName(value = "grab_none")
    private List<String> grabNoneList;
    @SerializedName(value = "yield_all")
    private List<String> yieldAllList;
    @SerializedName(value = "yield_none")
    private List<String> yieldNoneList;

    public List<String> getGrabAllList() {
        return grabAllList;
    }

    public List<String> getGrabNoneList() {
        return grabNoneList;
    }

    public List<String> getYieldAllList() {
        return yieldAllList;
    }

    public List<String> getYieldNoneList() {
        return yieldNoneList;
    }

    @Override
    public String toString() {
        return "ResourceRules{" +
                "grabAllList=" + grabAllList +
                ", grabNoneList=" + grabNoneList +
                ", yieldAllList=" + yieldAllList +
                ", yieldNoneList=" + yieldNoneList +
                '}';
    }
}
