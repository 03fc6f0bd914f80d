/*
 * Parameter bundle for a block-list permission check: a block flag, commType, discType and a list
 * of service types.
 */
package com.xiaomi.miconnect.security.network.model;

import java.util.List;

public class CheckPermByBlockLstParam {
  private boolean isBlock;
  /**
   * When only the flag constructor is used, commType and discType stay -1 and serviceTypes stays
   * null.
   */
  private int commType = -1;
  private int discType = -1;
  private List<String> serviceTypes;

  public CheckPermByBlockLstParam(List<String> serviceTypes, int commType, int discType,
                                  boolean isBlock) {
    this.serviceTypes = serviceTypes;
    // The four-argument constructor replaces both -1 defaults with whatever values are passed.
    this.commType = commType;
    this.discType = discType;
    this.isBlock = isBlock;
  }

  public CheckPermByBlockLstParam(boolean isBlock) {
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

  public void setServiceTypes(List<String> serviceTypes) {
    this.serviceTypes = serviceTypes;
  }
}
