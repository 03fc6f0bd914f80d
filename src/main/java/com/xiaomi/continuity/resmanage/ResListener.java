package com.xiaomi.continuity.resmanage;

/**
 * Result values are not contiguous, since RESULT_REVOKED is 8. ResApplicant only acts on GRANTED,
 * FAIL and TIMEOUT; other results are just forwarded.
 */
public interface ResListener {
    int RESULT_GRANTED = 1;    // 获得
    int RESULT_WAITING = 2;    // 排队等待
    int RESULT_FAIL = 3;       // 失败
    int RESULT_TIMEOUT = 4;    // 等待超时
    int RESULT_REVOKED = 8;    // 释放回调

    int ERR_OK = 0;            // 操作成功
    int ERR_UNKNOWN = 3700001; // 未知错误
    int ERR_INVALID_CMD = 3700003; // 命令字非法
    int ERR_INVALID_PARAM = 3700004; // 参数错误
    int ERR_NO_RECORD = 3700005; // 无申请记录
    int ERR_UNSUPPORTED_MEDIUM = 3700006;
    int ERR_WIFI_OFF = 3700007;
    int ERR_QOS_UNINIT = 3700008;
    int ERR_INTERNAL_CALL = 3700009;
    int ERR_DEVICE_UNREACHABLE = 3700010;
    int ERR_P2P_LOCAL_DISABLE = 3700011;
    int ERR_P2P_PEER_DISABLE = 3700012;
    int ERR_EXCEED_MAX_SIZE = 3700013;

    /**
     * Conflict errors form a block starting at 3700030, with ERR_CONFLICT_MAX_VALUE (3700060) as
     * its upper bound.
     */
    int ERR_CONFLICT_3RD_APP = 3700030; // 有冲突的三方应用
    int ERR_CONFLICT_P2P_USED = 3700031;
    int ERR_CONFLICT_AP_USED = 3700032; // AP模式被使用
    int ERR_CONFLICT_WITH_AWARE = 3700033; // 和Aware冲突
    int ERR_CONFLICT_WITH_P2P = 3700034; // 和WiFiP2P冲突
    int ERR_CONFLICT_MAX_VALUE = 3700060;

    /**
     * 资源申请结果回调
     *
     * @param applyId      申请资源的ID
     * @param resName      资源名称
     * @param result       申请结果，参考RESULT_XX
     * @param conflictList 冲突信息
     * @param err          错误码，参考ERR_XX
     * @param desc         详细描述
     */
    void onResApplyResult(int applyId, String resName, int result,
                          ResSupplier.ConflictList conflictList, int err, String desc);

    void  onResReleased(int applyId, String resName, ResOwner owner, int err, String desc);

    /**
     * Asked before a release. ResApplicant answers true when no app listener is set.
     */
    boolean preResRelease(int applyId, String resName, ResOwner owner);
}
