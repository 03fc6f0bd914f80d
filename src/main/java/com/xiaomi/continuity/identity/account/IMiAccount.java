/*
 * Account source used by AccountModule. It provides login state, uid and service tokens, plus a
 * setter for one nullable state listener.
 */
package com.xiaomi.continuity.identity.account;

import androidx.annotation.Nullable;

public interface IMiAccount {
    // 获取serviceToken
    @Nullable
    MiServiceTokenInfo getServiceToken();

    // 获取小米账号Uid
    @Nullable
    String getUid();

    // 判断是否登录
    boolean isLogin();

    // 刷新serviceToken
    @Nullable
    MiServiceTokenInfo refreshServiceToken();

    void setAccountStateListener(@Nullable AccountStateListener listener);
}
