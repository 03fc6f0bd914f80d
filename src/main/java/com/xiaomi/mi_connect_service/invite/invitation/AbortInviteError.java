package com.xiaomi.mi_connect_service.invite.invitation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 终止邀请时有可能出现的错误类型
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD})
public @interface AbortInviteError {
    /**
     * 正常退出终止
     */
    int ABORT_BY_NORMAL_PROCESS = 0;
    /**
     * 用户账户可能会有异常
     */
    int ABORT_BY_ACCOUNT_NONE = 1;
    /**
     * 邀请超时终止
     */
    int ABORT_BY_TIMEOUT = 2;
}
