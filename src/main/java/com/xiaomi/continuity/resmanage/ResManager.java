/*
 * Declares the resource manager: the ResSupplier operations plus a registry of named suppliers. It
 * also defines the parameter keys, the resource name and the addResSupplier error codes shared
 * with its callers. Callers obtain the working instance through getResManager, which delegates to
 * ResManagerImp.
 */
package com.xiaomi.continuity.resmanage;

import com.xiaomi.continuity.resmanage.imp.ResManagerImp;

/**
 * 资源申请释放管理服务类
 *
 */
public abstract class ResManager implements ResSupplier {
    // addResSupplier错误码，没有该资源
    public static final int ERR_NO_SUCH_RES = 1;
    // addResSupplier错误码，当前被占用
    public static final int ERR_RES_IN_USED = 2;

    // 参数键
    public static final String KEY_ERROR = "res_param:error";
    /**
     * These keys name entries in the extra-parameter maps passed to apply, asyncApply, release and
     * releaseAll.
     */
    public static final String KEY_ERROR_MSG = "res_param:error_msg";
    public static final String KEY_SERVICE_NAME = "res_param:service_name";
    public static final String KEY_OWNER_ID = "res_param:owner_id";
    public static final String KEY_OWNER_TAG = "res_param:owner_tag";
    public static final String KEY_PACKAGE_NAME = "res_param:package_name";
    public static final String KEY_APPLY_ID = "res_param:apply_id";
    // 资源ID
    public static final String LYRA_RES_LINK_P2P = "lyra_res.link.p2p";
    public static final String KEY_RESULT = "res_param:result";
    public static final String KEY_CONFLICT_LIST = "res_param:conflict_list";
    public static final String KEY_WAIT_TIME = "res_param:wait_time";
    public static final String KEY_DEVICE_ID = "res_param:target_device";
    public static final String KEY_HAS_RESOLVED_CONFLICT = "res_param:has_resolved_conflict";
    public static final String KEY_PROFILE_BUNDLE = "res_param:profile_bundle";


    /**
     * Each call returns whatever ResManagerImp.getInstance provides; ResApplicant fetches it once
     * in its constructor.
     */
    public static ResManager getResManager() {
        return ResManagerImp.getInstance();
    }

    /**
     * 添加资源提供者
     *
     * @return true/false 是否添加成功
     */
    public abstract boolean addResSupplier(String serviceName, ResSupplier service);

    public abstract ResSupplier getResSupplier(String serviceName);
}
