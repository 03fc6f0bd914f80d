package com.xiaomi.mi_connect_service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.security.keystore.KeyGenParameterSpec;

import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import identity.MiIdentityManager;

/** Endpoints stored for two peers come back into the store when the identity loads at the next start. */
@RunWith(RobolectricTestRunner.class)
public class EndPointStoreTest {

    /** The platform's AndroidKeyStore (a device service this host lacks), which encrypts stored endpoints: AES keys kept by alias. */
    public static final class PlatformKeyStore extends Provider {
        static final Map<String, SecretKey> keys = new ConcurrentHashMap<>();

        public PlatformKeyStore() {
            super("AndroidKeyStore", 1.0, "AndroidKeyStore");
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        public static final class Generator extends KeyGeneratorSpi {
            private String alias;

            @Override protected void engineInit(SecureRandom random) { }
            @Override protected void engineInit(int keySize, SecureRandom random) { }
            @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
                alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
            }

            @Override protected SecretKey engineGenerateKey() {
                byte[] key = new byte[16];
                new SecureRandom().nextBytes(key);
                keys.put(alias, new SecretKeySpec(key, "AES"));
                return keys.get(alias);
            }
        }

        public static final class Store extends KeyStoreSpi {
            @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
                return keys.containsKey(alias) ? new KeyStore.SecretKeyEntry(keys.get(alias)) : null;
            }
            @Override public Key engineGetKey(String alias, char[] password) { return keys.get(alias); }
            @Override public boolean engineIsKeyEntry(String alias) { return keys.containsKey(alias); }
            @Override public boolean engineContainsAlias(String alias) { return keys.containsKey(alias); }
            @Override public Enumeration<String> engineAliases() { return Collections.enumeration(keys.keySet()); }
            @Override public int engineSize() { return keys.size(); }
            @Override public void engineLoad(InputStream stream, char[] password) { }
            @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
            @Override public Certificate engineGetCertificate(String alias) { return null; }
            @Override public Date engineGetCreationDate(String alias) { return null; }
            @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { }
            @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { }
            @Override public void engineSetCertificateEntry(String alias, Certificate cert) { }
            @Override public void engineDeleteEntry(String alias) { keys.remove(alias); }
            @Override public boolean engineIsCertificateEntry(String alias) { return false; }
            @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
            @Override public void engineStore(OutputStream stream, char[] password) { }
        }
    }

    private static EndPoint peer(String idHash, String name) {
        EndPoint endPoint = new EndPoint(AppDiscTypeEnum.NONE);
        endPoint.setIdHash(idHash.getBytes());
        endPoint.name = name;
        return endPoint;
    }

    @Test
    public void storedEndpointsComeBackWhenTheIdentityLoads() throws Exception {
        Security.addProvider(new PlatformKeyStore());
        try {
            Application app = RuntimeEnvironment.getApplication();
            MyApplication.init(app);
            EndPointStore store = EndPointStore.InstanceHolder.instance;
            // as a connected peer's link key is kept (RemoteAppServer)
            store.storeEndPointWithData(app, peer("abc-peer", "One"), 4, "one", new byte[]{1, 2}, "tag");
            store.storeEndPointWithData(app, peer("xyz-peer", "Two"), 4, "two", new byte[]{3, 4}, "tag");
            store.executor.submit(() -> { }).get();

            // the next start: an empty store, and the identity loading as MyApplication.init runs it
            store.endPoints.clear();
            MiIdentityManager.SingletonHolder.instance.initialized.set(false);
            MyApplication.init(app);
            store.executor.submit(() -> { }).get();

            assertEquals(2, store.endPoints.size());
            assertEquals("One", store.getEndPoint("abc-peer".getBytes()).name);
            assertArrayEquals(new byte[]{3, 4}, store.getEndPoint("xyz-peer".getBytes()).extra);
        } finally {
            Security.removeProvider("AndroidKeyStore");
        }
    }
}
