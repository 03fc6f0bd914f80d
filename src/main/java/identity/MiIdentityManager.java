/*
 * Central identity service, used as a single instance through SingletonHolder. init builds the
 * identity store, the verified-device manager and the session manager, reloads stored endpoints,
 * hooks account changes, and posts MSG_INIT to a dedicated looper whose MessageHandler drives
 * CertSavingManager. Those three fields stay null until init runs, so most methods need init
 * first; key accessors also need keyPair, which this class only reads. The handshake helpers
 * combine CryptoUtils ECDH with HMAC-SHA512. verifyDevice settles an endpoint's VerifyStatus from
 * the account state, the first id-hash byte, cached and database statuses, and network checks with
 * timed retries.
 */
package identity;

import android.accounts.Account;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.protobuf.ByteString;
import com.xiaomi.mi_connect_service.EndPointStore;
import com.xiaomi.mi_connect_service.StoreLoadTask;
import com.xiaomi.mi_connect_service.LocalAppServerHolder;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.ScanStateListener;
import com.xiaomi.mi_connect_service.constant.MiIdentityEnum;
import com.xiaomi.mi_connect_service.constant.PriorityTableInit;
import com.xiaomi.mi_connect_service.identity.MiIdentityInfo;
import com.xiaomi.mi_connect_service.persistence.db.MyDatabase;
import com.xiaomi.mi_connect_service.proto.onMiIdentityChangeProto;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;

import account.cert.AccountModule2;
import account.cert.AccountTracker;
import account.cert.CertSavingManager;
import app.remote.LocalAppClient;
import app.remote.RemoteAppClient;
import app.endpoint2.EndPointEntity;
import repository.DbRepository;
import app.remote2.LocalAppServer;
import app.remote2.RemoteAppServer;
import app.ble3.ByteUtils;
import app.ble3.CryptoUtil;
import app.ble3.Logger2;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.Key;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;

/**
 * Identity manager.
 */
public final class MiIdentityManager implements ScanStateListener {
    /**
     * Code of the first message handled on the looper; codes 1 to 3 appear as plain literals in
     * MessageHandler.
     */
    public static final int MSG_INIT = 0;
    public KeyPair keyPair;
    public VerifiedDeviceManager verifiedDevices;
    public MiIdentityStore identityStore;
    public MiIdentitySessionManager sessionManager;
    @Nullable
    public IdentityChangeListener callback = null;

    /**
     * Created and started in the constructor, so handler can accept messages before init;
     * discovery sessions also run their handlers on this looper.
     */
    public final HandlerThread looperThread;
    public final Handler handler;
    /**
     * Guards init so its body runs at most once, even when called from several threads.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Released by MessageHandler after MSG_INIT is processed, whether or not an account is logged
     * in, so callers can wait for that first message to finish.
     */
    public final CountDownLatch initLatch = new CountDownLatch(1);

    public MiIdentityManager() {
        looperThread = new HandlerThread("Identity_Looper");
        looperThread.start();
        handler = new Handler(looperThread.getLooper(), new MessageHandler());
    }

    /**
     * Only the first caller flips initialized and runs the body; later calls return at once, even
     * while the first is still in progress.
     */
    public final void init() {
        if (initialized.compareAndSet(false, true)) {
            Logger2.debug("e", "MiIdentity init start: ACCOUNT_VERIFY %s", String.valueOf(true));
            new Thread(new BackgroundTask(this, 0)).start();
            Context context = MyApplication.getContext();

            // A null result from getIdentityInfo is only logged; init does not stop and still
            // builds the other managers.
            MiIdentityStore store = new MiIdentityStore();
            store.identityInfo = null;
            identityStore = store;
            Logger2.info("MiIdentityStore", "MiIdentityStore init");
            if (store.getIdentityInfo() == null) {
                Logger2.error("MiIdentityStore", "MiIdentityStore is not available.");
            }

            verifiedDevices = new VerifiedDeviceManager(context, this);
            // The session manager keeps a back reference to this manager in store. createSession
            // hands it to handshake sessions as their key helper and to discovery sessions as
            // their identity.
            sessionManager = new MiIdentitySessionManager();
            sessionManager.sessions = new HashMap<>();
            sessionManager.store = this;
            // with the identity loaded, the endpoints stored under its account hash come back into the store
            EndPointStore endPointStore = EndPointStore.InstanceHolder.instance;
            endPointStore.executor.execute(new StoreLoadTask(endPointStore, context));

            // Installed before MSG_INIT is posted, and replaces any callback the tracker already
            // held.
            AccountTracker tracker = AccountModule2.getInstance(context);
            AccountChangeListener listener = new AccountChangeListener(this);
            tracker.callback = listener;

            // Posting at the front makes MSG_INIT the first message handled on the identity
            // looper, ahead of anything already queued.
            Message initMessage = handler.obtainMessage(MSG_INIT);
            handler.sendMessageAtFrontOfQueue(initMessage);
        }
    }

