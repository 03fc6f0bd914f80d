/*
 * Describes an intent bound to an app id and a service type. The nested Intent carries an action
 * and an array of extra strings, and the outer model holds one Intent by reference.
 */
package com.xiaomi.idm.security.network.model;

public class AppIntentModel {
    /**
     * Its fields are public, so callers can change them without using the accessors. The extra
     * array is stored and returned as the same reference, not a copy.
     */
    public static final class Intent {
        public String action;

        public String[] extra;

        public String getAction() {
            return action;
        }

        public String[] getExtra() {
            return extra;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setExtra(String[] extra) {
            this.extra = extra;
        }
    }

    private int appId;
    private String serviceType;
    private Intent intent;

    public int getAppId() {
        return appId;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }
}
