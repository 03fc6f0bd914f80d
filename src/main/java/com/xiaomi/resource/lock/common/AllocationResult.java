/*
 * Plain mutable holder for the outcome of a resource allocation: bizId and availableResource, the
 * curBizId, packageName and source fields, and resultCode, subCode and msg. Every field is public
 * and is read and written directly, and toString only formats them for logs.
 */
package com.xiaomi.resource.lock.common;

public final class AllocationResult {
    public Resource availableResource;
    public String bizId;

    public String curBizId;
    public String packageName;
    public int source;

    public int resultCode;
    public int subCode;
    public String msg;

    public AllocationResult() {
        bizId = null;
        curBizId = null;
        packageName = null;
        source = 0;
        availableResource = null;
        resultCode = 0;
        subCode = 0;
        msg = null;
    }

    /**
     * Leaves every other field at the Java default (null or 0), the same values the no-arg
     * constructor assigns explicitly.
     */
    public AllocationResult(String bizId, Resource availableResource) {
        this.bizId = bizId;
        this.availableResource = availableResource;
        resultCode = 0;
    }

    @Override
    public String toString() {
        return "AllocationResult{" +
                "bizId='" + bizId + '\'' +
                ", curBizId='" + curBizId + '\'' +
                ", serviceName='" + null + '\'' +
                ", packageName='" + packageName + '\'' +
                ", source='" + source + '\'' +
                ", availableResource=" + availableResource +
                ", resultCode=" + resultCode +
                ", subCode=" + subCode +
                ", msg='" + msg + '\'' +
                '}';
    }

}
