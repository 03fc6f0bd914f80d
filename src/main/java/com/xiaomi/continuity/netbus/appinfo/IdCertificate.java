/*
 * Gson model of the service-id whitelist: a version and a list of services, each holding signing
 * entries. @SerializedName ties every field to its JSON key, so renaming a Java field does not
 * change the expected file format. DevicePermissionUtil walks serviceIdList and then each
 * service's signList, comparing only pkg and sign.
 */
package com.xiaomi.continuity.netbus.appinfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IdCertificate {

    @SerializedName("version")
    private int version;

    /**
     * Left null by Gson when the "service_id_list" key is absent from the JSON.
     */
    @SerializedName("service_id_list")
    private List<ServiceIdItem> serviceIdList;

    public List<ServiceIdItem> getServiceIdList() {
        return serviceIdList;
    }

    public int getServiceVersion() {
        return version;
    }

    public void setServiceIdList(List<ServiceIdItem> serviceIdList) {
        this.serviceIdList = serviceIdList;
    }

    public void setServiceVersion(int version) {
        this.version = version;
    }

    /**
     * One service entry. Its serviceId is parsed but not consulted by the permission check, which
     * looks only at signList.
     */
    public static class ServiceIdItem {
        @SerializedName("service_id")
        private String serviceId;

        @SerializedName("signList")
        private List<SignItem> signList;

        public String getServiceId() {
            return serviceId;
        }

        public List<SignItem> getSignList() {
            return signList;
        }

        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }

        public void setSignList(List<SignItem> signList) {
            this.signList = signList;
        }

        /**
         * Entry matched by package name and signature. The name and plt values are carried along
         * but not compared.
         */
        public static class SignItem {
            @SerializedName("name")
            private String name;

            @SerializedName("pkg")
            private String pkg;

            @SerializedName("sign")
            private String sign;

            @SerializedName("plt")
            private String plt;

            public String getName() {
                return name;
            }

            public String getPkg() {
                return pkg;
            }

            public String getPlt() {
                return plt;
            }

            public String getSign() {
                return sign;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setPkg(String pkg) {
                this.pkg = pkg;
            }

            public void setPlt(String plt) {
                this.plt = plt;
            }

            public void setSign(String sign) {
                this.sign = sign;
            }
        }
    }
}
