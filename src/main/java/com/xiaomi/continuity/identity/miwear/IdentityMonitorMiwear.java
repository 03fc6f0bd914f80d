/*
 * Tracks which account the paired wearable reports through the AccountManager, and supplies that
 * account and its certificates through IMiAccount and IMiCert. Each synchronous fetch stores a new
 * CompletableFuture, sends an asynchronous request and waits up to mFetchTimeout seconds; the
 * IAccountInfoCallback methods then complete whichever future is stored. When no uid fetch is
 * waiting, onGetUid treats the reply as a state change and posts login, logout or account-change
 * events to the listener through ExecutorHelper. setAccountStateListener registers the callback,
 * does the first uid fetch and starts watching the DEVICE_PROVISIONED global setting, whose
 * changes trigger a uid refresh or a logout. getInstance keeps one lazily created instance for the
 * process.
 */
package com.xiaomi.continuity.identity.miwear;

import android.accounts.Account;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvero.lumi.AccountManager;
import com.jalvero.lumi.IAccountInfoCallback;
import com.xiaomi.continuity.identity.account.AccountStateListener;
import com.xiaomi.continuity.identity.account.IMiAccount;
import com.xiaomi.continuity.identity.account.MiServiceTokenInfo;
import com.xiaomi.continuity.identity.cert.IMiCert;
import com.xiaomi.continuity.netbus.utils.ExecutorHelper;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.util.CommonUtils;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class IdentityMonitorMiwear implements IMiAccount, IMiCert, IAccountInfoCallback {
    private static final String TAG = "IdentityMonitorMiwear";
    private static final Uri BIND_STATUS_CHANGED_NOTIFICATION_URI =
            Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED);
    @NonNull
    private final AccountManager mAccountManager;
    private final Context mContext;
    /**
     * Seconds that each synchronous fetch waits for its callback before it returns null.
     */
    private final Integer mFetchTimeout = 5;
    /**
     * Non-null only while syncFetchUid waits, so onGetUid can tell a reply it asked for from an
     * unsolicited change.
     */
    private CompletableFuture<String> mUidFuture;
    /**
     * Shared by both certificate fetches: onGetSecondClassCert and onGetThirdClassCert each
     * complete whatever future is stored here at that moment.
     */
    private CompletableFuture<String> mCertFuture;
    /**
     * Null means logged out; when set, both the name and the type of the account hold the uid.
     */
    private volatile Account mCurrentAccount;
    private volatile AccountStateListener mAccountStateListener;
    private volatile String mDeviceId;
    private static volatile IdentityMonitorMiwear sInstance = null;

    private IdentityMonitorMiwear(@NonNull Context context) {
        // The application context is kept so that the process-wide instance holds no shorter-lived
        // context.
        mContext = context.getApplicationContext();
        mAccountManager = new AccountManager(mContext);
    }

    /**
     * Notifies the listener of a login with the current account.
     */
    public static void notifyLogin(IdentityMonitorMiwear miwear) {
        // Read once into a local because the volatile field can be cleared by a logout between the
        // null check and the call.
        Account account = miwear.mCurrentAccount;
        if (account != null) {
            miwear.mAccountStateListener.onLogin(account);
        }
    }

    /**
     * Double-checked locking: the unlocked volatile read covers the usual case, and the second
     * read inside the lock stops two threads from both constructing. Only the first caller's
     * context is used; later contexts are ignored.
     */
    public static IdentityMonitorMiwear getInstance(@NonNull Context context) {
        IdentityMonitorMiwear instance = sInstance;
        if (instance == null) {
            synchronized (IdentityMonitorMiwear.class) {
                instance = sInstance;
                if (instance == null) {
                    sInstance = instance = new IdentityMonitorMiwear(context);
                }
            }
        }
        return instance;
    }

    @Override
    @Nullable
    public String getSecondClassCert() {
        return syncFetchSecondClassCert();
    }

    @Override
    @Nullable
    public String getThirdClassCert(String spId) {
        return syncFetchThirdClassCert(spId);
    }

    @Override
    @Nullable
    public String getUid() {
        return mCurrentAccount == null ? null : mCurrentAccount.name;
    }

    @Override
    @Nullable
    public MiServiceTokenInfo getServiceToken() {
        return null;
    }

    @Override
    public boolean isLogin() {
        return mCurrentAccount != null;
    }

    @Override
    @Nullable
    public MiServiceTokenInfo refreshServiceToken() {
        return null;
    }

    @Override
    public void setAccountStateListener(AccountStateListener accountStateListener) {
        Objects.requireNonNull(accountStateListener);
        mAccountStateListener = accountStateListener;
        // The callback is registered before the fetch so that onGetUid can complete mUidFuture.
        mAccountManager.setCallback(this);
        // Blocks the caller for up to mFetchTimeout seconds and sets mCurrentAccount without
        // notifying the listener.
        syncFetchUid();
        ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange);
                Log.d(TAG, "onChange enter, selfChange=" + selfChange + " ,uri = " + uri);
                handleBindStatusChanged();
            }
        };
        // Passing false for notifyForDescendants means only this exact setting URI fires the
        // observer.
        mContext.getContentResolver().registerContentObserver(BIND_STATUS_CHANGED_NOTIFICATION_URI,
                false, observer);
    }

    private void handleBindStatusChanged() {
        if (isBind()) {
            // The result is ignored here; the uid arrives later in onGetUid, where no future is
            // waiting, so it is handled as a state change.
            mAccountManager.getUid();
        } else {
            handleOnLogout();
        }
    }

    private void handleOnLogout() {
        if (mCurrentAccount != null) {
            Log.d(TAG, "onLogout, account=" + mCurrentAccount.name);
            // Captured before the field is cleared, so the posted task still has the account that
            // logged out.
            Account account = mCurrentAccount;
            ExecutorHelper.post(() -> mAccountStateListener.onLogout(account));
            mCurrentAccount = null;
        }
    }

    /**
     * whether bind watch or not
     *
     * @return true/false
     */
    private boolean isBind() {
        return CommonUtils.isSystemSettingEnabled(mContext, BIND_STATUS_CHANGED_NOTIFICATION_URI);
    }

    private boolean isUidValid(String uid) {
        return uid != null && !uid.isEmpty();
    }

    @Nullable
    public String syncFetchSecondClassCert() {
        try {
            String cert = null;
            try {
                // The future is stored before the request is sent, so a fast callback already
                // finds it.
                mCertFuture = new CompletableFuture<>();
                // False means the request could not be sent, so it returns null without waiting;
                // the finally block still clears the field.
                if (!mAccountManager.getSecondClassCert()) {
                    Log.e(TAG, "failed, syncFetchUid");
                    return null;
                }

                // Waits for onGetSecondClassCert, which yields certFile on RES_OK and null
                // otherwise.
                cert = mCertFuture.get(mFetchTimeout, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
                Log.e(TAG, "Timeout waiting for getSecondClassCert");
                // Once the future is cancelled, a late complete call has no effect.
                mCertFuture.cancel(true);
            } catch (Exception e) {
                Log.e(TAG, "Error waiting for getSecondClassCert");
                mCertFuture.cancel(true);
                e.printStackTrace();
            }
            return cert;
        } finally {
            // Runs on every exit, early return included, so callbacks that arrive later with no
            // caller waiting are dropped.
            mCertFuture = null;
        }
    }

    private void syncFetchUid() {
        String uid = null;
        try {
            try {
                mUidFuture = new CompletableFuture<>();
                if (!mAccountManager.getUid()) {
                    Log.e(TAG, "failed, syncFetchUid");
                    return;
                }

                // A failed or timed-out wait leaves uid null, so the earlier account stays as it
                // was.
                uid = mUidFuture.get(mFetchTimeout, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
                Log.e(TAG, "Timeout waiting for syncFetchUid");
                mUidFuture.cancel(true);
            } catch (Exception e) {
                Log.e(TAG, "Error waiting for syncFetchUid");
                mUidFuture.cancel(true);
                e.printStackTrace();
            }
        } finally {
            // Cleared before the account update, so any onGetUid after this point takes the
            // state-change path.
            mUidFuture = null;
        }

        if (isUidValid(uid)) {
            // For example, uid "123" gives Account("123", "123"); a null or empty uid changes
            // nothing.
            mCurrentAccount = new Account(uid, uid);
        }
    }

    @Override
    public void onDeviceConnectStatus(int connected) {
        Log.d(TAG, "onDeviceConnectStatus: connected=" + connected);
    }

    @Override
    public void onGetDeviceId(int error, String deviceId) {
        Log.d(TAG, "onGetDeviceId: result=" + error + ", deviceId=" + deviceId);
        // The device id is stored only on RES_OK; an error keeps the earlier value.
        if (error == AccountManager.RES_OK) mDeviceId = deviceId;
    }

    @Override
    public void onGetSecondClassCert(int error, String certFile) {
        Log.d(TAG, "onGetSecondClassCert: result=" + error + ", response=" + certFile);
        String result = (error == AccountManager.RES_OK) ? certFile : null;
        // Copied to a local because the waiting thread's finally block may set the field to null
        // at any time.
        CompletableFuture<String> certFuture = mCertFuture;
        if (certFuture != null) {
            certFuture.complete(result);
        }
    }

    @Nullable
    public String syncFetchThirdClassCert(String spId) {
        try {
            String cert = null;
            try {
                mCertFuture = new CompletableFuture<>();
                if (!mAccountManager.getThirdClassCert(spId)) {
                    Log.e(TAG, "failed, syncFetchUid");
                    return null;
                }

                // Waits for onGetThirdClassCert to complete the shared mCertFuture for this spId
                // request.
                cert = mCertFuture.get(mFetchTimeout, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
                Log.e(TAG, "Timeout waiting for getThirdClassCert");
                mCertFuture.cancel(true);
            } catch (Exception e) {
                Log.e(TAG, "Error waiting for getThirdClassCert");
                mCertFuture.cancel(true);
                e.printStackTrace();
            }
            return cert;
        } finally {
            mCertFuture = null;
        }
    }

    @Override
    public void onGetThirdClassCert(int error, String certFile) {
        Log.d(TAG, "onGetThirdClassCert: result=" + error + ", response=" + certFile);
        String result = (error == AccountManager.RES_OK) ? certFile : null;
        CompletableFuture<String> certFuture = mCertFuture;
        if (certFuture != null) {
            certFuture.complete(result);
        }
    }

    @Override
    public void onGetUid(int error, String uid) {
        Log.d(TAG, "onGetUid: result=" + error + ", uid=" + uid);
        // update uid result
        CompletableFuture<String> uidFuture = mUidFuture;
        // A waiting fetch takes the reply, and no login, logout or change event is posted for it.
        if (uidFuture != null) {
            String result = (error == AccountManager.RES_OK) ? uid : null;
            uidFuture.complete(result);
            return;
        }

        // service回调或绑定状态刷新回调
        if (!isUidValid(uid)) {
            // A null or empty uid in an unsolicited callback is treated as logged out; this does
            // nothing if no account is set.
            handleOnLogout();
            return;
        }

        if (mCurrentAccount == null) { // 登录回调
            Log.d(TAG, "onLogin, account=" + uid);
            mCurrentAccount = new Account(uid, uid);
            // The task reads mCurrentAccount again when it runs, not the uid seen here.
            ExecutorHelper.post(new LoginNotifyTask(this));
        } else if (!mCurrentAccount.name.equals(uid)) { // 账号切换回调
            Log.d(TAG, "onAccountChange, old account=" + mCurrentAccount.name
                    + ", new account=" + uid);
            Account oldAccount = mCurrentAccount;
            Account newAccount = new Account(uid, uid);
            mCurrentAccount = newAccount;
            ExecutorHelper.post(
                    () -> mAccountStateListener.onAccountChange(oldAccount, newAccount));
        }
    }

    @Override
    public void onServiceStatusChanged(boolean isBind) {
        Log.d(TAG, "onServiceStatusChanged: connected=" + isBind);
        if (isBind) {
            // On reconnect it requests the uid again; the reply is handled in onGetUid.
            mAccountManager.getUid();
        }
    }
}
