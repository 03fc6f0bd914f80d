package com.xiaomi.idm;

import app.ble3.Logger2;

/**
 * IDMRMINative 类负责管理与IDM服务交互的本地方法。
 * 提供了RMI（Remote Method Invocation）拦截功能，允许通过JNI（Java Native Interface）与C/C++代码进行通信。
 */
public class IDMRMINative {
    /**
     * RMI 拦截方法的JNI接口，用于调用本地方法处理RMI请求。
     *
     * @param id 请求ID
     * @param result 结果码
     * @param data 输入数据
     */
    private native void nativeRmiIntercept(int id, int result, byte[] data);

    /**
     * RMI 拦截方法，调用本地方法处理RMI请求。
     *
     * @param id 请求ID
     * @param result 结果码
     * @param data 输入数据
     */
    public void rmiIntercept(int id, int result, byte[] data) {
        // The result code is formatted with %d, and the id and data are not logged.
        Logger2.info(TAG, "rmiIntercept result = %d", result);
        nativeRmiIntercept(id, result, data);
    }

    private static final String TAG = "IDMRMINative";

    /**
     * IDMRMINative 类的构造函数。
     */
    public IDMRMINative() {
    }

    /**
     * 单例类实例，用于延迟加载 IDMRMINative 实例。
     */
    public static final class InstanceHolder {
        /**
         * The holder class is initialized on the first getInstance call, which creates the
         * instance lazily and exactly once. The public constructor still allows other instances.
         */
        public static final IDMRMINative INSTANCE = new IDMRMINative();
    }

    /**
     * 获取 IDMRMINative 的单例实例。
     *
     * @return IDMRMINative 实例
     */
    public static IDMRMINative getInstance() {
        return InstanceHolder.INSTANCE;
    }
}
