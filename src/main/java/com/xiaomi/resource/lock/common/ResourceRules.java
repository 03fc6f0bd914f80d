package com.xiaomi.resource.lock.common;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 对每个资源排斥关系进行封装
 */
public final class ResourceRules {
    /**
     * Null when "grab_all" is absent from the JSON.
     */
    @SerializedName(value = "grab_all")
    private List<String> grabAllList;
    /**
     * Null when "yield_all" is absent.
     */
    @SerializedName(value = "yield_all")
    private List<String> yieldAllList;

    public List<String> getGrabAllList() {
        return grabAllList;
    }

    public List<String> getYieldAllList() {
        return yieldAllList;
    }

    @Override
    public String toString() {
        return "ResourceRules{" +
                "grabAllList=" + grabAllList +
                ", grabNoneList=" + null +
                ", yieldAllList=" + yieldAllList +
                ", yieldNoneList=" + null +
                '}';
    }
}
