/*
 * Gson target for one business entry, holding the names listed under grab and yield.
 */
package com.xiaomi.resource.lock.common;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 对每个资源排斥关系进行封装
 */
public final class BizRules {
    /**
     * Neither list has an initializer, so a missing grab or yield key leaves its getter returning
     * null, while an empty array [] gives an empty list.
     */
    @SerializedName(value = "grab")
    private List<String> grabList;
    @SerializedName(value = "yield")
    private List<String> yieldList;

    public List<String> getGrabList() {
        return grabList;
    }

    public List<String> getYieldList() {
        return yieldList;
    }

    @NonNull
    @Override
    public String toString() {
        return "BizRules{" +
                "grabList=" + grabList +
                ", yieldList=" + yieldList +
                '}';
    }
}
