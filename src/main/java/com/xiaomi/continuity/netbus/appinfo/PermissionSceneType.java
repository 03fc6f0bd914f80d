/*
 * Integer scene identifiers that PermissionUtil.verifyPermission uses to pick which medium checks
 * apply. The annotation has SOURCE retention, so it only marks int parameters for tooling and
 * leaves nothing at runtime.
 */
package com.xiaomi.continuity.netbus.appinfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.SOURCE)
public @interface PermissionSceneType {
    int PERMISSION_ADV_SCENE = 1;
    int PERMISSION_DISCOVERY_SCENE = 2;
    int PERMISSION_REQUEST_SCENE = 3;
    int PERMISSION_REGISTER_CONNECT_SCENE = 4;
    int PERMISSION_CREATE_CHANNEL_SCENE = 5;
    int PERMISSION_SUBSCRIBE_MESSAGE_CENTER_SCENE = 6;
    int PERMISSION_PUBLISH_MESSAGE_SCENE = 7;
    int PERMISSION_GET_LINK_ADDRESS = 8;
    int PERMISSION_GET_LOCAL_LINK_ADDRESS = 9;
    int PERMISSION_GET_QOS_INFO = 10;
}
