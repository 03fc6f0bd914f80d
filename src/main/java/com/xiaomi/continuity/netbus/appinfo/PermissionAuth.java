/*
 * Holds the outcome of a permission check as a numeric code plus a readable prompt. The setters
 * return the same instance, so a result can be built in one chained expression.
 */
package com.xiaomi.continuity.netbus.appinfo;

public class PermissionAuth {
    public static final int PERMISSION_SUCCESS_CODE = 0;
    /**
     * A fresh instance already holds 0 here, which is the success value, until setPermissionCode
     * runs.
     */
    private int permissionCode;
    private String permissionPrompt;

    public int getPermissionCode() {
        return permissionCode;
    }

    public String getPermissionPrompt() {
        return permissionPrompt;
    }

    public PermissionAuth setPermissionCode(int permissionCode) {
        this.permissionCode = permissionCode;
        return this;
    }

    public PermissionAuth setPermissionPrompt(String permissionPrompt) {
        this.permissionPrompt = permissionPrompt;
        return this;
    }

    @Override
    public String toString() {
        return "PermissionAuth{" +
                "permissionCode=" + permissionCode +
                ", permissionPrompt='" + permissionPrompt + '\'' +
                '}';
    }
}
