/*
 * Process-wide account hub. It picks one IMiAccount source at construction, registers itself as
 * that source's state listener, and fans each login, logout or account switch out to every
 * listener added through addAccountStateListener. Queries for uid, login state and service tokens
 * pass straight to the chosen source. Each event first resets the uid hash under mAccountLock and
 * only then calls the listeners, so a listener that reads getUidHash sees the reset value.
 */
package com.xiaomi.continuity.identity.account;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.identity.miwear.IdentityMonitorMiwear;
import com.xiaomi.continuity.netbus.utils.PropertyUtils;
import com.xiaomi.continuity.netbus.utils.UIModeUtils;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class AccountModule implements AccountStateListener {
    private static final String TAG = "NetBusAccountModule";

    @NonNull
    private final IMiAccount mMiAccount;
    /**
     * Guarded by synchronizing on the set itself. As a HashSet it ignores duplicate adds and gives
     * no defined delivery order.
     */
    private final Set<AccountStateListener> mAccountStateListeners = new HashSet<>();

    private final Object mAccountLock = new Object(); // 保护mUidHash
    @Nullable
    private byte[] mUidHash;

    private static volatile AccountModule sInstance;

    /**
     * Double-checked locking on the volatile sInstance. Only the call that creates the instance
     * uses the context; later calls ignore it.
     */
    public static AccountModule getInstance(@NonNull Context context) {
        var localInstance = sInstance;
        if (localInstance == null) {
            synchronized (AccountModule.class) {
                localInstance = sInstance;
                if (localInstance == null) {
                    localInstance = new AccountModule(context);
                    sInstance = localInstance;
                }
            }
        }
        return localInstance;
    }

    /**
     * The source is fixed for the life of the singleton. The property read defaults to false, so
     * an unset ro.product.bt_net counts as false.
     */
    private AccountModule(@NonNull Context context) {

        // 在智能眼镜 + 非BT_NET 的场景前提下，使用IdentityMonitorMiwear获取小米账号，其他场景均用MiAccount
        if (UIModeUtils.isGlasses(context.getApplicationContext()) &&
                !PropertyUtils.getSystemPropertyBoolean("ro.product.bt_net", false)) {
            this.mMiAccount = IdentityMonitorMiwear.getInstance(context.getApplicationContext());
        } else {
            this.mMiAccount = new MiAccount(context.getApplicationContext());
        }
        // IMiAccount takes a single listener, so AccountModule does the multiplexing to its own
        // listener set.
        mMiAccount.setAccountStateListener(this);
    }

    private void update() {
        synchronized (mAccountLock) {
            // 账号变化时重置mUidHash
            this.mUidHash = new byte[0];
        }
    }

    public void addAccountStateListener(@NonNull AccountStateListener listener) {
        Objects.requireNonNull(listener);
        synchronized (mAccountStateListeners) {
            mAccountStateListeners.add(listener);
        }
    }

    public @Nullable MiServiceTokenInfo getServiceToken() {
        return mMiAccount.getServiceToken();
    }

    public @Nullable String getUid() {
        return mMiAccount.getUid();
    }

    public @Nullable byte[] getUidHash() {
        synchronized (mAccountLock) {
            return this.mUidHash;
        }
    }

    public boolean isLogin() {
        return mMiAccount.isLogin();
    }

    // AccountStateListener
    @Override
    public void onAccountChange(@NonNull Account from, @NonNull Account to) {
        update();
        // Listeners run while the set's lock is held, so add or remove calls from other threads
        // wait until the dispatch ends.
        synchronized (mAccountStateListeners) {
            for (var listener : mAccountStateListeners) {
                listener.onAccountChange(from, to);
            }
        }
    }

    @Override
    public void onLogin(@NonNull Account to) {
        update();
        synchronized (mAccountStateListeners) {
            for (var listener : mAccountStateListeners) {
                listener.onLogin(to);
            }
        }
    }

    @Override
    public void onLogout(@NonNull Account from) {
        update();
        synchronized (mAccountStateListeners) {
            for (var listener : mAccountStateListeners) {
                listener.onLogout(from);
            }
        }
    }

    public @Nullable MiServiceTokenInfo refreshServiceToken() {
        return mMiAccount.refreshServiceToken();
    }

    public void removeAccountStateListener(@NonNull AccountStateListener listener) {
        Objects.requireNonNull(listener);
        synchronized (mAccountStateListeners) {
            mAccountStateListeners.remove(listener);
        }
    }

}
