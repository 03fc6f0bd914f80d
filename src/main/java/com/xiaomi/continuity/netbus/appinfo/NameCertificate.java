/*
 * Gson model of the flat package-name whitelist, read from service_name_certificate.json: a
 * version and one list of package/signature entries with no per-service grouping.
 * DevicePermissionUtil scans signList directly after the service-id list.
 */
package com.xiaomi.continuity.netbus.appinfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NameCertificate {

    @SerializedName("signList")
    private List<SignItem> signList;

    @SerializedName("version")
    private int version;

    public int getServiceVersion() {
        return version;
    }

    public List<SignItem> getSignList() {
        return signList;
    }

    public void setServiceVersion(int version) {
        this.version = version;
    }

    public void setSignList(List<SignItem> signList) {
        this.signList = signList;
    }

    /**
     * Matched when both pkg and sign equal the calling package's name and signature. The plt value
     * is parsed but not compared.
     */
    public static class SignItem {

        @SerializedName("pkg")
        private String pkg;

        @SerializedName("sign")
        private String sign;

        @SerializedName("plt")
        private String plt;

        public String getPkg() {
            return pkg;
        }

        public String getPlt() {
            return plt;
        }

        public String getSign() {
            return sign;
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
