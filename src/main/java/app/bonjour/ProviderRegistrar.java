/*
 * Component factory that builds a DefaultUserAgentPublisher from the container's LibraryVersion
 * set and a process-wide GlobalLibraryVersionRegistrar created on first use. It also offers an
 * elapsed-time clock and a helper that registers an HqcKeyFactory as the BouncyCastle key info
 * converter for an identifier.
 */
package app.bonjour;

import android.os.SystemClock;

import java.util.Set;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import components.ComponentContainer;
import components.ComponentFactory;
import crypto.hqc.HqcKeyFactory;
import platforminfo.DefaultUserAgentPublisher;
import platforminfo.GlobalLibraryVersionRegistrar;
import platforminfo.LibraryVersion;

public final class ProviderRegistrar implements ComponentFactory {

    @Override
    public Object create(ComponentContainer container) {
        Set versions = container.setOf(LibraryVersion.class);
        GlobalLibraryVersionRegistrar registrar = GlobalLibraryVersionRegistrar.instance;
        // The unlocked read skips the lock once the instance exists, and the second read under the
        // class lock keeps two threads from each creating one.
        if (registrar == null) {
            synchronized (GlobalLibraryVersionRegistrar.class) {
                registrar = GlobalLibraryVersionRegistrar.instance;
                if (registrar == null) {
                    registrar = new GlobalLibraryVersionRegistrar();
                    GlobalLibraryVersionRegistrar.instance = registrar;
                }
            }
        }
        return new DefaultUserAgentPublisher(versions, registrar);
    }

    public long currentElapsedTime() {
        // Milliseconds since boot, counting deep sleep, and unaffected by wall-clock changes.
        return SystemClock.elapsedRealtime();
    }

    /**
     * Adds an HqcKeyFactory as the key info converter for the given identifier.
     */
    public static void registerKeyInfoConverter(BouncyCastleProvider bouncyCastleProvider, ASN1ObjectIdentifier identifier) {
        bouncyCastleProvider.addKeyInfoConverter(identifier, new HqcKeyFactory());
    }
}
