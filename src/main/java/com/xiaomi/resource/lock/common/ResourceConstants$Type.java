package com.xiaomi.resource.lock.common;

/**
 * 传输组件类型 | 资源类型
 */
public @interface ResourceConstants$Type {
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
