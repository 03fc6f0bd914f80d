/*
 * Network model for a block list entry: a service type, a type string, a clientId, a list of
 * blocked strings, and two lists of min/max pairs, one for idmVersion and one for romVersion. Pair
 * bounds are kept as strings, and nothing here parses or compares them.
 */
package com.xiaomi.miconnect.security.network.model;

import java.util.List;

public class BlockListModel {
  private String serviceType;
  private String type;
  private String clientId;
  private List<String> blackList;
  private List<BlockListModel.Pair> idmVersion;
  private List<BlockListModel.Pair> romVersion;

  public List<String> getBlackList() {
    return blackList;
  }

  public String getClientId() {
    return clientId;
  }

  public List<Pair> getIdmVersion() {
    return idmVersion;
  }

  public List<Pair> getRomVersion() {
    return romVersion;
  }

  public String getServiceType() {
    return serviceType;
  }

  public String getType() {
    return type;
  }

  public void setBlackList(List<String> blackList) {
    this.blackList = blackList;
  }

  public void setClientId(String clientId) {
    this.clientId = clientId;
  }

  public void setIdmVersion(List<Pair> idmVersion) {
    this.idmVersion = idmVersion;
  }

  public void setRomVersion(List<Pair> romVersion) {
    this.romVersion = romVersion;
  }

  public void setServiceType(String serviceType) {
    this.serviceType = serviceType;
  }

  public void setType(String type) {
    this.type = type;
  }

  /**
   * One range given as min and max strings. The class does not check their order, and either bound
   * may be null if it was never set.
   */
  public static class Pair {
    private String min;
    private String max;

    public String getMax() {
      return max;
    }

    public String getMin() {
      return min;
    }

    public void setMax(String max) {
      this.max = max;
    }

    public void setMin(String min) {
      this.min = min;
    }
  }
}
