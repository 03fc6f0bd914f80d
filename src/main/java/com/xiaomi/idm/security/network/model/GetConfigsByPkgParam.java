/*
 * Pairs the service configurations with the app intents so that both can be passed as one value.
 * The constructor stores both list references as given, and the setters can later replace either
 * one.
 */
package com.xiaomi.idm.security.network.model;

import com.xiaomi.idm.security.db.entity.AppIntent;
import com.xiaomi.idm.security.db.model.AppServicesConfig;

import java.util.List;

public class GetConfigsByPkgParam {
    private List<AppServicesConfig> appServicesConfigs;
    private List<AppIntent> appIntents;

    public GetConfigsByPkgParam(List<AppServicesConfig> configs, List<AppIntent> intents) {
        this.appServicesConfigs = configs;
        this.appIntents = intents;
    }

    public List<AppIntent> getAppIntents() {
        return appIntents;
    }

    public List<AppServicesConfig> getAppServicesConfigs() {
        return appServicesConfigs;
    }

    public void setAppIntents(List<AppIntent> appIntents) {
        this.appIntents = appIntents;
    }

    public void setAppServicesConfigs(List<AppServicesConfig> appServicesConfigs) {
        this.appServicesConfigs = appServicesConfigs;
    }
}
