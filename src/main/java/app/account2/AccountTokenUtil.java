/*
 * Looks up the first account of one fixed account type and asks AccountManager for its auth token
 * under the "miconnect" service id. TokenPair then splits that token into a service token and a
 * security value. getServiceToken packs those, the account name, the account's "encrypted_user_id"
 * user data and fixed sid and domain values into a MiServiceTokenInfo. isServiceTokenValid checks
 * that the fields a caller needs are filled in. refreshServiceToken drops the cached token first,
 * so the following getServiceToken fetch asks the authenticator again instead of reusing it.
 */
package app.account2;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.ble3.Logger2;

import com.xiaomi.youpin.login.entity.account.MiServiceTokenInfo;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public final class AccountTokenUtil {

    /**
     * Service id written into the sid field of each MiServiceTokenInfo built here.
     */
    private static final String SID = "miconnect";

    // may block for up to five seconds while the auth token is fetched
    @SuppressLint("MissingPermission")
    public static MiServiceTokenInfo getServiceToken(Context context) {
        if (TextUtils.isEmpty("miconnect")) {
            Logger2.d("AccountUtil", "invalid sid");
            return null;
        }

        // With no account this returns null rather than an info object; isServiceTokenValid
        // accepts null and reports false.
        Account account = getLoggedInAccount(context);
        if (account == null) {
            Logger2.e("AccountUtil", "device is not login, get serviceToken failed");
            return null;
        }

        String mUserId = account.name;
        AccountManager accountManager = AccountManager.get(context);
        // Read before the token request; a null value here later makes isServiceTokenValid fail on
        // cUserId.
        String mCUserId = accountManager.getUserData(account, "encrypted_user_id");
        // Activity, callback and handler are all null, so no sign-in screen is started; if the
        // authenticator needs user input it puts a KEY_INTENT in the result bundle instead, which
        // is handled below.
        AccountManagerFuture<Bundle> result = accountManager.getAuthToken(account,
                "miconnect", null, null, null, null);
        String serviceToken = null;
        String sSecurity = null;
        // These defaults survive a failed or thrown request: null token parts, no intent, error
        // code -1.
        boolean mIntentValid = false;
        int ec = -1;
        String em = null;
        Intent intent = null;
        try {
            // Waits at most 5000 ms; a timeout surfaces as OperationCanceledException, lands in
            // the catch below and leaves every default in place.
            Bundle future = result.getResult(5000, TimeUnit.MILLISECONDS);
            String authToken = future.getString(AccountManager.KEY_AUTHTOKEN);
            if (TextUtils.isEmpty(authToken)) {
                // getInt returns 0 when the bundle holds no error code, so ec can be 0 here even
                // though it started at -1.
                ec = future.getInt(AccountManager.KEY_ERROR_CODE);
                em = future.getString(AccountManager.KEY_ERROR_MESSAGE);
                intent = future.getParcelable(AccountManager.KEY_INTENT);
                if (intent != null) {
                    // Only this flag reaches the caller; the intent itself is not stored in the
                    // result.
                    mIntentValid = true;
                    Logger2.d("AccountUtil", "can not get auth token, intent valid, errorCode " + ec + " " + em);
                } else {
                    Logger2.d("AccountUtil", "can not get auth token, intent null, errorCode " + ec + " " + em);
                }
            } else {
                // The token must look like "token,security": "abc,xyz" gives serviceToken "abc"
                // and sSecurity "xyz", and any other shape leaves both null.
                TokenPair parsed = TokenPair.parse(authToken);
                if (parsed != null) {
                    serviceToken = parsed.token;
                    sSecurity = parsed.security;
                } else {
                    Logger2.d("AccountUtil", "can not parse auth token");
                }
            }
        } catch (OperationCanceledException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AuthenticatorException e) {
            e.printStackTrace();
        }

        // The info object is built even after a failed or thrown request, so a non-null return
        // only means an account was found; run isServiceTokenValid before use.
        MiServiceTokenInfo serviceTokenInfo = new MiServiceTokenInfo(0);
        serviceTokenInfo.userId = mUserId;
        serviceTokenInfo.sid = SID;
        serviceTokenInfo.cUserId = mCUserId;
        serviceTokenInfo.serviceToken = serviceToken;
        serviceTokenInfo.ssecurity = sSecurity;
        serviceTokenInfo.timeDiff = 0;
        serviceTokenInfo.domain = ".cloud.example";
        serviceTokenInfo.intentValid = mIntentValid;
        return serviceTokenInfo;
    }

    @SuppressLint("MissingPermission")
    public static Account getLoggedInAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        if (accountManager == null) {
            Logger2.d("AccountUtil", "can not get AccountManager");
            return null;
        }
        // Only the first account of the type is used; with several accounts, the order
        // AccountManager returns decides which one.
        Account[] accountArr = accountManager.getAccountsByType("com.xiaomi");

        if (accountArr.length > 0) {
            return accountArr[0];
        }
        return null;
    }

    // checks that every field a request needs is filled in
    public static boolean isServiceTokenValid(MiServiceTokenInfo serviceTokenInfo) {
        if (serviceTokenInfo == null) {
            Logger2.d("AccountUtil", "check serviceToken info : info is null");
            return false;
        }

        // Checks run in field order and stop at the first empty field, so the log names only that
        // one; sid and domain are not checked.
        if (TextUtils.isEmpty(serviceTokenInfo.userId)) {
            Logger2.d("AccountUtil", "check serviceToken info : userid is empty");
            return false;
        }

        if (TextUtils.isEmpty(serviceTokenInfo.cUserId)) {
            Logger2.d("AccountUtil", "check serviceToken info : cUserid is empty");
            return false;
        }

        if (TextUtils.isEmpty(serviceTokenInfo.serviceToken)) {
            Logger2.d("AccountUtil", "check serviceToken info : service token is empty");
            return false;
        }

        if (TextUtils.isEmpty(serviceTokenInfo.ssecurity)) {
            Logger2.d("AccountUtil", "check serviceToken info : sSecurity is empty");
            return false;
        }

        return true;
    }

    // invalidates the cached token and fetches a new one, check the result before use
    @SuppressLint("MissingPermission")
    public static MiServiceTokenInfo refreshServiceToken(Context context) {
        if (TextUtils.isEmpty("miconnect")) {
            Logger2.d("AccountUtil", "invalid sid");
            return null;
        }

        Account account = getLoggedInAccount(context);
        if (account == null) {
            Logger2.e("AccountUtil", "device is not login, can not refresh serviceToken");
            return null;
        }

        AccountManager accountManager = AccountManager.get(context);
        // peekAuthToken reads only the cache; invalidating that value makes getServiceToken below
        // ask the authenticator for a fresh token instead of the cached one.
        accountManager.invalidateAuthToken("com.xiaomi", accountManager.peekAuthToken(account, "miconnect"));
        // Runs the account lookup again and returns whatever getServiceToken gives, which may
        // still hold empty tokens.
        return getServiceToken(context);
    }
}
