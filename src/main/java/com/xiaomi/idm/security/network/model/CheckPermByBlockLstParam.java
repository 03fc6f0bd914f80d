/*
 * Bundles the inputs for a block-list permission check: the service types, the communication and
 * discovery types, and whether the item is blocked.
 */
package com.xiaomi.idm.security.network.model;

import java.util.List;

public class CheckPermByBlockLstParam {
    private List<String> serviceTypes;

    /**
     * -1 is the default when the one-argument constructor is used. Code that reads these two
     * fields needs to handle -1 as well as real type values.
     */
    private int commType = -1;
    private int discType = -1;
    private boolean isBlock; // false: not in black list

    /**
     * Only sets the flag. serviceTypes stays null, and both types keep their -1 defaults.
     */
    public CheckPermByBlockLstParam(boolean isBlock) {
        this.isBlock = isBlock;
    }

    public CheckPermByBlockLstParam(List<String> servicesTypes, int commType, int discType, boolean isBlock) {
        this.serviceTypes = servicesTypes;
        this.commType = commType;
        this.discType = discType;
        this.isBlock = isBlock;
    }

    public int getCommType() {
        return commType;
    }

    public int getDiscType() {
        return discType;
    }

    public List<String> getServiceTypes() {
        return serviceTypes;
    }

    public boolean isBlock() {
        return isBlock;
    }

    public void setBlock(boolean block) {
        isBlock = block;
    }

    public void setCommType(int commType) {
        this.commType = commType;
    }

    public void setDiscType(int discType) {
        this.discType = discType;
    }

    public void setServiceTypes(List<String> serviceType) {
        this.serviceTypes = serviceType;
    }
}
