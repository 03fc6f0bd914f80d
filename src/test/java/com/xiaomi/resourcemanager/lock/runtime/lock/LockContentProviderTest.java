package com.xiaomi.resourcemanager.lock.runtime.lock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.xiaomi.continuity.ContinuityServiceManagerService;
import com.xiaomi.resourcemanager.lock.base.contract.LockContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Predicate;

/** The P2P lock provider "com.xiaomi.resourcemanager.lock" (LockContract) as client apps use it. */
@RunWith(RobolectricTestRunner.class)
public class LockContentProviderTest {
    private static final Uri LOCK = LockContract.Matcher.getLockUri("local-device", "P2P");
    private static final Uri TICK = LockContract.Matcher.getTickUri("local-device", "P2P");

    private ContentResolver resolver;
    private ShadowContentResolver shadow;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // the continuity services (started at boot) register the P2P link supplier that lock grants apply to
        Robolectric.buildService(ContinuityServiceManagerService.class).create();
        resolver = app.getContentResolver();
        shadow = shadowOf(resolver);
    }

    private static Uri request(String identity, String tag) {
        return LOCK.buildUpon().appendQueryParameter("idy", identity).appendQueryParameter("tag", tag).build();
    }

    /** The first change notified to the apps that matches, waiting up to 20 s (requests run on worker threads). */
    private Uri awaitNotified(Predicate<Uri> match) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            // a copy: the provider's worker threads add to the shadow's list meanwhile
            for (ShadowContentResolver.NotifiedUri notified : new ArrayList<>(shadow.getNotifiedUris())) {
                if (notified != null && match.test(notified.uri)) {
                    return notified.uri;
                }
            }
            // the link supplier's thread posts its grant 20 ms later on the (paused) clock, for the worker to record
            // the apply first: the clock goes no faster than the real one, or that delay could pass at once
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        StringBuilder seen = new StringBuilder();
        new ArrayList<>(shadow.getNotifiedUris()).forEach(n -> seen.append(n.uri).append(' '));
        throw new AssertionError("not notified; notified: " + seen);
    }

    /** Calls that tick a holder wait on the (paused) clock, so they run off the test thread while it turns the clock. */
    private static Thread inBackground(Runnable call) {
        Thread thread = new Thread(call);
        thread.start();
        return thread;
    }

    private Uri awaitEvent(String event, String holder) throws InterruptedException {
        return awaitNotified(uri -> event.equals(uri.getQueryParameter("evt")) && holder.equals(uri.getLastPathSegment()));
    }

    @Test
    public void insertGrantsTheP2pLockToALiveHolderUntilDeleted() throws Exception {
        resolver.insert(request("com.example.cast", "mirror"), null);
        awaitEvent("granted", "com.example.cast-mirror");

        // a query ticks the holder, which answers the tick's reply id and so keeps the lock
        Bundle[] holder = new Bundle[1];
        Thread query = inBackground(() -> holder[0] = resolver.call(LOCK, "query", LOCK.toString(), null));
        Uri tick = awaitNotified(uri -> uri.getPath().equals(TICK.getPath()) && uri.getQueryParameter("reply_id") != null);
        resolver.call(LOCK, "reply", tick.getQueryParameter("reply_id"), new Bundle());
        query.join();
        assertEquals("com.example.cast", holder[0].getString("idy"));
        assertEquals("mirror", holder[0].getString("tag"));

        assertEquals(1, resolver.delete(request("com.example.cast", "mirror"), null, null));
        awaitEvent("revoked", "com.example.cast-mirror");
        assertEquals("", resolver.call(LOCK, "query", LOCK.toString(), null).getString("tag"));
    }

    /** A holder that does not answer the tick within 2 s counts as dead: it is released and the new request granted. */
    @Test
    public void aSilentHolderLosesTheLockToANewRequest() throws Exception {
        resolver.insert(request("com.example.share", "mishare"), null);
        awaitEvent("granted", "com.example.share-mishare");

        Thread second = inBackground(() -> resolver.insert(request("com.example.cast", "mirror"), null));
        awaitEvent("revoked", "com.example.share-mishare");
        awaitEvent("granted", "com.example.cast-mirror");
        second.join();

        resolver.delete(request("com.example.cast", "mirror"), null, null);
        awaitEvent("revoked", "com.example.cast-mirror");
    }
}
