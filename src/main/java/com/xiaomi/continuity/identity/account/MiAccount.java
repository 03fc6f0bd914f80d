/*
 * Tracks the device's first account of type ACCOUNT_TYPE through Android's AccountManager and
 * reports changes to a single AccountStateListener. The constructor reads the current account
 * synchronously, then registers for account updates on a background handler. Each update
 * recomputes the current account and posts onLogin, onAccountChange or onLogout through
 * ExecutorHelper. Service tokens come from a blocking getAuthToken call, and each one is combined
 * with the account's encrypted user id.
 */
package com.xiaomi.continuity.identity.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OnAccountsUpdateListener;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.netbus.utils.ExecutorHelper;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.util.BackgroundHandler;
import com.xiaomi.continuity.util.CommonUtils;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

final class MiAccount implements IMiAccount, OnAccountsUpdateListener {
    private static final String TAG = "NetBusMiAccount";
    private static final String MI_IOT_SID = "miconnect";
    private static final String KEY_USER_ID = "encrypted_user_id";
    private static final String ACCOUNT_TYPE = "com.xiaomi";
    /**
     * Time in milliseconds that getServiceToken waits on the auth token future before giving up.
     */
    private static final long TOKEN_TIMEOUT = 5000;

    private final AccountManager mAccountManager;
    private volatile Account mCurrentAccount;
    private volatile AccountStateListener mAccountStateListener;

    public MiAccount(@NonNull Context context) {
        Objects.requireNonNull(context);
        mAccountManager = AccountManager.get(context.getApplicationContext());
        // Seeded synchronously, so isLogin and getUid answer correctly before the first update
        // callback arrives.
        mCurrentAccount = getXiaomiAccount();
        // 异步化 addOnAccountsUpdatedListener 操作
        BackgroundHandler.getIpcHandler().post(() -> {
            try {
                // Because updateImmediately is true, AccountManager calls onAccountsUpdated right
                // away with the current list. Since mCurrentAccount is already seeded, an
                // unchanged account produces no login event.
                mAccountManager.addOnAccountsUpdatedListener(this, BackgroundHandler.getInstance(), true);
            } catch (Exception e) {
                Log.e("MiAccount", "Failed to add accounts updated listener", e);
            }
        });
    }

    private static void doPost(Runnable runnable) {
        ExecutorHelper.post(runnable::run);
    }

    private Account getCurrentAccount() {
        return mCurrentAccount;
    }

    private Account getXiaomiAccount() {
        var accounts = mAccountManager.getAccountsByType(ACCOUNT_TYPE);
        // Returns the first account of the type, or null when there is none. When there are
        // several, AccountManager's ordering decides which one is used.
        return (accounts == null || accounts.length <= 0) ? null : accounts[0];
    }

    /**
     * The account name passes through CommonUtils.desensitize for log output, and a null account
     * prints as a placeholder.
     */
    public static String toSafeString(Account account) {
        if (account == null) {
            return "Account: *";
        }
        return "Account: " + CommonUtils.desensitize(account.name);
    }

    private void updateAccount(Account account) {
        mCurrentAccount = account;
    }

