/*
 * Keeps this device's key pair and two PEM certificates, called second and third, in a static
 * cache guarded by LOCK and in serialized preference storage guarded by the manager's own monitor.
 * loadOrFetchCerts is the main path: it checks a deep copy of the cache, then the stored copy, and
 * only then requests a new third certificate over the network, writing the first valid set back to
 * both places through saveCerts. A set counts as valid when its third certificate parses, names
 * the current account's uid and the device's hardware hash in its subject, has not expired, and
 * carries the key pair's public key. Account changes clear and reload, and a login triggers a
 * load.
 */
package account.cert;

import android.accounts.Account;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import app.ble3.CryptoUtil;
import app.ble3.DeviceConstants;
import app.ble3.Logger2;
import app.ble3.PrefsStorage;
import app.network.CertFetcher;
import app.network.EncryptedRequestManager;
import app.network.NetworkClient;

import com.ixleria.wifi.aware.StringAppendHelper;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.account.CertPem;
import com.xiaomi.mi_connect_service.account.SolidKeyPair;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;
import com.xiaomi.youpin.login.entity.account.MiServiceTokenInfo;

import identity.MiIdentityManager;

import java.security.Key;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import onetrack.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class CertSavingManager {
    /**
     * Guards the fields of cache: clear, saveCerts, cloneSaving and fetchNewCerts touch them only
     * while holding it, while stored data is guarded by synchronized(this) instead.
     */
    public static final Object LOCK = new Object();
    /**
     * Never replaced; only its three fields are set or nulled, and cloneSaving hands out deep
     * copies so readers do not see later changes.
     */
    public static final CertSaving cache = new CertSaving();

    public static final class CertSaving implements Cloneable {
        public SolidKeyPair keyPair;
        public CertPem secondCert;
        public CertPem thirdCert;

        /**
         * A set with any part null or reporting empty is treated as absent by saveCerts, clone and
         * isSavingValid.
         */
        public final boolean isIncomplete() {
            SolidKeyPair solidKeyPair = this.keyPair;
            return solidKeyPair == null || this.secondCert == null || this.thirdCert == null || solidKeyPair.isEmpty() || this.secondCert.isEmpty() || this.thirdCert.isEmpty();
        }

        @Override
        public final Object clone() throws CloneNotSupportedException {
            // Returns null instead of throwing for an incomplete set, so cloneSaving yields null
            // and the cache check in loadOrFetchCerts fails.
            if (isIncomplete()) {
                return null;
            }
            // super.clone copies field references only, so each part is replaced by its own clone.
            CertSaving clone = (CertSaving) super.clone();
            clone.keyPair = (SolidKeyPair) this.keyPair.clone();
            clone.secondCert = (CertPem) this.secondCert.clone();
            clone.thirdCert = (CertPem) this.thirdCert.clone();
            return clone;
        }
    }

    public static final class Holder {
        public static final CertSavingManager INSTANCE = new CertSavingManager();
    }

    /**
     * Empties the cache under LOCK, then clears every key in the cert_pem_saving preferences under
     * the instance lock.
     */
    public final void clear() {
        synchronized (LOCK) {
            CertSaving saving = cache;
            saving.thirdCert = null;
            saving.secondCert = null;
            saving.keyPair = null;
        }
        synchronized (this) {
            Context context = MyApplication.getContext();
            context.getSharedPreferences("cert_pem_saving", Context.MODE_PRIVATE).edit().clear().apply();
        }
    }

    /**
     * Incomplete input is ignored. The cache receives a fresh SolidKeyPair wrapping the same
     * KeyPair and the argument's own certificate objects; storage then has the three old entries
     * removed before the new ones are written, each step under its own lock.
     */
    public final void saveCerts(CertSaving certSaving) {
        if (certSaving == null || certSaving.isIncomplete()) {
            return;
        }
        KeyPair keyPair = certSaving.keyPair.getKeyPair();
        CertPem secondCert = certSaving.secondCert;
        CertPem thirdCert = certSaving.thirdCert;
        synchronized (LOCK) {
            cache.keyPair = new SolidKeyPair(keyPair);
            cache.secondCert = secondCert;
            cache.thirdCert = thirdCert;
        }
        synchronized (this) {
            Context context = MyApplication.getContext();
            PrefsStorage.removeCertPem(context, "pref_sec_cert");
            PrefsStorage.removeCertPem(context, "pref_third_cert");
            PrefsStorage.removeCertPem(context, "pref_keypair");
        }
        synchronized (this) {
            if (certSaving.isIncomplete()) {
                Logger2.error("CertSavingManager", "save null keyPair/cert2/cert3 err!");
            } else {
                // Each part is written as a serialized object under its own file and key name.
                Context context = MyApplication.getContext();
                PrefsStorage.saveSerialObject(context, "cert_pem_saving", "solidkey.db", "pref_keypair", certSaving.keyPair);
                PrefsStorage.saveSerialObject(context, "cert_pem_saving", "cert2.db", "pref_sec_cert", certSaving.secondCert);
                PrefsStorage.saveSerialObject(context, "cert_pem_saving", "cert3.db", "pref_third_cert", certSaving.thirdCert);
            }
        }
    }

    /**
     * Returns a deep copy of the cache taken under LOCK, or null when the cache is incomplete or
     * cannot be cloned.
     */
    public static CertSaving cloneSaving() {
        CertSaving certSavingClone;
        synchronized (LOCK) {
            if (cache == null) {
                return null;
            }
            try {
                certSavingClone = (CertSaving) cache.clone();
            } catch (CloneNotSupportedException e) {
                Logger2.error("CertSavingManager", "cannot clone saving");
                e.printStackTrace();
                return null;
            }
        }
        return certSavingClone;
    }

    /**
     * Builds a new set for did str and hash str2: it needs a validated network, a service token
     * with a user id, and a second certificate from the cache or the network. It then makes a
     * fresh ECDH key pair, sends a CSR for it, and accepts the returned third certificate only if
     * it is valid now. Any failure returns null; nothing is stored here, the caller saves the
     * result.
     */
    public static CertSaving fetchNewCerts(String str, String str2) {
        Logger2.debug("CertSavingManager", "get New Certs And KeyPair...");
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getContext().getSystemService("connectivity");
        boolean connected;
        if (connectivityManager == null) {
            Logger2.error("NetCommonAPI", "can not get connectivityManager");
            connected = false;
        } else {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (networkCapabilities != null) {
                // NET_CAPABILITY_VALIDATED means the system confirmed internet access on the
                // active network, not just that a link exists.
                connected = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                Logger2.verbose("NetCommonAPI", StringAppendHelper.appendBoolean("isValidate:", connected));
            } else {
                connected = false;
            }
        }
        if (!connected) {
            Logger2.error("CertSavingManager", "can not connect to external net, get cert from network failed");
            return null;
        }
        MiServiceTokenInfo miServiceTokenInfo = AccountModule2.getInstance(MyApplication.getContext()).getServiceToken();
        if (miServiceTokenInfo == null) {
            Logger2.debug("CertSavingManager", "MiServiceToken is null, Request for certificate failed");
            return null;
        }
        String str3 = miServiceTokenInfo.userId;
        if (TextUtils.isEmpty(str3)) {
            Logger2.error("CertSavingManager", "uid is null.");
            return null;
        }
        String fetchSecondClassCert;
        synchronized (LOCK) {
            // A cached second certificate is reused, so only a missing or empty one costs a
            // network request.
            if (cache.secondCert == null || cache.secondCert.isEmpty()) {
                Logger2.debug("CertSavingManager", "get cert2 from net...");
                fetchSecondClassCert = CertFetcher.fetchSecondClassCert(miServiceTokenInfo);
            } else {
                Logger2.debug("CertSavingManager", "cert2 already exits inner");
                fetchSecondClassCert = cache.secondCert.getCertContent();
            }
        }
        if (fetchSecondClassCert == null) {
            Logger2.error("CertSavingManager", "get cert2 from net failed.");
            return null;
        }
        // The key pair is new on each call and the CSR below is built from it, so the returned
        // third certificate belongs to this pair.
        KeyPair keyPairGenerateEcdhKeyPair = CryptoUtil.generateEcdhKeyPair();
        if (keyPairGenerateEcdhKeyPair == null) {
            Logger2.error("CertSavingManager", "generate keyPair error");
            return null;
        }
        int i = DeviceConstants.deviceType;
        String strC = DeviceConstants.getDeviceName(MyApplication.getContext());
        NetworkClient clientHolder = NetworkClient.NetworkClientHolder.INSTANCE.getINSTANCE();
        JSONObject requestBody = new JSONObject();
        // If building the CSR or the body throws, the request is skipped and response stays null.
        boolean bodyReady = true;
        try {
            String csr = CryptoUtil.generateCsr(keyPairGenerateEcdhKeyPair, str3, str, i);
            requestBody.put("did", str);
            requestBody.put("didHash", str2);
            requestBody.put("csr", csr);
            requestBody.put("deviceType", i);
            requestBody.put("devName", strC);
        } catch (Exception e) {
            e.printStackTrace();
            bodyReady = false;
        }
        String response = null;
        if (bodyReady) {
            String thirdCertUrl = UrlUtils.buildCertUrl(MyApplication.getContext(), "/app/appgateway/miot/miconnect_server/MiconnectService/common/getCert");
            Logger2.info("CertUrl", "getMiJiaThirdClassUrl: ".concat(thirdCertUrl == null ? "null" : thirdCertUrl));
            if (!TextUtils.isEmpty(thirdCertUrl)) {
                response = EncryptedRequestManager.Holder.INSTANCE.syncSendRequest(miServiceTokenInfo, thirdCertUrl,
                        "/app/appgateway/miot/miconnect_server/MiconnectService/common/getCert", requestBody.toString(),
                        clientHolder.cookieManager, true);
            } else {
                Logger2.error("NetworkApi", "thirdClass Cert url is null");
            }
        }
        String str4 = null;
        JSONObject responseJson = null;
        // A null or malformed response, or one without result.cert, is caught here and leaves str4
        // null; the certificate checks below then decide the result.
        try {
            responseJson = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (responseJson != null) {
            try {
                str4 = responseJson.getJSONObject("result").getString("cert");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        X509Certificate x509Certificate = CryptoUtil.parseCertificate(str4);
        if (!CryptoUtil.isCertValid(x509Certificate, new Date())) {
            Logger2.error("CertSavingManager", "cert3 invalid.");
            return null;
        }
        // The set is assembled only after the date check; its uid, did hash and key match are not
        // checked here but by isSavingValid in loadOrFetchCerts.
        CertSaving certSaving = new CertSaving();
        certSaving.secondCert = new CertPem(fetchSecondClassCert);
        certSaving.keyPair = new SolidKeyPair(keyPairGenerateEcdhKeyPair);
        certSaving.thirdCert = new CertPem(str4);
        Logger2.debug("CertSavingManager", "get New Certs And KeyPair succeed");
        return certSaving;
    }

    /**
     * Compares the encoded bytes of the certificate's public key with those of the key pair's
     * public key; a null pair or a key that cannot be read gives false. Both keys are logged as
     * hex.
     */
    public static boolean checkKeyPairMatch(X509Certificate x509Certificate, KeyPair keyPair) {
        if (keyPair == null) {
            Logger2.error("CertSavingManager", "thirdCert or KeyPair is null");
            return false;
        }
        Key publicKey = CryptoUtil.getPublicKey(x509Certificate);
        Key publicKey2 = keyPair.getPublic();
        if (publicKey == null || publicKey2 == null) {
            Logger2.error("CertSavingManager", "get pubKey from thirdCert or KeyPair failed");
            return false;
        }
        Logger2.info("CertSavingManager", "pbS from cert: " + PrivacyUtils2.bytesToHexString(publicKey.getEncoded()));
        Logger2.info("CertSavingManager", "permanentPublicKey: " + PrivacyUtils2.bytesToHexString(publicKey2.getEncoded()));
        return Arrays.equals(publicKey.getEncoded(), publicKey2.getEncoded());
    }

    /**
     * Applies its checks in order and stops at the first failure: complete set, parsable third
     * certificate, subject uid equal to the current account name, subject did hash equal to the
     * device hardware hash, unexpired certificate, then matching key pair.
     */
    public static boolean isSavingValid(CertSaving certSaving) {
        if (certSaving == null || certSaving.isIncomplete()) {
            Logger2.error("CertSavingManager", "saving is empty");
            return false;
        }
        X509Certificate x509CertificateParseCertificate = CryptoUtil.parseCertificate(certSaving.thirdCert.getCertContent());
        if (x509CertificateParseCertificate == null) {
            Logger2.error("CertSavingManager", "thirdCert is invalid");
            return false;
        }
        Logger2.debug("k", "get idPair...");
        // the subject name is dot separated: the second part is the uid, the third the did hash
        String[] strArr = {"", ""};
        // Example: a subject name of "CN=dev.100.h1" splits into "CN=dev", "100" and "h1", giving
        // uid "100" and did hash "h1"; with fewer than three parts both stay empty and the uid
        // test fails.
        String name = x509CertificateParseCertificate.getSubjectX500Principal().getName();
        if (name != null) {
            String[] parts = name.split("\\.");
            if (parts != null && parts.length >= 3) {
                strArr[0] = parts[1];
                strArr[1] = parts[2];
            }
        }
        String str = strArr[0];
        String str2 = strArr[1];
        if (TextUtils.isEmpty(str)) {
            Logger2.info("CertSavingManager", "CertUid is null");
            return false;
        }
        AccountTracker tracker = AccountModule2.getInstance(MyApplication.getContext());
        String uid;
        // With no account signed in uid is null, and equals on a non-empty string returns false,
        // so no saved set is valid while logged out.
        if (tracker.account == null) {
            uid = null;
        } else {
            uid = tracker.account.name;
        }
        if (!str.equals(uid)) {
            Logger2.info("CertSavingManager", "CertUid %s does not match current uid %s", str, uid);
            return false;
        }
        if (TextUtils.isEmpty(str2)) {
            Logger2.info("CertSavingManager", "CertDidHash is null");
            return false;
        }
        String did = new String(MiIdentityManager.SingletonHolder.instance.identityStore.getIdentityInfo().getHardwareHash());
        if (!str2.equals(did)) {
            Logger2.info("CertSavingManager", "CertDidHash %s does not match current did %s", str2, did);
            return false;
        }
        if (!CryptoUtil.isCertValid(x509CertificateParseCertificate, new Date())) {
            Logger2.info("CertSavingManager", "Third Cert is expired");
            return false;
        }
        if (checkKeyPairMatch(x509CertificateParseCertificate, certSaving.keyPair.getKeyPair())) {
            return true;
        }
        Logger2.info("CertSavingManager", "Third cert and keypair is not matched");
        return false;
    }

    /**
     * Tries three sources in turn and stops at the first valid one: a copy of the cache, the
     * stored copy, then the network. A valid cache or stored set is also passed to saveCerts,
     * which rewrites both cache and storage; a failed network fetch leaves both as they were.
     */
    public final void loadOrFetchCerts(String did, String didHash) {
        Logger2.debug("CertSavingManager", "get Cert2 and Cert3 and KeyPair from cache...");
        CertSaving saving;
        boolean cacheValid;
        synchronized (LOCK) {
            // cloneSaving takes LOCK again on the same thread; Java monitors are reentrant, so
            // this does not block.
            saving = cloneSaving();
            // The check reads a copy of the cache taken under LOCK, so no field can change while
            // it runs or afterwards.
            cacheValid = isSavingValid(saving);
        }
        if (!cacheValid) {
            synchronized (this) {
                // Stored parts are read under the instance lock so the reads do not interleave
                // with saveCerts or clear writing storage.
                saving = new CertSaving();
                Context context = MyApplication.getContext();
                saving.keyPair = (SolidKeyPair) PrefsStorage.getSerialObject(context, "cert_pem_saving", "solidkey.db", "pref_keypair");
                saving.secondCert = (CertPem) PrefsStorage.getSerialObject(context, "cert_pem_saving", "cert2.db", "pref_sec_cert");
                saving.thirdCert = (CertPem) PrefsStorage.getSerialObject(context, "cert_pem_saving", "cert3.db", "pref_third_cert");
            }
            Logger2.debug("CertSavingManager", "get Cert2 and Cert3 and KeyPair from shared preferences...");
            if (!isSavingValid(saving)) {
                saving = null;
            }
        }
        if (saving != null) {
            saveCerts(saving);
            return;
        }
        Logger2.debug("CertSavingManager", "saving is null, begin get certs from Net...");
        CertSaving certSavingFetchNewCerts = fetchNewCerts(did, didHash);
        if (isSavingValid(certSavingFetchNewCerts)) {
            Logger2.debug("CertSavingManager", "get certs from Net succeed, begin update...");
            saveCerts(certSavingFetchNewCerts);
        }
    }

    /**
     * Runs on a worker thread because a reload can reach fetchNewCerts and block on network
     * requests. Equal account names on both sides is a no-op; logout (old set, new null) clears;
     * any non-null new account, including a first login from null, clears and reloads. Both null
     * does nothing.
     */
    @WorkerThread
    public final void onAccountChanged(Account oldAccount, Account newAccount, String did, String didHash) {
        if (oldAccount != null && newAccount != null) {
            if (TextUtils.equals(oldAccount.name, newAccount.name)) {
                Logger2.info("CertSavingManager", "the account is not change actually:oldAccount:" + oldAccount + ",new Account:" + newAccount);
                return;
            }
        }
        if (oldAccount != null && newAccount == null) {
            Logger2.debug("CertSavingManager", "clear all data because new Account is null");
            clear();
        } else if (newAccount != null) {
            Logger2.debug("CertSavingManager", "account has changed and regained all data");
            clear();
            loadOrFetchCerts(did, didHash);
        }
    }

    /**
     * Loads or fetches only when both did and didHash are non-empty. The log shows did cut to half
     * its length plus one: a 10-character did logs its first 6 characters, while an empty or null
     * did is logged as is.
     */
    @WorkerThread
    public final void queryOnLogin(String did, String didHash) {
        Logger2.debug("CertSavingManager", "queryWhenLogin mijiaDid %s, didHash %s", TextUtils.isEmpty(did) ? did : did.substring(0, (did.length() / 2) + 1), didHash);
        if (TextUtils.isEmpty(did) || TextUtils.isEmpty(didHash)) {
            Logger2.error("CertSavingManager", "did or didHash is null: err!");
        } else {
            loadOrFetchCerts(did, didHash);
        }
    }
}
