package com.xiaomi.continuity.identity.account;

import android.accounts.Account;

import androidx.annotation.NonNull;

/**
 * Account event callbacks. MiAccount posts them through ExecutorHelper rather than calling them
 * inline.
 */
public interface AccountStateListener {

    // 小米账号切换 from: 原始小米账号 to: 后续小米账号
    void onAccountChange(@NonNull Account from, @NonNull Account to);

    // 小米账号登录
    void onLogin(@NonNull Account to);

    // 小米账号登出
    void onLogout(@NonNull Account from);
}