    // IMiAccount
    @Override
    @Nullable
    public MiServiceTokenInfo getServiceToken() {
        var account = getCurrentAccount();
        if (account == null) {
            Log.w(TAG, "device is not Login, get serviceToken failed");
            return null;
        }

        try {
            // No activity is passed. If the authenticator needs user interaction, the bundle then
            // carries an intent instead of KEY_AUTHTOKEN, parse receives null, and the method
            // returns null.
            var future = mAccountManager.getAuthToken(account, MI_IOT_SID, null, null, null, null);
            // Blocks the caller for up to TOKEN_TIMEOUT ms. AccountManager futures must not be
            // waited on from the main thread.
            Bundle bundle = future.getResult(TOKEN_TIMEOUT, TimeUnit.MILLISECONDS);
            if (bundle == null) {
                Log.w(TAG, "get authToken failed");
                return null;
            }

            var extToken = ExtendedAuthToken.parse(bundle.getString(AccountManager.KEY_AUTHTOKEN));
            if (extToken == null) {
                Log.w(TAG, "can not parse authToken");
                return null;
            }

            // A missing encrypted user id fails the whole call, even when the token parsed.
            var encryptedUserId = mAccountManager.getUserData(account, KEY_USER_ID);
            if (TextUtils.isEmpty(encryptedUserId)) {
                Log.w(TAG, "encryptedUserId is null");
                return null;
            }

            return new MiServiceTokenInfo(encryptedUserId, extToken.authToken, extToken.security);
        } catch (OperationCanceledException | IOException | AuthenticatorException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    @Override
    @Nullable
    public String getUid() {
        var account = getCurrentAccount();
        return account == null ? null : account.name;
    }

    @Override
    public boolean isLogin() {
        return getCurrentAccount() != null;
    }

    // OnAccountUpdatedListener
    @Override
    public void onAccountsUpdated(@NonNull Account[] accounts) {
        // 1. 更新account
        // 2. 回调listener
        Account originAccount = getCurrentAccount();
        // Snapshot of the listener, so one update either notifies through this listener or skips
        // notifying, even if setAccountStateListener runs meanwhile.
        var listener = mAccountStateListener;
        var builder = new StringBuilder(64);
        builder.append("onAccountsUpdated");
        // Only the first account whose type matches ACCOUNT_TYPE, ignoring case, is considered.
        // The method returns inside the loop after handling it.
        for (var account : accounts) {
            if (!account.type.equalsIgnoreCase(ACCOUNT_TYPE)) {
                continue;
            }
            // The current account is updated before the listener check, so the state stays
            // accurate even when no one is listening.
            updateAccount(account);
            if (listener == null) {
                builder.append(" skip notify. to:")
                        .append(toSafeString(account))
                        .append(" from:")
                        .append(toSafeString(originAccount));
                return;
            }

            builder.append(" to:")
                    .append(toSafeString(account));
            // Example: origin A with list [B] posts onAccountChange(A, B). Origin null posts
            // onLogin(B). Origin B with list [B] posts nothing but still logs.
            if (originAccount == null) {
                doPost(() -> listener.onLogin(account));
                builder.append(" from null");
            } else if (!originAccount.equals(account)) {
                doPost(() -> listener.onAccountChange(originAccount, account));
                builder.append(" from:")
                        .append(toSafeString(originAccount));
            }
            Log.i(TAG, builder.toString());
            return;
        }

        // 列表不存在小米账号
        Log.w(TAG, builder.append(" to:")
                .append(toSafeString(null))
                .append(" from:")
                .append(toSafeString(originAccount)).toString());
        // No matching account remains, so the current account is cleared. A logout is reported
        // only if an account was logged in before and a listener is set.
        updateAccount(null);
        if (originAccount != null && listener != null) {
            doPost(() -> listener.onLogout(originAccount));
        }
    }

    @Override
    @Nullable
    public MiServiceTokenInfo refreshServiceToken() {
        var account = getCurrentAccount();
        if (account == null) {
            Log.w(TAG, "device is not Login, can not refresh serviceToken");
            return null;
        }

        // Invalidating the cached token first makes the following getServiceToken call obtain a
        // new token from the authenticator instead of returning the cached one.
        var origin = mAccountManager.peekAuthToken(account, MI_IOT_SID);
        mAccountManager.invalidateAuthToken(ACCOUNT_TYPE, origin);
        MiServiceTokenInfo tokenInfo = getServiceToken();
        // 只记录令牌是否存在，不输出令牌内容
        Log.i(TAG, "refreshServiceToken to:" + (tokenInfo != null) + " from " + (origin != null));
        return tokenInfo;
    }

    @Override
    public void setAccountStateListener(@Nullable AccountStateListener listener) {
        mAccountStateListener = listener;
    }

}
