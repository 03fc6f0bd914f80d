package identity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;

import com.xiaomi.continuity.proxy.ProxyListenerServiceManager;
import com.xiaomi.continuity.proxy.ProxyServiceManager;
import com.xiaomi.continuity.proxy.ScreenoffScanManager;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.constant.MiIdentityEnum.SessionType;
import com.xiaomi.mi_connect_service.constant.MiIdentityEnum.VerifyStatus;
import com.xiaomi.mi_connect_service.constant.MiIdentityEnum.VerifyStrategy;
import com.xiaomi.mi_connect_service.constant.MiIdentityEnum.VerifyType;
import com.xiaomi.youpin.login.entity.account.MiServiceTokenInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import account.cert.AccountModule2;
import account.monitor.AccountListener;
import account.monitor.AccountWatcher;
import account.cert.AccountTracker;
import app.account2.AccountTokenUtil;

/** Identity sessions, pairing keys, device verification and account changes. */
@RunWith(RobolectricTestRunner.class)
public class MiIdentityManagerTest {
    private static final String UID = "1234567";

    private Application app;
    private MiIdentityManager identity;
    private AccountTracker tracker;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        MyApplication.init(app);
        ReflectionHelpers.setStaticField(ScreenoffScanManager.class, "sInstance", null);
        for (Class<?> c : new Class<?>[]{ProxyServiceManager.class, ProxyListenerServiceManager.class}) {
            ReflectionHelpers.setStaticField(c, "sInstance", null);
            ReflectionHelpers.setStaticField(c, "sServiceThread", null);
        }
        // onCreate hands account changes on to the service's IdentityChangeHandler
        identity = Robolectric.buildService(MiConnectService.class).create().get().identityManager;
        tracker = AccountModule2.getInstance(app);
    }

    /** The account manager's update, on a thread of its own as the tracker's handler thread runs it (it touches Room). */
    private void accountsUpdated(Account... accounts) throws InterruptedException {
        Thread thread = new Thread(() -> tracker.onAccountsUpdated(accounts));
        thread.start();
        thread.join();
    }

    private static byte[] sha256(String text) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void loginAndLogoutReachTheIdentityChangeHandler() throws Exception {
        app.getSharedPreferences("endPoint_name_saving", 0).edit().putString("peer", "Phone").commit();
        accountsUpdated(new Account(UID, "com.xiaomi"));
        try {
            byte[] accountHash = String.format("%064x", new BigInteger(1, sha256(UID))).getBytes();
            assertArrayEquals(accountHash, identity.getAccountHash());
            assertEquals(accountHash[0], identity.getIdHash()[0]);
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            Intent changed = sent.stream().filter(i -> "com.xiaomi.mi_connect_service.id_hash_changed"
                    .equals(i.getAction())).reduce((a, b) -> b).orElseThrow();
            assertArrayEquals(identity.getIdHash(), changed.getByteArrayExtra("idhash"));
        } finally {
            accountsUpdated();
        }
        // logout wipes the stored endpoint names and forgets the account
        assertTrue(app.getSharedPreferences("endPoint_name_saving", 0).getAll().isEmpty());
        assertEquals(0, identity.getAccountHash().length);
    }

    /** Initiator (RemoteAppServer) and responder (PairAttributeProcessor) reach the same keys from each other's public key. */
    @Test
    public void pairingPeersReachTheSameConfirmValueLinkKeyAndSharedSecret() {
        MiIdentityManager initiator = new MiIdentityManager();
        MiIdentityManager responder = new MiIdentityManager();
        MiIdentityManager intruder = new MiIdentityManager();
        for (MiIdentityManager peer : new MiIdentityManager[]{initiator, responder, intruder}) {
            new BackgroundTask(peer, 0).run();
        }
        byte[] pa = initiator.getPublicKey();
        byte[] pb = responder.getPublicKey();
        byte[] na = "initiator-random".getBytes();
        byte[] nb = "responder-random".getBytes();

        byte[] cb = responder.buildVerifyHash(false, null, nb, pa, pb);
        assertArrayEquals(cb, initiator.buildVerifyHash(true, null, nb, pa, pb));
        assertArrayEquals(responder.buildAccountMac(false, na, nb, pa, pb), initiator.buildAccountMac(true, na, nb, pa, pb));
        assertArrayEquals(responder.deriveSharedSecret(initiator.getPublicKeyInWrapper()).getEncoded(),
                initiator.deriveSharedSecret(responder.getPublicKeyInWrapper()).getEncoded());
        // a peer announcing pb without its private key fails the initiator's Cb check
        assertFalse(Arrays.equals(cb, intruder.buildVerifyHash(false, null, nb, pa, pb)));
        for (MiIdentityManager peer : new MiIdentityManager[]{initiator, responder, intruder}) {
            peer.looperThread.quit();
        }
    }

    @Test
    public void sessionsAreKeptUntilDestroyedAndAHandshakeNeedsAnAccount() {
        UUID id = UUID.randomUUID();
        BaseSession handshake = identity.createSession(id, SessionType.HANDSHAKE, VerifyType.VERIFY_ACCOUNT);
        assertSame(handshake, identity.sessionManager.getSession(id));
        assertFalse(((HandShakeSession) handshake).prepareSession());

        UUID asked = UUID.randomUUID();
        BaseSession discovery = identity.createSession(asked, SessionType.DISCOVER, VerifyType.VERIFY_ACCOUNT);
        assertTrue(discovery instanceof DiscoverySession2);
        assertNotEquals(asked, discovery.sessionId);

        assertTrue(identity.destroySession(id));
        assertFalse(identity.destroySession(id));
        assertNull(identity.sessionManager.getSession(id));
        assertNull(identity.createSession(null, SessionType.HANDSHAKE, VerifyType.VERIFY_ACCOUNT));
    }

    @Test
    public void devicesAreVerifiedByTheAccountPartOfTheirIdHash() throws Exception {
        byte[] local = identity.getShortIdHash2();
        byte[] sameAccount = {local[0], 'p', 'q'};
        byte[] otherAccount = {(byte) (local[0] ^ 1), 'p', 'q'};
        assertEquals(VerifyStatus.NOT_VERIFIED, identity.verifyDevice(sameAccount, VerifyStrategy.NO_WAIT).status);

        accountsUpdated(new Account(UID, "com.xiaomi"));
        try {
            local = identity.getShortIdHash2();
            sameAccount = new byte[]{local[0], 'p', 'q'};
            otherAccount = new byte[]{(byte) (local[0] ^ 1), 'p', 'q'};
            DiscoverySession2 offline = (DiscoverySession2) identity.createSession(UUID.randomUUID(),
                    SessionType.DISCOVER, VerifyType.VERIFY_ACCOUNT_OFFLINE);
            assertEquals(VerifyStatus.VERIFIED_SUCCEED, offline.verifyIdHash(sameAccount));
            assertEquals(VerifyStatus.VERIFIED_FAILED, offline.verifyIdHash(otherAccount));

            VerifiedDeviceManager.VerifyResult other = identity.verifyDevice(otherAccount, VerifyStrategy.NO_WAIT);
            assertEquals(VerifyStatus.VERIFIED_FAILED, other.status);
            assertTrue(other.pending);
            // a stored success is kept without asking the cloud
            identity.updateVerifyStatus(sameAccount, VerifyStatus.VERIFIED_SUCCEED);
            VerifiedDeviceManager.VerifyResult same = identity.verifyDevice(sameAccount, VerifyStrategy.BLOCKING);
            assertEquals(VerifyStatus.VERIFIED_SUCCEED, same.status);
            assertFalse(same.pending);

            byte[] uidHash = Arrays.copyOf(sha256(UID), 2);
            assertEquals(VerifyStatus.VERIFIED_SUCCEED, identity.getVerifyStatus(uidHash));
            uidHash[0] ^= 1;
            assertEquals(VerifyStatus.VERIFIED_FAILED, identity.getVerifyStatus(uidHash));
        } finally {
            accountsUpdated();
        }
    }

    /** A service token the account hands out without its security part is an invalid token, not a crash of the fetch. */
    @Test
    public void aServiceTokenWithoutItsSecurityPartIsInvalid() {
        Account account = new Account(UID, "com.xiaomi");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, "miconnect", "service-token");
        AccountManager.get(app).setUserData(account, "encrypted_user_id", "enc-user");
        MiServiceTokenInfo token = new AccountTracker(app).getServiceToken();
        assertNotNull(token);
        assertFalse(AccountTokenUtil.isServiceTokenValid(token));
    }

    /** The identity info's account watcher reports a switch only when another account comes in. */
    @Test
    public void accountWatcherReportsNoSwitchFromAnAccountToItself() {
        AccountWatcher watcher = new AccountWatcher(null);
        List<String> events = new ArrayList<>();
        watcher.listener = new AccountListener() {
            @Override public void onLogin(Account a) { events.add("login " + a.name); }
            @Override public void onLogout(Account a) { events.add("logout " + a.name); }
            @Override public void onAccountChange(Account from, Account to) { events.add(from.name + ">" + to.name); }
        };
        Account account = new Account(UID, "com.xiaomi");
        watcher.onAccountsUpdated(new Account[]{account});
        watcher.onAccountsUpdated(new Account[]{new Account("other", "com.google"), account});
        watcher.onAccountsUpdated(new Account[]{new Account("7654321", "com.xiaomi")});
        assertEquals(Arrays.asList("login " + UID, UID + ">7654321"), events);
    }
}
