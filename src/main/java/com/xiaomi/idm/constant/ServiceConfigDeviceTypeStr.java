/*
 * Groups the string names of device types (none, phone, TV, vehicle, tablet, PC) as constants in
 * one annotation type.
 */
package com.xiaomi.idm.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * With SOURCE retention the annotation is dropped at compile time, but its constant strings can
 * still be referenced.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ServiceConfigDeviceTypeStr {
  String DEVICE_TYPE_NONE_STR = "NONE";
  String DEVICE_TYPE_PHONE_STR = "PHONE";
  String DEVICE_TYPE_TV_STR = "TV";
  String DEVICE_TYPE_VEHICLE_STR = "VEHICLE";
  String DEVICE_TYPE_TABLET_STR = "TABLET";
  String DEVICE_TYPE_PC_STR = "PC";
}
