/*
 * Room loads one IDMAppConfig row embedded here. It then fills both lists with the
 * AppRegisteredService and AppFindableService rows whose parentId equals that config's clientId.
 */
package com.xiaomi.idm.security.db.model;

import androidx.annotation.NonNull;
import androidx.room.Embedded;
import androidx.room.Relation;

import com.xiaomi.idm.security.db.entity.AppFindableService;
import com.xiaomi.idm.security.db.entity.AppRegisteredService;
import com.xiaomi.idm.security.db.entity.IDMAppConfig;

import java.util.List;

public class AppServicesConfig {
    @Embedded
    public IDMAppConfig appConfig;
    @Relation(entity = AppRegisteredService.class,
            parentColumn = "clientId", entityColumn = "parentId")
    public List<AppRegisteredService> registeredServices;

    @Relation(entity = AppFindableService.class,
            parentColumn = "clientId", entityColumn = "parentId")
    public List<AppFindableService> findableServices;


    @NonNull
    @Override
    public String toString() {
        // Prints only the sizes of the two service lists, not their contents, after the embedded
        // config's own text.
        return "AppServicesConfig{" +
                "IDMAppConfig =" + appConfig.toString() +
                '\n' + "registeredServices = " + registeredServices.size() +
                '\n' + "findableServices = " + findableServices.size() +
                '\n' + "}";
    }
}
