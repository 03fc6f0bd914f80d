package com.xiaomi.resource.lock.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 资源冲突解决规则标签
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ResourceConstants$Tag {
    /**
     * Labels as they appear in the grab and yield lists of the rule JSON, such as "mishare" or
     * "media_resource". Changing a value breaks matching with those files.
     */
    String TAG_MIS = "mis";

    String TAG_MIPLAY = "miplay";

    String TAG_MISHARE = "mishare";

    String TAG_CAST = "cast";

    String TAG_MIRROR = "mirror";

    String TAG_MEDIARESOURCE = "media_resource";

    String TAG_DISTRIBUTEDFILE = "distributedFile";

    /**
     * 剪切板
     */
    String TAG_CLIOBOARD = "universalClipboard";

    String TAG_EASYTETHER = "easytether";

    /**
     * 主从摄像头
     */
    String TAG_VTCAMERA = "vtcamera";

    /**
     * 键鼠
     */
    String TAG_KEYMOUSE = "keyMouse";

    /**
     * 多屏协同
     */
    String TAG_DESKTOP = "desktop";

}
