/*
 * Room relation result: the embedded app config row is joined with every registered and findable
 * service whose parentId equals the config's clientId. Each object is one app config with both
 * service lists filled.
 */
package com.xiaomi.miconnect.security.db.model;

import androidx.annotation.NonNull;
import androidx.room.Embedded;
import androidx.room.Relation;

import com.xiaomi.miconnect.security.db.entity.AppFindableService;
import com.xiaomi.miconnect.security.db.entity.AppRegisteredService;
import com.xiaomi.miconnect.security.db.entity.IDMAppConfig;

import java.util.List;

public class AppServicesConfig {
  @Embedded
  public IDMAppConfig appConfig;

  @Relation(
      entity = AppRegisteredService.class,
      parentColumn = "clientId",
      entityColumn = "parentId"
  )
  public List<AppRegisteredService> registeredServices;

  @Relation(
      entity = AppFindableService.class,
      parentColumn = "clientId",
      entityColumn = "parentId"
  )
  public List<AppFindableService> findableServices;

  @NonNull
  @Override
  public String toString() {
    // Only the list sizes are printed, not their contents. appConfig and both lists must be
    // non-null, or this throws.
    return "AppServicesConfig{"
        + "IDMAppConfig ="
        + appConfig.toString()
        + "\n"
        + "registeredServices = "
        + registeredServices.size()
        + "\n"
        + "findableServices = "
        + findableServices.size()
        + "\n"
        + '}';
  }
}
