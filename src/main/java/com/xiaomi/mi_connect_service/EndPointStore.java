/*
 * Keeps a process-wide cache of endpoint entities keyed by a string built from their key-hash
 * bytes, and persists them to the database on a single worker thread. Each store method builds or
 * updates an entity and puts its clone() result into the cache. The entity itself goes to a task
 * that encrypts its sensitive fields in place and then saves it. encrypt writes with KeyStoreUtil;
 * decryptLegacy reads that format back, while decrypt uses KeyStoreEncryptUtil instead.
 * saveLocalEndPoint only fills the cache.
 */
package com.xiaomi.mi_connect_service;

import android.content.Context;
import android.text.TextUtils;

import arrays.ArrayUtils;
import com.ixleria.wifi.aware.HeartbeatComponentRegistrar;
import com.xiaomi.mi_connect_service.persistence.db.MyDatabase;
import com.xiaomi.mi_connect_service.util.KeyStoreEncryptUtil;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;
import app.ble3.ByteUtils;
import app.ble3.KeyStoreUtil;
import app.ble3.Logger2;
import app.ble3.TimerStack;
import app.endpoint2.EndPointEntity;
import identity.MiIdentityManager;
import repository.DbRepository;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class EndPointStore {
    /**
     * Keys are new String(keyHash) in the platform charset, so a lookup only hits when it is built
     * from identical bytes. Values are the entities before any encryption.
     */
    public final ConcurrentHashMap endPoints = new ConcurrentHashMap();
    /**
     * One core thread, one maximum thread and an unbounded queue: tasks run one at a time in
     * submission order, so saves for the same endpoint reach the database in call order.
     */
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue());
    public final MiIdentityManager config = MiIdentityManager.SingletonHolder.instance;

    /**
     * Returns null when nothing is cached. The key comes from the bytes ByteUtils.ensureThreeBytes
     * returns, and those must equal the stored key-hash bytes for a hit.
     */
    public final EndPointEntity getEndPoint(byte[] idHash) {
        byte[] ensureThreeBytes = ByteUtils.ensureThreeBytes(idHash);
        String key = new String(ensureThreeBytes);
        if (this.endPoints.containsKey(key)) {
            return (EndPointEntity) this.endPoints.get(key);
        }
        return null;
    }

    /**
     * Writes to the cache only, never to the database. Nothing is stored when publicKey or keyHash
     * is null or publicKey is shorter. A 3-byte hash, for example, is compared against bytes 0..2
     * of the key.
     */
    public static void saveLocalEndPoint(EndPointStore endPointStore, EndPointEntity endPointEntity) {
            Logger2.info("StoreManager", "saveLocalEndPointEntity begin");

            // The key hash has to be the leading part of the public key
            if (endPointEntity.publicKey != null && endPointEntity.keyHash != null && endPointEntity.publicKey.length >= endPointEntity.keyHash.length) {
                if (!ArrayUtils.isEqual(Arrays.copyOfRange(endPointEntity.publicKey, 0, endPointEntity.keyHash.length), endPointEntity.keyHash)) {
                    Logger2.warn("StoreManager", "!ArrayUtils.bytesEquals(shortInLong, shortIdHash)");
                    return;
                }

                Logger2.info("StoreManager", "saveLocalEndPoint success:" + PrivacyUtils2.bytesToHexString(endPointEntity.keyHash));
                endPointStore.endPoints.put(new String(endPointEntity.keyHash), endPointEntity);
            }
    }

    /**
     * Fields are mapped as they stand: flags into count, routerName into model and psk into
     * deviceId, with nickname cleared. Any cached entry for the key is replaced, and
     * StoreEndPointTask later encrypts model and deviceId if they are non-empty.
     */
    public final void storeEndPoint(Context context, EndPoint endPoint, int flags, String routerName, String psk) {
        EndPointEntity newEndPointEntity = getNewEndPointEntity(endPoint);
        newEndPointEntity.count = flags;
        newEndPointEntity.nickname = null;
        newEndPointEntity.model = routerName;
        newEndPointEntity.deviceId = psk;
        this.endPoints.put(new String(newEndPointEntity.keyHash), newEndPointEntity.clone());
        this.executor.execute(new StoreEndPointTask(context, this, newEndPointEntity));
    }

    /**
     * Same flow as storeEndPoint, but it sets nickname, extra and tag and persists through
     * EncryptThenSaveTask.
     */
    public final void storeEndPointWithData(Context context, EndPoint endPoint, int flags, String nickName, byte[] extra, String tag) {
        EndPointEntity newEndPointEntity = getNewEndPointEntity(endPoint);
        newEndPointEntity.count = flags;
        newEndPointEntity.nickname = nickName;
        newEndPointEntity.extra = extra;
        newEndPointEntity.tag = tag;
        this.endPoints.put(new String(newEndPointEntity.keyHash), newEndPointEntity.clone());
        this.executor.execute(new EncryptThenSaveTask(context, this, newEndPointEntity));
    }

    /**
     * When active is set and an entry is cached, the cached entity is changed in place, so readers
     * see the new extra, tag, version, account hash and active flag at once, and its clone()
     * result goes to the task. Otherwise a fresh entity replaces any cached one, and its active
     * flag comes from endPoint.pairing, not from the parameter. The key here is the raw id hash,
     * not the ensureThreeBytes form that getEndPoint uses.
     */
    public final void storeInvitation(Context context, EndPoint endPoint, byte[] extra, String inviteTag, boolean active) {
        EndPointEntity endPointEntity;
        String key = new String(endPoint.getIdHash());
        if (active && this.endPoints.containsKey(key)) {
            Logger2.debug("StoreManager", "update part of invitation data to Database.");
            EndPointEntity cachedEntity = (EndPointEntity) this.endPoints.get(key);
            cachedEntity.extra = extra;
            cachedEntity.version = endPoint.state;
            cachedEntity.tag = inviteTag;
            cachedEntity.active = true;
            cachedEntity.payload = this.config.getAccountHash();
            endPointEntity = cachedEntity.clone();
        } else {
            endPointEntity = getNewEndPointEntity(endPoint);
            endPointEntity.extra = extra;
            endPointEntity.tag = inviteTag;
            endPointEntity.payload = this.config.getAccountHash();
            this.endPoints.put(new String(endPointEntity.keyHash), endPointEntity.clone());
        }
        this.executor.execute(new EncryptAndStoreTask(context, this, endPointEntity));
    }

    /**
     * The caller's own entity is what the task encrypts, so its fields hold encrypted values once
     * the task has run; the cache keeps the clone() result.
     */
    public final void storeEndPointAsync(Context context, EndPointEntity endPointEntity) {
        this.endPoints.put(new String(endPointEntity.keyHash), endPointEntity.clone());
        this.executor.execute(new StoreEndPointTask(context, this, endPointEntity));
    }

    /**
     * Copies endpoint data into a new entity keyed by the id hash. address and alias stay unset
     * when the Wi-Fi MAC or the BLE address is null. timestamp is the current wall-clock time and
     * payload is the current account hash.
     */
    private EndPointEntity getNewEndPointEntity(EndPoint endPoint) {
        EndPointEntity endPointEntity = new EndPointEntity(endPoint.getIdHash());
        endPointEntity.protocol = endPoint.id;
        endPointEntity.name = endPoint.name;
        endPointEntity.active = endPoint.pairing;
        endPointEntity.kind = endPoint.deviceType;
        endPointEntity.priority = endPoint.securityMode;
        endPointEntity.state = endPoint.versionMajor;
        endPointEntity.level = endPoint.versionMinor;
        if (endPoint.wifiMac != null) {
            endPointEntity.address = endPoint.wifiMac;
        }
        if (endPoint.bleDevice != null && endPoint.bleDevice.getAddress() != null) {
            endPointEntity.alias = endPoint.bleDevice.getAddress();
        }
        endPointEntity.timestamp = System.currentTimeMillis();
        endPointEntity.version = endPoint.state;
        endPointEntity.label = endPoint.physicalBtAddr;
        endPointEntity.tag = endPoint.serial;
        endPointEntity.payload = this.config.getAccountHash();
        return endPointEntity;
    }

    /**
     * Encrypts, then saves. If encryption throws, the error is logged and nothing is saved.
     */
    public static final class EncryptAndStoreTask implements Runnable {
        public final EndPointStore store;
        public final EndPointEntity entity;
        public final Context context;

        public EncryptAndStoreTask(Context context, EndPointStore endPointStore, EndPointEntity endPointEntity) {
            this.store = endPointStore;
            this.entity = endPointEntity;
            this.context = context;
        }

        @Override
        public final void run() {
            EndPointEntity endPointEntity = this.entity;

            try {
                EndPointStore.encrypt(this.store, endPointEntity);
            } catch (Exception e) {
                Logger2.error("StoreManager", HeartbeatComponentRegistrar.concatWithException("-storeEndPointAsync- encrypt error:", e));
                return;
            }
            DbRepository.getInstance(MyDatabase.getInstance(this.context)).save(endPointEntity);
        }
    }

    /**
     * Holder-class singleton: the instance is created when InstanceHolder is first accessed, and
     * the JVM initialises that class once.
     */
    public static final class InstanceHolder {
        public static final EndPointStore instance = new EndPointStore();
    }

    /**
     * Same as the other tasks except that the repository is obtained before encryption; an
     * encryption failure still skips the save.
     */
    public static final class EncryptThenSaveTask implements Runnable {
        public final EndPointStore store;
        public final Context context;
        public final EndPointEntity entity;

        public EncryptThenSaveTask(Context context, EndPointStore endPointStore, EndPointEntity endPointEntity) {
            this.store = endPointStore;
            this.context = context;
            this.entity = endPointEntity;
        }

        @Override
        public final void run() {
            EndPointEntity endPointEntity = this.entity;

            DbRepository dbRepo = DbRepository.getInstance(MyDatabase.getInstance(this.context));
            try {
                EndPointStore.encrypt(this.store, endPointEntity);
            } catch (Exception e) {
                Logger2.error("StoreManager", HeartbeatComponentRegistrar.concatWithException("-storeEndPointAsync- encrypt error:", e));
                return;
            }
            dbRepo.save(endPointEntity);
        }
    }

    /**
     * Used by storeEndPoint and storeEndPointAsync; an encryption failure is logged and the save
     * is skipped.
     */
    public static final class StoreEndPointTask implements Runnable {
        public final EndPointStore store;
        public final EndPointEntity entity;
        public final Context context;

        public StoreEndPointTask(Context context, EndPointStore endPointStore, EndPointEntity endPointEntity) {
            this.store = endPointStore;
            this.entity = endPointEntity;
            this.context = context;
        }

        @Override
        public final void run() {
            EndPointEntity endPointEntity = this.entity;

            try {
                EndPointStore.encrypt(this.store, endPointEntity);
            } catch (Exception e) {
                Logger2.error("StoreManager", HeartbeatComponentRegistrar.concatWithException("-storeEndPointAsync- encrypt error:", e));
                return;
            }
            DbRepository.getInstance(MyDatabase.getInstance(this.context)).save(endPointEntity);
        }
    }

    /**
     * Decrypts through KeyStoreEncryptUtil. extra, tag and publicKey are always processed, and the
     * four optional strings only when non-empty, the same cases that encrypt leaves untouched.
     * Either checked exception goes to the caller and leaves the fields already processed in plain
     * form and the rest still encrypted.
     */
    public static void decrypt(EndPointStore endPointStore, EndPointEntity endPointEntity) throws KeyStoreEncryptUtil.DecryptException, KeyStoreEncryptUtil.KeyStoreLoadException {
        TimerStack.Holder.INSTANCE.push("decrypt");
        KeyStoreEncryptUtil keyStoreEncryptUtil = KeyStoreEncryptUtil.INSTANCE;
        endPointEntity.extra = keyStoreEncryptUtil.decryptBytes(endPointEntity.extra);
        endPointEntity.tag = keyStoreEncryptUtil.decryptToString(endPointEntity.tag);
        endPointEntity.publicKey = keyStoreEncryptUtil.decryptBytes(endPointEntity.publicKey);

        if (!TextUtils.isEmpty(endPointEntity.alias)) {
            endPointEntity.alias = keyStoreEncryptUtil.decryptToString(endPointEntity.alias);
        }
        if (!TextUtils.isEmpty(endPointEntity.nickname)) {
            endPointEntity.nickname = keyStoreEncryptUtil.decryptToString(endPointEntity.nickname);
        }
        if (!TextUtils.isEmpty(endPointEntity.deviceId)) {
            endPointEntity.deviceId = keyStoreEncryptUtil.decryptToString(endPointEntity.deviceId);
        }
        if (!TextUtils.isEmpty(endPointEntity.model)) {
            endPointEntity.model = keyStoreEncryptUtil.decryptToString(endPointEntity.model);
        }
        TimerStack.Holder.INSTANCE.pop("decrypt");
    }

    /**
     * Decrypts extra first and continues only if extra was null or its decryption returned
     * non-null; otherwise the entity is left as it was. The remaining fields use the same
     * KeyStoreUtil calls and key alias that encrypt writes with.
     */
    public static void decryptLegacy(EndPointStore endPointStore, EndPointEntity endPointEntity) {
        TimerStack.Holder.INSTANCE.push("decrypt2");
        byte[] decrypt = KeyStoreUtil.decrypt("keystore.db", endPointEntity.extra);
        if (endPointEntity.extra == null || decrypt != null) {
            String decryptString = KeyStoreUtil.decryptString(endPointEntity.tag);
            endPointEntity.extra = decrypt;
            endPointEntity.tag = decryptString;
            endPointEntity.publicKey = KeyStoreUtil.decrypt("keystore.db", endPointEntity.publicKey);

            if (!TextUtils.isEmpty(endPointEntity.alias)) {
                endPointEntity.alias = KeyStoreUtil.decryptString(endPointEntity.alias);
            }
            if (!TextUtils.isEmpty(endPointEntity.nickname)) {
                endPointEntity.nickname = KeyStoreUtil.decryptString(endPointEntity.nickname);
            }
            if (!TextUtils.isEmpty(endPointEntity.deviceId)) {
                endPointEntity.deviceId = KeyStoreUtil.decryptString(endPointEntity.deviceId);
            }
            if (!TextUtils.isEmpty(endPointEntity.model)) {
                endPointEntity.model = KeyStoreUtil.decryptString(endPointEntity.model);
            }
            TimerStack.Holder.INSTANCE.pop("decrypt2");
        }
    }

    /**
     * Overwrites fields in place. extra, publicKey and tag are always processed; alias, nickname,
     * deviceId and model only when non-empty, so empty or null values stay as they are. Every
     * store task calls it on the executor thread before saving.
     */
    public static void encrypt(EndPointStore endPointStore, EndPointEntity endPointEntity) {
        TimerStack.Holder.INSTANCE.push("encrypt");

        endPointEntity.extra = KeyStoreUtil.encrypt("keystore.db", endPointEntity.extra);
        endPointEntity.publicKey = KeyStoreUtil.encrypt("keystore.db", endPointEntity.publicKey);
        endPointEntity.tag = KeyStoreUtil.encryptString(endPointEntity.tag);

        if (!TextUtils.isEmpty(endPointEntity.alias)) {
            endPointEntity.alias = KeyStoreUtil.encryptString(endPointEntity.alias);
        }
        if (!TextUtils.isEmpty(endPointEntity.nickname)) {
            endPointEntity.nickname = KeyStoreUtil.encryptString(endPointEntity.nickname);
        }
        if (!TextUtils.isEmpty(endPointEntity.deviceId)) {
            endPointEntity.deviceId = KeyStoreUtil.encryptString(endPointEntity.deviceId);
        }
        if (!TextUtils.isEmpty(endPointEntity.model)) {
            endPointEntity.model = KeyStoreUtil.encryptString(endPointEntity.model);
        }
        TimerStack.Holder.INSTANCE.pop("encrypt");
    }
}
