/*
 * Holds an intent action and an extra as two strings, read and written through plain getters and
 * setters without any checks.
 */
package com.xiaomi.idm.security.db.model;

public class AppIntentConfigModel {

   private String action;
   private String extra;

    public String getAction() {
        return action;
    }

    public String getExtra() {
        return extra;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
