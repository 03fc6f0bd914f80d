/*
 * Lists the result codes for invitation and reverse-connection operations, each constant holding
 * an int code. Success codes are zero or positive and error codes are negative. The code is set
 * once by the private constructor and read through getInviteCode.
 */
package com.xiaomi.mi_connect_service.invite;

/**
 * 邀请结果返回码
 */
public enum InvitationResultCode {
    /**
     * 正向回连连接成功
     */
    INVITE_CONNECTION_SUCCESS(0),

    /**
     * 终止邀请操作成功
     */
    ABORT_INVITATION_SUCESS(1),

    //------------------------invitation------------------
    /**
     * 可以成功发起邀请
     */
    START_INVITATION_SUCESS(2),

    /**
     * 可以成功停止一次邀请
     */
    STOP_INVITATION_SUCESS(3),

    /**
     * 邀请列表中有对应设备，可以成功接受一次邀请
     */
    ACCEPT_INVITATION_SUCESS(4),

    /**
     * 邀请列表中有对应设备，可以成功拒绝一次邀请
     */
    DENY_INVITATION_SUCESS(5),

    /**
     * 发邀请列表中收到一次邀请
     */
    RECEIVE_INVITATION_SUCESS(6),


    //-----------------------error------------------------
    /**
     * 回连连接到错误
     */
    INVITE_CONNECTION_ERROR(-1),

    /**
     * SoftAP创建失败
     */
    INVITE_CONNECTION_SOFTAP_ERROR(-2),

    /**
     * 在限定时限内没有回连连接成功
     */
    INVITE_CONNECTION_TIMEOUT(-3),

    /**
     * 终止邀请操作失败
     */
    ABORT_INVITITION_ERROR(-4),

    /**
     * 传人的参数不合法
     */
    INVITE_PARAM_INVALID(-5),

    /**
     * 邀请服务正忙
     */
    INVITE_BUSY(-6),

    /**
     * 邀请操作失败
     */
    INVITE_ERROR(-7),

    //--------------------inviatation------------
    /**
     * 邀请列表中没有对应设备的邀请
     */
    NOT_IN_INVITING(-8),

    /**
     * 发起互动失败（可能是某些条件(NFC有效)不满足，或者参数设置有误）
     */
    START_INVITATION_ERROR(-9),

    /**
     * 停止互动失败（可能是没有找到对应设备的互动）
     */
    STOP_INVITATION_ERROR(-10),
    /**
     * 接受互动失败（可能是某些条件不满足，或者参数设置有误）
     */
    ACCEPT_INVITATION_ERROR(-11),

    /**
     * 拒绝互动失败（可能是没有找到对应设备的互动）
     */
    DENY_INVITATION_ERROR(-12),


    /**
     * The semicolon ends the constant list, so the comma after the last constant is allowed.
     */
    ;
    /**
     * Successes run from 0 to 6 and errors from -1 to -12, and no two shown constants share a
     * value.
     */
    private int inviteCode;

    private InvitationResultCode(int inviteCode) {
        this.inviteCode = inviteCode;
    }


    public int getInviteCode() {
        return inviteCode;
    }

    /**
     * Each enum constant is a single shared instance, so a value set here is seen by every user of
     * that constant.
     */
    public void setInviteCode(int inviteCode) {
        this.inviteCode = inviteCode;
    }
}
