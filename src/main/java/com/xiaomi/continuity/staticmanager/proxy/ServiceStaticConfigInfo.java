/*
 * Holds one service's name and an optional map from service-data key to a configuration string.
 * Both are fixed at construction and exposed through getters. The proxy reads the map to build
 * each key's bytes.
 */
package com.xiaomi.continuity.staticmanager.proxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

/**
 * 用于获取服务静态配置信息对象
 */
public class ServiceStaticConfigInfo {
    /**
     * 服务静态数据配置项key
     */
    public static final String STATIC_CONFIG_KEY_SERVICE_DATA = "serviceData";

    /**
     * 服务名称
     */
    @NonNull
    private final String mServiceName;
    /**
     * 服务数据配置
     */
    @Nullable
    private final HashMap<String, String> mServiceDataConfig;

    /**
     * 构造函数
     *
     * @param serviceName       服务名称
     * @param serviceDataConfig 服务数据配置
     */
    public ServiceStaticConfigInfo(@NonNull String serviceName,
                                   @Nullable HashMap<String, String> serviceDataConfig) {
        mServiceName = serviceName;
        // The map reference is stored as given, not copied, so later changes made by the caller
        // show through getServiceDataConfig.
        mServiceDataConfig = serviceDataConfig;
    }

    /**
     * 获取服务数据配置
     *
     * @return 服务数据配置
     */
    @Nullable
    public HashMap<String, String> getServiceDataConfig() {
        return mServiceDataConfig;
    }

    /**
     * 获取服务的名字
     *
     * @return 服务的名字
     */
    @NonNull
    public String getServiceName() {
        return mServiceName;
    }

    @NonNull
    @Override
    public String toString() {
        // Null map entries print as the text null inside the quotes.
        return "NetworkingServiceInfo{"
                + "mServiceName='" + mServiceName + '\''
                + ", mServiceDataConfig='" + mServiceDataConfig + '\'' + '}';
    }
}
