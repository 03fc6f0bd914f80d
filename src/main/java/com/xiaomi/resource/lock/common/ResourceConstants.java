package com.xiaomi.resource.lock.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Constants of the resource lock, in groups.
 */
public final class ResourceConstants {
    private ResourceConstants() {
    }

    /**
     * 传输组件类型 | 资源类型
     */
    public @interface Type {
        /**
         * 无硬件组件被占用
         */
        String NONE = "res:none";

        /**
         * Values stored in Resource.type. Each one carries the "res:" prefix.
         */
        String CHANNEL_P2P_ONLY = "res:channel_p2p_only";

        String CHANNEL_WLAN_ONLY = "res:channel_wlan_only";

        /**
         * 占用 P2P 信道
         */
        String CHANNEL_P2P = "res:channel_p2p";

        /**
         * 占用 WLAN 信道
         */
        String CHANNEL_WLAN = "res:channel_wlan";
    }

    /**
     * 资源锁管理的服务类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Service {
        /**
         * Constants held in an annotation type. Source retention keeps the annotation out of class
         * files, but the constant values still compile into callers.
         */
        String SERVICE_NAME_MIS = "misauto";

        /**
         * 互传
         */
        String SERVICE_NAME_MISHARE = "miLyraShareTransfer";

        /**
         * 镜像
         */
        String SERVICE_NAME_MIRROR = "cast";

        String SERVICE_NAME_MEDIARESOURCE = "MediaResourceFileService";

        String SERVICE_NAME_DISTRIBUTEDFILE = "DistributedFileServer";

        /**
         * 剪切板
         */
        String SERVICE_NAME_CLIPBOARD = "universalClipboard";

        String SERVICE_NAME_EASYTETHER = "LyraAccountApService";

        /**
         * 主从摄像头
         */
        String SERVICE_NAME_VTCAMERA = "";

    }

    /**
     * 资源冲突解决规则标签
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Tag {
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

    /**
     * 一些文件名称
     */
    public @interface File {
        /**
         * Asset paths opened by ConflictRulesUtils.readConflictRules.
         */
        String BIZ_RULES_FILE = "resource_conflict_rules/biz_rules.json";
        String RESOURCE_RULES_FILE = "resource_conflict_rules/resource_rules.json";
    }
}
