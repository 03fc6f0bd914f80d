package com.xiaomi.resource.lock.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 资源锁管理的服务类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ResourceConstants$Service {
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
