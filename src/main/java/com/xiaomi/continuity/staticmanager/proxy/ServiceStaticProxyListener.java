package com.xiaomi.continuity.staticmanager.proxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

/**
 * 服务静态数据变化监听器
 */
public interface ServiceStaticProxyListener {
    /**
     * 服务静态数据变化回调
     *
     * @param serviceStaticConfigProxy 调用此方法的静态配置代理
     * @param serviceDataKey           服务数据key
     * @param serviceData              服务数据
     */
    void onProxyBusinessServiceInfoChanged(@NonNull ServiceStaticConfigProxy serviceStaticConfigProxy,
                                           @NonNull String serviceDataKey,
                                           @Nullable byte[] serviceData);

    /**
     * 服务不可用回调
     *
     * @param serviceStaticConfigProxy 调用此方法的静态配置代理
     */
    void onProxyDisabled(@NonNull ServiceStaticConfigProxy serviceStaticConfigProxy);

    /**
     * 服务可用回调
     *
     * @param serviceStaticConfigProxy 调用此方法的静态配置代理
     * @param serviceDataCache         服务静态数据缓存
     */
    void onProxyEnabled(@NonNull ServiceStaticConfigProxy serviceStaticConfigProxy,
                        @NonNull HashMap<String, byte[]> serviceDataCache);
}
