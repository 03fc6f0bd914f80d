/*
 * Carries a block list for one client and service type. It holds the blocked entries, a type
 * string, and two lists of version ranges. The class only stores values: nothing here matches a
 * client or version against these ranges.
 */
package com.xiaomi.idm.security.network.model;

import java.util.List;

public class BlockListModel {
    private List<String> blackList;

    private String clientId;

    /**
     * Each Pair gives one min and max range. Several ranges may be listed, and an empty or null
     * list adds no range.
     */
    private List<Pair> idmVersion;

    private List<Pair> romVersion;

    private String serviceType;

    private String type;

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
     * Both bounds are kept as unparsed strings, so any ordering or comparison of versions is done
     * by the code that reads them.
     */
    public static class Pair {
        private String max;
        private String min;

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
