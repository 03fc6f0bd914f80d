/*
 * Connects native code to the shared AccountModule. Queries for login state, uid and service
 * tokens are forwarded to that module, and account events come back through AccountStateListener.
 * After enableNativeCallback(true) adds this object to AccountModule's listener set, each login,
 * logout or account switch is logged and handed to native code as account name strings only.
 * enableNativeCallback(false) removes the object again.
 */
package com.xiaomi.continuity.identity;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.identity.account.AccountModule;
import com.xiaomi.continuity.identity.account.AccountStateListener;
import com.xiaomi.continuity.identity.account.MiServiceTokenInfo;
import com.xiaomi.continuity.netbus.utils.Log;

public class MiAccountNative implements AccountStateListener {
    private static final String TAG = "NetBusMiAccountNative";
    private final AccountModule mMiAccount;

    public MiAccountNative(@NonNull Context context) {
        mMiAccount = AccountModule.getInstance(context);
    }

    public void enableNativeCallback(boolean enable) {
        if (enable) {
            mMiAccount.addAccountStateListener(this);
        } else {
            mMiAccount.removeAccountStateListener(this);
        }
    }

    public @Nullable MiServiceTokenInfo getServiceToken() {
        return mMiAccount.getServiceToken();
    }

    public @Nullable String getUid() {
        return mMiAccount.getUid();
    }

    public boolean isLogin() {
        return mMiAccount.isLogin();
    }

    @Override
    public void onAccountChange(@NonNull Account from, @NonNull Account to) {
        Log.i(TAG, "onAccountChange");
        // Only Account.name crosses into native code; the account type is dropped.
        nativeOnAccountChange(from.name, to.name);
    }

    @Override
    public void onLogin(@NonNull Account to) {
        Log.i(TAG, "onAccountLogin");
        nativeOnLogin(to.name);
    }

    @Override
    public void onLogout(@NonNull Account from) {
        Log.i(TAG, "onAccountLogout");
        nativeOnLogout(from.name);
    }

    /**
     * Forwards to AccountModule. Like getServiceToken, this may return null and may block while a
     * token is fetched.
     */
    public @Nullable MiServiceTokenInfo refreshServiceToken() {
        return mMiAccount.refreshServiceToken();
    }

    private native void nativeOnAccountChange(@NonNull String from, @NonNull String to);
    private native void nativeOnLogin(@NonNull String to);
    private native void nativeOnLogout(@NonNull String from);
}
