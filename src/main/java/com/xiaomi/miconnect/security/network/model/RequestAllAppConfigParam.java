/*
 * Request body pairing a device type with a list of package descriptions, each a name and a change
 * time. Both fields are set once in the constructor, and the class has no accessors.
 */
package com.xiaomi.miconnect.security.network.model;

import com.xiaomi.miconnect.security.db.model.AppPackageDesc;

import java.util.List;

public class RequestAllAppConfigParam {
  private String deviceType;
  private List<AppPackageDesc> packageList;

  public RequestAllAppConfigParam(List<AppPackageDesc> packageList, String deviceType) {
    this.packageList = packageList;
    this.deviceType = deviceType;
  }
}