    /**
     * Runs on the caller's thread. It drops the cached identity info and reads it again, then
     * builds a new VerifiedDeviceManager, so verify results held by the old one are no longer
     * used. It then blanks the extra and tag data of each stored endpoint, remote server and
     * remote client whose version or flags pass isValidType.
     */
    public final void reloadIdentity() {
        Logger2.debug("e", "reloadIdentity enter");
        identityStore.identityInfo = null;
        identityStore.getIdentityInfo();
        verifiedDevices = new VerifiedDeviceManager(MyApplication.getContext(), this);
        EndPointStore endPointStore = EndPointStore.InstanceHolder.instance;
        Context context = MyApplication.getContext();
        for (EndPointEntity endPoint : (Collection<EndPointEntity>) endPointStore.endPoints.values()) {
            if (PriorityTableInit.isValidType(endPoint.version)) {
                endPoint.extra = new byte[0];
                endPoint.tag = null;
            }
        }
        DbRepository dbRepository = DbRepository.getInstance(MyDatabase.getInstance(context));
        try {
            // Each refreshEndpointLTK call has its own try, so a SQLiteException on the first
            // still lets the second run.
            dbRepository.database.endPointDao().refreshEndpointLTK(1);
        } catch (SQLiteException e) {
            Logger2.exception("DBRepository", e.getMessage(), e);
            e.printStackTrace();
        }
        try {
            dbRepository.database.endPointDao().refreshEndpointLTK(2);
        } catch (SQLiteException e) {
            Logger2.exception("DBRepository", e.getMessage(), e);
            e.printStackTrace();
        }

        MiConnectService am = MiConnectService.instance;
        // Without a running MiConnectService the app-level clients and servers are left untouched;
        // only the endpoints and the database were refreshed.
        if (am != null) {
            for (LocalAppClient remoteClient : am.clientApps) {
                for (RemoteAppServer remoteServer : remoteClient.remoteServers) {
                    if (remoteServer.commonInfo != null &&
                            PriorityTableInit.isValidType(remoteServer.commonInfo.flags)) {
                        RemoteAppServer.CommonInfo info = remoteServer.commonInfo;
                        // CommonInfo is replaced, not edited. idHash, address and extraData carry
                        // over, the second field becomes an empty array, the third null and the
                        // int field 0.
                        remoteServer.commonInfo = new RemoteAppServer.CommonInfo(info.idHash, new byte[0], null,
                                info.address, 0, info.extraData);
                        Logger2.warn("RemoteAppServer", "endPointCommonInfo 7 id " +
                                (info.idHash == null ? "null" : new String(info.idHash)) + " uid "
                                + (info.extraData == null ? "null" :
                                PrivacyUtils2.bytesToHexString(info.extraData)));
                    }
                }
            }
            for (LocalAppServer server : (List<LocalAppServer>) LocalAppServerHolder.getInstance().serverListView) {
                // Iteration holds the remoteClients lock, so it does not interleave with other
                // code synchronizing on the same list.
                synchronized (server.remoteClients) {
                    for (RemoteAppClient remoteClient : server.remoteClients) {
                        if (remoteClient.endPointInfo != null &&
                                PriorityTableInit.isValidType(remoteClient.endPointInfo.flags)) {
                            RemoteAppClient.DeviceInfo2 info = remoteClient.endPointInfo;
                            // Same pattern as the server info: clientId, name, idHash, isPaired
                            // and deviceType are kept. The third field becomes an empty array, the
                            // fourth null and the int 0.
                            remoteClient.endPointInfo = new RemoteAppClient.DeviceInfo2(
                                    info.clientId, info.name, new byte[0], null, info.idHash,
                                    info.isPaired, 0, info.deviceType);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when a session was stored under this id; a null or unknown id is logged
     * and gives false. A discovery session must be destroyed with the id of the returned session,
     * not the id passed to createSession.
     */
    public final boolean destroySession(@Nullable UUID sessionId) {
        boolean destroyed = false;
        if (sessionId == null) {
            Logger2.error("e", "destroySession: sessionId is null");
            return false;
        }
        MiIdentitySessionManager manager = sessionManager;
        Logger2.debug("MiIdentitySessionManager", "destroySession: %s", sessionId);
        if (manager.sessions.remove(sessionId) == null) {
            Logger2.error("MiIdentitySessionManager", "destroy a not existing session %s", sessionId);
        } else {
            destroyed = true;
        }
        return destroyed;
    }

    public final byte[] getIdHash2() {
        return identityStore.getIdentityInfo().getIdHash();
    }

    public final byte[] getIdHash() {
        return getIdHash2();
    }

    /**
     * Never returns null: a missing account hash becomes an empty array.
     */
    public final byte[] getAccountHash() {
        byte[] hash = identityStore.getIdentityInfo().getMiAccountHash();
        return hash != null ? hash : new byte[0];
    }

    public final byte[] getShortIdHash2() {
        return identityStore.getIdentityInfo().getShortIdHash();
    }

    /**
     * Null until keyPair is set; the logged flag shows whether init had already run.
     */
    @Nullable
    public final PublicKey getPublicKeyInWrapper() {
        KeyPair pair = keyPair;
        if (pair == null) {
            Logger2.error("e", "getPublicKeyInWrapper: Key pair is null, is init %s", String.valueOf(initialized.get()));
            return null;
        }
        return pair.getPublic();
    }

    /**
     * Standard encoding of the public key, the X.509 form that CryptoUtils.ecdhSecret parses on
     * the peer side; null when no key pair exists.
     */
    @Nullable
    public final byte[] getPublicKey() {
        PublicKey key = getPublicKeyInWrapper();
        return key == null ? null : key.getEncoded();
    }

    /**
     * Returns the PKCS#8 encoding of the local private key, the form ecdhSecret expects for its
     * local key. Null when keyPair or its private key is missing.
     */
    @Nullable
    public final byte[] getPrivateKeyBytes() {
        KeyPair pair = keyPair;
        Key privateKey;
        if (pair == null) {
            Logger2.error("e", "getPrivateKeyInWrapper: Key pair is null, is init %s", String.valueOf(initialized.get()));
            privateKey = null;
        } else {
            privateKey = pair.getPrivate();
        }

        if (privateKey == null) {
            Logger2.error("e", "privateKey is empty");
            return null;
        }

        return privateKey.getEncoded();
    }

    /**
     * A null id returns null before the type is examined. HANDSHAKE stores the new session under
     * the caller's id. DISCOVER ignores that id and stores the session under a fresh random UUID,
     * which the final getSession uses, so callers must read the id from the returned session. Any
     * other type is logged and yields null.
     */
    public final BaseSession createSession(UUID sessionId, MiIdentityEnum.SessionType sessionType, MiIdentityEnum.VerifyType verifyType) {
        if (sessionId == null) {
            Logger2.error("e", "createSession: sessionId is null");
            return null;
        }
        switch (sessionType) {
            case HANDSHAKE: {
                MiIdentitySessionManager manager = sessionManager;
                HandShakeSession session = new HandShakeSession(sessionId, verifyType);
                session.keyHelper = manager.store;
                session.params = new SessionKeys();
                session.certManager = CertSavingManager.Holder.INSTANCE;
                Logger2.info("MiIdentitySessionManager", "createHandShakeSession %s", sessionId);
                manager.sessions.put(sessionId, session);
                break;
            }
            case DISCOVER: {
                MiIdentitySessionManager manager = sessionManager;
                MiIdentityManager owner = manager.store;
                UUID discoverId = UUID.randomUUID();
                DiscoverySession2 session = new DiscoverySession2(discoverId, verifyType);
                session.identity = owner;
                Looper looper = owner.looperThread.getLooper();
                // The session is its own Handler callback on the identity looper, so its messages
                // are handled on the same thread as MessageHandler.
                session.handler = new Handler(looper, session);
                session.listener = null;
                Logger2.info("MiIdentitySessionManager", "createDiscoverySession %s", discoverId);
                manager.sessions.put(discoverId, session);
                sessionId = discoverId;
                break;
            }
            default:
                Logger2.error("e", "Invalid session type %d", sessionType.getCode());
                return null;
        }

        return sessionManager.getSession(sessionId);
    }

    /**
     * ECDH through the provider in CryptoUtil.bcProvider, returning a SecretKey of algorithm ECDH
     * or null. Failures in getInstance, init or doPhase are printed. When only getInstance
     * succeeded, generateSecret still runs, throws and is printed too, so any failure ends as
     * null.
     */
    @Nullable
    public final SecretKey deriveSharedSecret(PublicKey peerPublicKey) {
        KeyPair pair = keyPair;
        SecretKey sharedKey = null;
        PrivateKey privateKey;
        if (pair == null) {
            Logger2.error("e", "getPrivateKeyInWrapper: Key pair is null, is init %s", String.valueOf(initialized.get()));
            privateKey = null;
        } else {
            privateKey = pair.getPrivate();
        }
        if (privateKey == null) {
            Logger2.error("e", "Private key does not exist");
            return null;
        }

        KeyAgreement keyAgreement = null;
        try {
            try {
                keyAgreement = KeyAgreement.getInstance("ECDH", CryptoUtil.bcProvider);
                keyAgreement.init(privateKey);
                keyAgreement.doPhase(peerPublicKey, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (keyAgreement != null) {
                try {
                    sharedKey = keyAgreement.generateSecret("ECDH");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Logger2.error("e", "Cannot create shared key from given info");
        }
        return sharedKey;
    }

    /**
     * b picks the peer key: true uses peerVerifyForAccountMacStepBytes, false uses
     * peerPublicKeyBytes. The ECDH secret with the local private key is HMAC-SHA512'd under a
     * fixed 16-byte key to give a 64-byte MAC key. That key then signs "MiConnect" followed by
     * salt and peerId, so salt and peerId must be non-null.
     */
    public final byte[] buildAccountMac(boolean b, byte[] salt, byte[] peerId, byte[] peerPublicKeyBytes, byte[] peerVerifyForAccountMacStepBytes) {
        byte[] accountMacKey = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] stepWord = "MiConnect".getBytes();
        byte[] localPrivateKeyBytes = getPrivateKeyBytes();

        byte[] peer;
        if (b) {
            peer = CryptoUtils.ecdhSecret(peerVerifyForAccountMacStepBytes, localPrivateKeyBytes);
        } else {
            peer = CryptoUtils.ecdhSecret(peerPublicKeyBytes, localPrivateKeyBytes);
        }
        byte[] keyGenHash = CryptoUtils.hmacSha512(accountMacKey, peer);
        // Example: the 9 bytes of "MiConnect", an 8-byte salt and a 16-byte peerId give a 33-byte
        // buffer, with salt at offset 9 and peerId at offset 17; the MAC over it is 64 bytes.
        byte[] data = new byte[stepWord.length + salt.length + peerId.length];

        System.arraycopy(stepWord, 0, data, 0, stepWord.length);
        System.arraycopy(salt, 0, data, stepWord.length, salt.length);
        System.arraycopy(peerId, 0, data, stepWord.length + salt.length, peerId.length);

        byte[] accountMAC = CryptoUtils.hmacSha512(keyGenHash, data);
        return accountMAC;
    }

    /**
     * Unlike buildAccountMac, the raw ECDH secret is used directly as the HMAC key. b only picks
     * which peer key feeds ECDH. The hashed data always holds peerKey, peerVerifyHashStepBytes,
     * salt and peerId in that order, so peerKey, the step bytes and peerId must all be non-null.
     */
    public final byte[] buildVerifyHash(boolean b, byte[] salt, byte[] peerId, byte[] peerKey, byte[] peerVerifyHashStepBytes) {
        // A null salt is replaced by eight zero bytes, which still take eight positions in the
        // hashed data.
        if (salt == null)
            salt = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};

        byte[] secret, localPrivateKeyBytes = getPrivateKeyBytes();
        if (b) {
            secret = CryptoUtils.ecdhSecret(peerVerifyHashStepBytes, localPrivateKeyBytes);
        } else {
            secret = CryptoUtils.ecdhSecret(peerKey, localPrivateKeyBytes);
        }

        byte[] data = new byte[peerKey.length + peerVerifyHashStepBytes.length + salt.length + peerId.length];

        System.arraycopy(peerKey, 0, data, 0, peerKey.length);

        // Example: a 91-byte peerKey, 91 step bytes, an 8-byte salt and a 16-byte peerId give
        // offsets 91, 182 and 190 and a 206-byte buffer.
        int offset = peerKey.length;
        System.arraycopy(peerVerifyHashStepBytes, 0, data, offset, peerVerifyHashStepBytes.length);
        int offset2 = offset + peerVerifyHashStepBytes.length;
        System.arraycopy(salt, 0, data, offset2, salt.length);
        int offset3 = offset2 + salt.length;
        System.arraycopy(peerId, 0, data, offset3, peerId.length);

        byte[] encKey = CryptoUtils.hmacSha512(secret, data);
        return encKey;
    }

    /**
     * Writes the new status through VerifiedDeviceManager and returns the status it replaced,
     * logging the id hash in hex.
     */
    public final MiIdentityEnum.VerifyStatus updateVerifyStatus(byte[] idHash, MiIdentityEnum.VerifyStatus status) {
        MiIdentityEnum.VerifyStatus oldStatus = verifiedDevices.updateStatus(idHash, status);

        Logger2.warn("e", "updateVerify: %s, old %s, new %s.", PrivacyUtils2.bytesToHexString(idHash), oldStatus, status);

        return oldStatus;
    }

    /**
     * Never returns null; pending marks a status that differs from the one cached when the call
     * began. A null hash gives NOT_VERIFIED, not pending, with nothing stored. A logged-out device
     * stores NOT_VERIFIED, and a first byte that differs from the local short id hash stores
     * VERIFIED_FAILED. Otherwise NO_WAIT returns the cached status, and BLOCKING may query the
     * database and network on the calling thread.
     */
    @NonNull
    public final VerifiedDeviceManager.VerifyResult verifyDevice(@Nullable byte[] endpointIdHash,
                                                                 MiIdentityEnum.VerifyStrategy strategy) {
        byte[] localAddress;
        if (endpointIdHash == null) {
            Logger2.error("e", "endpointIdHash is empty");
            VerifiedDeviceManager.VerifyResult result = new VerifiedDeviceManager.VerifyResult();
            result.status = MiIdentityEnum.VerifyStatus.NOT_VERIFIED;
            result.pending = false;
            return result;
        }
        Logger2.warn("e", "verifyDevice: %s", new String(endpointIdHash));

        VerifiedDeviceManager.VerifyResult result = new VerifiedDeviceManager.VerifyResult();
        boolean pending = false;
        result.pending = pending;
        MiIdentityEnum.VerifyStatus cachedStatus = verifiedDevices.lookupStatus(endpointIdHash).status;
        if (!AccountModule2.getInstance(MyApplication.getContext()).hasAccount()) {
            Logger2.info("e", "current device is not login, can not verify");

            MiIdentityEnum.VerifyStatus verifyResult = MiIdentityEnum.VerifyStatus.NOT_VERIFIED;
            result.status = verifyResult;
            pending = verifyResult != cachedStatus;
            result.pending = pending;

            verifiedDevices.updateStatus(endpointIdHash, verifyResult);
            return result;
        }
        localAddress = getShortIdHash2();
        // Only the first byte is compared, so both hashes must be at least one byte long. Example:
        // an endpoint hash starting 0x41 against a local short hash starting 0x42 ends as
        // VERIFIED_FAILED.
        if (endpointIdHash[0] != localAddress[0]) {
            Logger2.info("e", "endpointIdHash %s not match local %s", new String(endpointIdHash), new String(localAddress));

            MiIdentityEnum.VerifyStatus verifyResult = MiIdentityEnum.VerifyStatus.VERIFIED_FAILED;
            result.status = verifyResult;
            pending = verifyResult != cachedStatus;
            result.pending = pending;

            verifiedDevices.updateStatus(endpointIdHash, verifyResult);
            return result;
        } else {
            switch (strategy) {
                case NO_WAIT:
                    result.status = cachedStatus;
                    return result;
                case BLOCKING: {
                    VerifiedDeviceManager devices = verifiedDevices;
                    VerifiedDeviceManager.VerifyResult cached = devices.lookupStatus(endpointIdHash);
                    // Bytes 1 and 2 form the text sent to AccountModule2.verifyDevice. copyOfRange
                    // zero-fills positions past the end when the hash is shorter than three bytes.
                    byte[] prefix = Arrays.copyOfRange(endpointIdHash, 1, 3);
                    Logger2.debug("VerifiedDeviceManager", "VerifyDevice idHash = %s, cached status = %s",
                            new String(endpointIdHash), cached.status.getDescription());
                    VerifiedDeviceManager.VerifyResult verified = new VerifiedDeviceManager.VerifyResult();
                    ConcurrentHashMap<BigInteger, MiIdentityEnum.VerifyStatus> statusCache = devices.idHashStatuses;
                    ConcurrentHashMap<BigInteger, Pair<Long, Integer>> failedRecords = devices.attempts;
                    // Dispatch is on the declaration order of VerifyStatus, so reordering that
                    // enum changes which branch runs. Ordinals 0 and 1 are re-evaluated, 2 is kept
                    // as is, and 3 goes through the failed-retry schedule. Any other ordinal
                    // becomes VERIFIED_UNKNOWN.
                    switch (cached.status.ordinal()) {
                        case 0:
                        case 1: {
                            MiIdentityEnum.VerifyStatus status;
                            byte[] lookupHash = endpointIdHash;
                            // Hashes under three bytes skip the database and count as
                            // VERIFIED_UNKNOWN. Exactly three bytes are looked up as is, and
                            // longer ones after ByteUtils.ensureThreeBytes; keyStatuses is keyed
                            // by the BigInteger of those bytes.
                            if (endpointIdHash.length < 3) {
                                status = MiIdentityEnum.VerifyStatus.VERIFIED_UNKNOWN;
                                Logger2.debug("VerifiedDeviceManager", "endpointIdHash is empty or too short");
                            } else {
                                if (endpointIdHash.length > 3) {
                                    lookupHash = ByteUtils.ensureThreeBytes(endpointIdHash);
                                }
                                status = devices.keyStatuses.get(new BigInteger(lookupHash));
                                if (status == null) {
                                    status = MiIdentityEnum.VerifyStatus.VERIFIED_UNKNOWN;
                                }
                                Logger2.debug("VerifiedDeviceManager",
                                        "VerifyDevice from database, idHash = %s, result = %s", new String(lookupHash),
                                        status.getDescription());
                            }
                            // Only a database VERIFIED_SUCCEED avoids the network call; every
                            // other outcome, the short-hash case included, asks AccountModule2
                            // with the two-byte prefix.
                            if (status == MiIdentityEnum.VerifyStatus.VERIFIED_SUCCEED) {
                                verified.status = status;
                            } else {
                                verified.status = AccountModule2.verifyDevice(new String(prefix, Charset.defaultCharset()));
                            }
                            // The status cache is keyed by the BigInteger of the full endpoint
                            // hash.
                            statusCache.put(new BigInteger(endpointIdHash), verified.status);
                            verified.pending = cached.status != verified.status;
                            Logger2.debug("VerifiedDeviceManager", "VerifyDevice idHash = %s, new status '%s'",
                                    new String(endpointIdHash), verified.status.getDescription());
                            // A failure record starts at (now, 0) only once. An existing record
                            // keeps its time and count, so repeated failures here do not reset the
                            // retry schedule.
                            if (verified.status == MiIdentityEnum.VerifyStatus.VERIFIED_FAILED
                                    && !failedRecords.containsKey(new BigInteger(endpointIdHash))) {
                                failedRecords.put(new BigInteger(endpointIdHash), new Pair<>(System.currentTimeMillis(), 0));
                            }
                            break;
                        }
                        // Retry schedule for a recorded failure: counts 0 to 5 wait
                        // timeoutsMillis[attempts], counts 6 to 35 wait one day, and counts above
                        // 35 stop asking the network. Example: a record (t, 2) is retried once
                        // timeoutsMillis[2] has passed since t. A failure then stores (now, 3), a
                        // success removes the record and caches VERIFIED_SUCCEED, and any other
                        // answer keeps the cached status.
                        case 3: {
                            String prefixText = new String(prefix, Charset.defaultCharset());
                            BigInteger idKey = new BigInteger(endpointIdHash);
                            verified = new VerifiedDeviceManager.VerifyResult();
                            if (failedRecords.containsKey(idKey)) {
                                Pair<Long, Integer> record = failedRecords.get(idKey);
                                long lastAttempt = record.first;
                                int attempts = record.second;
                                long interval;
                                if (attempts < 6) {
                                    interval = VerifiedDeviceManager.timeoutsMillis[attempts];
                                } else {
                                    if (attempts > 35) {
                                        verified.status = cached.status;
                                        verified.pending = false;
                                        // This break leaves the inner switch and skips the pending
                                        // logic below; the outer result still compares against the
                                        // starting status.
                                        break;
                                    }
                                    interval = 86400000L;
                                }
                                if (System.currentTimeMillis() - lastAttempt >= interval) {
                                    MiIdentityEnum.VerifyStatus status = AccountModule2.verifyDevice(prefixText);
                                    verified.status = status;
                                    int nextAttempts = attempts + 1;
                                    if (status == MiIdentityEnum.VerifyStatus.VERIFIED_FAILED) {
                                        Logger2.info("VerifiedDeviceManager",
                                                new String(idKey.toByteArray()) + "has verify from net " + nextAttempts
                                                        + " times, verify failed");
                                        failedRecords.put(idKey, new Pair<>(System.currentTimeMillis(), nextAttempts));
                                    } else if (status == MiIdentityEnum.VerifyStatus.VERIFIED_SUCCEED) {
                                        failedRecords.remove(idKey);
                                        Logger2.info("VerifiedDeviceManager",
                                                new String(idKey.toByteArray()) + "has verify from net " + nextAttempts
                                                        + " times, verify success");
                                        statusCache.put(idKey, verified.status);
                                    } else {
                                        // Neither failed nor succeeded: the network answer is
                                        // dropped and the record stays unchanged.
                                        verified.status = cached.status;
                                    }
                                } else {
                                    verified.status = cached.status;
                                }
                            } else {
                                // Without a record this branch makes no network call, so the
                                // cached status stays until something else changes it.
                                Logger2.error("VerifiedDeviceManager", "endpoint has verified failed is not record");
                                verified.status = cached.status;
                            }
                            // Inside this branch pending is set only on success; the outer result
                            // recomputes it anyway.
                            boolean changed = verified.status == MiIdentityEnum.VerifyStatus.VERIFIED_SUCCEED;
                            verified.pending = changed;
                            if (changed) {
                                Logger2.debug("VerifiedDeviceManager", "Device %s has new status '%s'",
                                        new String(idKey.toByteArray()), verified.status.getDescription());
                            }
                            break;
                        }
                        case 2:
                            verified.status = cached.status;
                            break;
                        default:
                            verified.status = MiIdentityEnum.VerifyStatus.VERIFIED_UNKNOWN;
                            Logger2.error("VerifiedDeviceManager", "Bad status %s", cached.status.getDescription());
                            break;
                    }
                    // pending is recomputed against the status read at the start of the call, not
                    // the second lookup inside BLOCKING. This path writes idHashStatuses directly
                    // instead of going through updateStatus.
                    result.status = verified.status;
                    pending = result.status != cachedStatus;
                    result.pending = pending;
                    return result;
                }
                default:
                    Logger2.error("e", "Unrecognised strategy %s", strategy.getDescription());
                    result.status = MiIdentityEnum.VerifyStatus.NOT_VERIFIED;
                    return result;
            }
        }
    }

    /**
     * Asks the current identity info to check the hash, separate from the verifiedDevices cache
     * that verifyDevice uses; without identity info the answer is NOT_VERIFIED.
     */
    public final MiIdentityEnum.VerifyStatus getVerifyStatus(byte[] endpointIdHash) {
        MiIdentityInfo idInfo = identityStore.getIdentityInfo();
        if (idInfo != null) {
            return idInfo.verifyUidHash(endpointIdHash);
        }
        return MiIdentityEnum.VerifyStatus.NOT_VERIFIED;
    }

    /**
     * Runs on the Identity_Looper thread. Both hardware hashes are read before the code is
     * checked, so every message, unknown ones included, needs identity info present. Code 1 always
     * queries certificates. Codes 2 and 3 pass an AccountPair to onAccountChanged with null or the
     * new account as second argument, and a non-AccountPair obj is ignored but still reported as
     * handled.
     */
    public final class MessageHandler implements Handler.Callback {
        @Override
        public final boolean handleMessage(@NonNull Message msg) {
            String fullHardwareId = new String(identityStore.getIdentityInfo().getHardwareHash(), Charset.defaultCharset());
            String shortHardwareId = new String(identityStore.getIdentityInfo().getShortHardwareHash(), Charset.defaultCharset());

            // Only the first half plus one characters of the full hardware id are logged; a
            // 64-character id shows 33.
            Logger2.info("e", "Receive message %d, deviceId %s, shortDidHash %s",
                    msg.what,
                    fullHardwareId.substring(0, fullHardwareId.length() / 2 + 1),
                    shortHardwareId);

            switch (msg.what) {
                case MSG_INIT: {
                    AccountTracker tracker = AccountModule2.getInstance(MyApplication.getContext());

                    if (tracker.hasAccount()) {
                        CertSavingManager.Holder.INSTANCE.queryOnLogin(fullHardwareId, shortHardwareId);
                    } else {
                        Logger2.error("e", "Msg Init: Account is not login");
                    }
                    // Counted down on both branches, so a missing account does not leave init
                    // waiters blocked.
                    initLatch.countDown();
                    break;
                }
                case 1: {
                    CertSavingManager.Holder.INSTANCE.queryOnLogin(fullHardwareId, shortHardwareId);
                    break;
                }
                case 2: {
                    if (msg.obj instanceof AccountPair) {
                        AccountPair pair = (AccountPair) msg.obj;
                        CertSavingManager.Holder.INSTANCE.onAccountChanged(pair.account, null, fullHardwareId, shortHardwareId);
                    }
                    break;
                }
                case 3:
                    if (msg.obj instanceof AccountPair) {
                        AccountPair pair = (AccountPair) msg.obj;
                        CertSavingManager.Holder.INSTANCE.onAccountChanged(pair.account, pair.newAccount, fullHardwareId, shortHardwareId);
                    }
                    break;

                default:
                    Logger2.error("e", "Receive Unrecognisable message");
                    return false;
            }
            return true;
        }
    }

    /**
     * The instance, and with it the looper thread, is created on first access to this holder;
     * class initialization makes that happen once.
     */
    public static final class SingletonHolder {
        public static final MiIdentityManager instance = new MiIdentityManager();
    }

    /**
     * Carried in Message.obj for codes 2 and 3; newAccount is only read for code 3.
     */
    public static final class AccountPair {
        public Account account;
        public Account newAccount;
    }

    /**
     * Fills the account-change message with the short id hash and both account names, turning null
     * names into empty strings since protobuf setters reject null. It then wraps that message with
     * the change type and logs the serialized bytes as a string.
     */
    public static onMiIdentityChangeProto.onMiIdentityChangeResult buildOnMiIdentityChangeResult(
            MiIdentityManager mgr,
            onMiIdentityChangeProto.ChangeType changeType,
            onMiIdentityChangeProto.SubChangeType subChangeType,
            String oldAccount,
            String newAccount) {
        onMiIdentityChangeProto.OnAccountChangeResult.Builder accountChangeBuilder =
                onMiIdentityChangeProto.OnAccountChangeResult.newBuilder();
        accountChangeBuilder.setSubChangeType(subChangeType);
        accountChangeBuilder.setIdHash(ByteString.copyFrom(mgr.getShortIdHash2()));
        accountChangeBuilder.setNewAccount(newAccount != null ? newAccount : "");
        accountChangeBuilder.setOldAccount(oldAccount != null ? oldAccount : "");

        onMiIdentityChangeProto.onMiIdentityChangeResult.Builder builder =
                onMiIdentityChangeProto.onMiIdentityChangeResult.newBuilder();
        builder.setChangeType(changeType);
        builder.setOnAccountChangeMessage(accountChangeBuilder);

        onMiIdentityChangeProto.onMiIdentityChangeResult result = builder.build();
        Logger2.info("e", "createOnMiIdentityChangeResult, result is %s", new String(result.toByteArray()));
        return result;
    }
}
